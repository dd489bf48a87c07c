/*
 * Empty base type that SurfaceTextureSource extends.
 */
package app.video.decoder;

public class TextureSourceBase {
}
