/*
 * Draws one frame from an external OES texture, such as one a SurfaceTexture fills, onto the quad
 * given by the cube buffer. It uses the pass-through vertex shader and a fragment shader that
 * samples the external texture.
 */
package com.brinoto.opengl.video;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.brinoto.opengl.GPUImageFilter;

import java.nio.FloatBuffer;

/**
 * Draws a video frame: the input is an external (OES) texture, as a SurfaceTexture fills it from
 * a decoder or a player.
 */
public class GPUImageVideoFilter extends GPUImageFilter {

    /**
     * Reading an OES texture needs the external-image extension and a samplerExternalOES uniform;
     * a plain sampler2D cannot sample it.
     */
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    public GPUImageVideoFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(getProgram());
        // Queued tasks run while the program is bound; drawing stops here if the filter is not yet
        // initialised.
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The texture is bound to the external target, not GL_TEXTURE_2D, to match the
        // samplerExternalOES in the shader.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(mGLUniformTexture, 0);
        onDrawArraysPre();
        // Four vertices drawn as a triangle strip cover the quad that the cube buffer describes.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
