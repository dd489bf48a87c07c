/*
 * Groups public, mutable fields (an enabled flag, start and end indices and times, a strength, a
 * filter, a ripple instance and source and target URIs) with no methods or validation.
 */
package app.audio.effects;

import android.net.Uri;

import com.brinoto.managers.RipplePointsManager;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;

public class LayerSettings {
    public boolean enabled;
    public int endIndex;
    public int endTime;
    public GPUVideoLayerGroupFilter filter;
    public RipplePointsManager.RippleInstance ripple;
    public int startIndex;
    public int startTime;
    public float strength;
    public Uri sourceUri;
    public Uri targetUri;
}
