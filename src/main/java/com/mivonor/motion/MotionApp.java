/*
 * On application start, runs the parent onCreate, then AppInitUtils.init with this application.
 */
package com.mivonor.motion;

import com.mivonor.utils.AppInitUtils;
import com.brinoto.application.BrinoToApplication;

public class MotionApp extends BrinoToApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AppInitUtils.init(this);
    }
}
