package com.mivonor.motion;

import android.database.sqlite.SQLiteDatabase;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.core.content.FileProvider;

import com.brinoto.dbhelper.BaseDBHelper;
import com.brinoto.dbhelper.BrinotoHelper;
import com.brinoto.managers.AnimationController;
import com.brinoto.managers.SDCardManager;
import com.bumptech.glide.request.target.ViewTarget;
import com.mivonor.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The app under Robolectric (which uses a class named Test + the manifest's application class in
 * its place): the host device gets what a phone has before the app starts, an H.264 decoder
 * up to 1920x1088 in the codec list, then MotionApp starts as it does on a device. Each test
 * starts the app again in the same JVM, where a phone starts a new process: Glide's
 * once-per-process flag that guards ViewTarget.setTagId starts cleared, the event bus holds no
 * subscriber of an earlier start, the file provider no folders of one, and neither SPUtils, the
 * draft database nor SDCardManager holds the files or folders of an earlier start, and no
 * editor preview of one runs on, as in a new process.
 */
public class TestMotionApp extends MotionApp {

    @Override
    public void onCreate() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1088);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("host.avc.decoder")
                .setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(false)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(SPUtils.class, "sInstances").clear();
        ReflectionHelpers.setStaticField(BrinotoHelper.class, "mStoreHelper", null);
        ReflectionHelpers.setStaticField(SDCardManager.class, "mSdCardManager", null);
        AnimationController.getInstance().stopAnimation();
        ReflectionHelpers.setStaticField(AnimationController.class, "sInstance", null);
        SQLiteDatabase db = ReflectionHelpers.getStaticField(BaseDBHelper.class, "mDB");
        if (db != null) {
            db.close();
        }
        super.onCreate();
    }
}
