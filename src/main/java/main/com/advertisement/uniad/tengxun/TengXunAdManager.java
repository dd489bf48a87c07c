/*
 * Initializes GDTAdSdk on the first call only; later calls, even with another appId, return
 * without effect.
 */
package main.com.advertisement.uniad.tengxun;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;

public class TengXunAdManager {
    private static boolean init;

    public static void init(Context context, String appId){
        if(!init) {
            GDTAdSdk.init(context, appId);
            init = true;
        }
    }
}
