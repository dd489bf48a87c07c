/*
 * Works out the largest video resolution tier the device's H.264 decoder can handle and publishes
 * it in mutable static fields. init asks fetchMaxH264DecodableFrameSize for the decoder's upper
 * height and width, which are cached in private statics. It then copies the highest tier whose
 * height and width both fit into MAX_SUPPORTED_RESOLUTION_WIDTH and HEIGHT. The 1920x1080 defaults
 * stay when no tier fits or the query throws. setOpenGlConfig stores a config and reruns init.
 */
package com.brinoto.util;

import android.media.MediaCodecInfo;
import android.os.Build;
import android.util.Range;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;

public abstract class ResolutionConstants {
	public static final int FREE_SUPPORTED_RESOLUTION = 777600;
	public static final int MIN_SUPPORTED_RESOLUTION_WIDTH = 480;
	
	public static final int MIN_SUPPORTED_RESOLUTION_HEIGHT = 480;
	/**
	 * Not final: init overwrites this pair with the chosen tier, so reads made before init or
	 * setOpenGlConfig see the 1920x1080 default.
	 */
	public static int MAX_SUPPORTED_RESOLUTION_WIDTH = 1920;
	public static int MAX_SUPPORTED_RESOLUTION_HEIGHT = 1080;
	public static int STANDARD_RESOLUTION_WIDTH = 1920;
	public static int STANDARD_RESOLUTION_HEIGHT = 1080;

	public static final int SD_HEIGHT = 480;
	public static final int LOW_HEIGHT = 360;
	public static final int HD_HEIGHT = 720;
	public static final int FHD_HEIGHT = 1080;
	public static final int QHD_HEIGHT = 1440;
	public static final int UHD_HEIGHT = 2160;
	public static final int SD_WIDTH = 854;
	
	public static final int LOW_WIDTH = 640;
	public static final int HD_WIDTH = 1280;
	public static final int FHD_WIDTH = 1920;
	public static final int QHD_WIDTH = 2560;
	public static final int UHD_WIDTH = 3840;
	/**
	 * -1 means the decoder has not been queried or reported no height range.
	 */
	private static int maxFrameHeightSupport = -1;
	private static int maxFrameWidthSupport = -1;
	private static IOpenGlConfig _config;

	// Maps an AVC codec profile level constant to its maximum frame size in pixels.
	private static int avcLevelToMaxFrameSize(int level) {
		// Levels not listed fall through to -1.
		switch (level) {
			case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
			case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
				return 25344;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
			case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
			case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
				return 101376;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel21:
				return 202752;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
			case MediaCodecInfo.CodecProfileLevel.AVCLevel3:
				return 414720;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel31:
				return 921600;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel32:
				return 1310720;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
			case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
				return 2097152;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
				return 2228224;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
				return 5652480;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
			case MediaCodecInfo.CodecProfileLevel.AVCLevel52:
				return 9437184;
		}
		return -1;
	}

	public static int fetchMaxH264DecodableFrameSize() throws MediaCodecUtil.DecoderQueryException {
		// The height doubles as the cache flag, so once it is set later calls return it without
		// asking the decoder again.
		if (maxFrameHeightSupport == -1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// VideoCapabilities needs API 21, hence the guard; the upper bounds of the
				// decoder's height and width ranges become the cached limits.
				MediaCodecInfo.VideoCapabilities videoCapabilities = MediaCodecUtil.getDecoderInfo(MimeTypes.VIDEO_H264, false, false).capabilities.getVideoCapabilities();
				Range<Integer> supportedHeights = videoCapabilities.getSupportedHeights();
				if (supportedHeights != null) {
					maxFrameHeightSupport = supportedHeights.getUpper();
				}
				Range<Integer> supportedWidths = videoCapabilities.getSupportedWidths();
				if (supportedWidths != null) {
					maxFrameWidthSupport = supportedWidths.getUpper();
				}
			} else {
				// On older releases the height is fixed at 720 and the width is not set on this
				// path.
				maxFrameHeightSupport = 720;

			}
		}
		return maxFrameHeightSupport;
	}

	public static void init() {
		try {
			fetchMaxH264DecodableFrameSize();
			// Tiers are tried from largest to smallest and both dimensions must fit: a decoder
			// reporting 4096 by 2304 gets 3840x2160, one reporting 1920 by 1088 gets 1920x1080,
			// and one below 1280x720 matches none and keeps the previous values.
			if (maxFrameHeightSupport >= UHD_HEIGHT && maxFrameWidthSupport >=UHD_WIDTH) {
				MAX_SUPPORTED_RESOLUTION_WIDTH = UHD_WIDTH;
				MAX_SUPPORTED_RESOLUTION_HEIGHT = UHD_HEIGHT;
			} else if (maxFrameHeightSupport >= QHD_HEIGHT && maxFrameWidthSupport >= QHD_WIDTH) {
				MAX_SUPPORTED_RESOLUTION_WIDTH = QHD_WIDTH;
				MAX_SUPPORTED_RESOLUTION_HEIGHT = QHD_HEIGHT;
			} else if (maxFrameHeightSupport >= FHD_HEIGHT && maxFrameWidthSupport >= FHD_WIDTH ) {
				MAX_SUPPORTED_RESOLUTION_WIDTH = FHD_WIDTH;
				MAX_SUPPORTED_RESOLUTION_HEIGHT = FHD_HEIGHT;
			} else if (maxFrameHeightSupport >= HD_HEIGHT && maxFrameWidthSupport >= HD_WIDTH) {
				MAX_SUPPORTED_RESOLUTION_WIDTH = HD_WIDTH;
				MAX_SUPPORTED_RESOLUTION_HEIGHT = HD_HEIGHT;
			}
		} catch (MediaCodecUtil.DecoderQueryException e) {
			e.printStackTrace();

		}
	}

	public static boolean isSizeSupported(int width, int height) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
		}
		return true;

	}

	public static int getMaxSupportedHeight(int height, float ratio) {
		// Width is height times ratio, truncated, e.g. 1080 with 1.7778 gives 1920; each rejected
		// pair lowers height by one and recomputes the width.
		int width = (int) (height * ratio);
		while (!isSizeSupported(width, height)) {
			height--;
			width = (int) (height * ratio);
		}
		return height;
	}

	public static int getMaxSupportedWidth(int width, float ratio) {
		// Mirror of the height search: 1920 / 1.7778 truncates to 1079, and width drops by one for
		// each rejected pair.
		int height = (int) (width / ratio);
		while (!isSizeSupported(width, height)) {
			width--;
			height = (int) (width / ratio);
		}
		return width;
	}

	public static void setOpenGlConfig(IOpenGlConfig config) {
		// The config is stored before init runs; init rechecks the decoder limits but does not
		// read the config.
		_config = config;
		init();
	}

	public static IOpenGlConfig getConfig() {
		return _config;
	}

	public static int getMaxSupportedResolution() {
		// Pixel count of the current maximum, e.g. 1920 x 1080 = 2073600; even the 3840x2160 tier
		// (8294400) fits in an int.
		return MAX_SUPPORTED_RESOLUTION_HEIGHT * MAX_SUPPORTED_RESOLUTION_WIDTH;
	}

	public static int getMaxSupportedHeight() {
		return MAX_SUPPORTED_RESOLUTION_HEIGHT;
	}

	public static int getMaxSupportedWidth() {
		return MAX_SUPPORTED_RESOLUTION_WIDTH;
	}

	public interface IOpenGlConfig {
		float getRendererColor(int index);

		int getMaxResolution();
	}

}
