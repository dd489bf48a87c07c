/*
 * Static helpers for an Android media app, covering several areas: bitmap copying, scaling and
 * watermarking; dp-to-pixel conversion; building MediaInfo for photos and videos; timestamped
 * output files; device, locale and network queries; SHA-512 request tokens; relative-time text;
 * and keyboard and snackbar display. createMediaSource resolves a Uri to a path, reads the image
 * bounds and rotation, sets photo timing, then calls preload to warm Glide for that path.
 * getRequestToken hashes its inputs together with getDynamicSalt, which in turn hashes getDeviceId
 * plus an application string, all through getSha512Hex. Mutable static state (mCM, mConnectionType
 * and the public fields) is shared by every caller and filled lazily without synchronization, and
 * many methods need BaseApplication.getInstance() to be ready before they run.
 */
package com.brinoto.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import androidx.collection.LruCache;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.brinoto.R;
import com.brinoto.application.BaseApplication;
import com.brinoto.application.GLApplication;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.feed.Enums;
import com.brinoto.managers.DeviceResourceManager;
import com.brinoto.managers.SDCardManager;
import com.brinoto.opengl.OpenGlUtils;

import app.bitmap.BitmapAllocator;
import app.bitmap.BitmapDecoder;
import app.media.source.MediaInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;

public class Utils
{
    public static final int DEFAULT_FONT_SIZE = 17;
    /**
     * Photo duration in milliseconds used by createMediaSource; it is public and mutable, so
     * changing it affects photos created afterwards. Integer division in the frame count drops
     * fractions: 4000 gives 4 × 30 = 120 frames, and 4500 also gives 120.
     */
    public static long PHOTO_DEFAULT_DURATION = 4000;
    public static int maxHeightSupport = 480;

    private static int selectedColor;
    private static int selectedNavColor;
    private static int selectedFontSize = DEFAULT_FONT_SIZE;

    /**
     * Compares after scaling by 100000 and rounding, so values closer than about 0.000005 count as
     * equal: 0.100001 and 0.100004 both become 10000 and return 0. Math.round(float) saturates at
     * Integer.MAX_VALUE, so any values above roughly 21474.8 also compare as equal.
     */
    public static int compareFloat(float a, float b)
    {
        int x = Math.round(a * 100000);
        int y = Math.round(b * 100000);
        if (x > y) {
            return 1;
        } else if (x < y) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Returns a mutable copy, or null for null input; a bitmap whose getConfig() is null is copied
     * as ARGB_8888 instead.
     */
    public static Bitmap copy(Bitmap bitmap)
    {
        if (bitmap != null) {
            Bitmap.Config config = bitmap.getConfig();
            if (config != null) {
                return bitmap.copy(config, true);
            }
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return null;
    }

    public static MediaInfo createMediaSource(Context context, Uri uri, int flag)
    {
        // Forwards to the four-argument overload with a fixed value for the volume argument.
        return createMediaSource(context, uri, flag, 0x9c40);
    }

    /**
     * Builds a MediaInfo for a content Uri; failures are reported through setValid(false) rather
     * than an exception. When the Uri cannot be resolved to a file path, the returned info is
     * invalid and nothing else is set on it.
     */
    public static MediaInfo createMediaSource(Context context, Uri uri, int flag, int volume)
    {

        MediaInfo info = new MediaInfo();
        String path = FileUtils.getPath(context, uri);
        if (TextUtils.isEmpty(path)) {
            info.setValid(false);
            return info;
        }

        // The resolved file path is stored as a parsed Uri; later steps read it back through
        // info.getPath() for decoding, orientation and preloading.
        info.setUri(Uri.parse(path));

        try {
            // Flag 4 marks the source as video and returns at once, skipping bounds decoding,
            // duration, frame count and the Glide preload.
            if (flag == 4) {
                info.setVideo(true);
                return info;
            }

            int width = ResolutionConstants.STANDARD_RESOLUTION_WIDTH;
            int height = ResolutionConstants.STANDARD_RESOLUTION_HEIGHT;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory,
            // so large photos can be measured cheaply.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(info.getPath(), options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            int orientation = OpenGlUtils.getImageOrientation(GLApplication.getInstance(), Uri.parse(info.getPath()));
            // For a 90 or 270 degree rotation the sides are swapped so they describe the image as
            // displayed: a 4000x3000 file rotated 90 becomes 3000x4000.
            if (orientation == 90 || orientation == 270) {
                int temp = outHeight;
                outHeight = outWidth;
                outWidth = temp;
            }

            float ratio = 1.0f;

            // The longer displayed side is divided by the matching standard side, so a portrait
            // 3000x4000 photo gives outHeight / STANDARD_RESOLUTION_HEIGHT.
            if (width > 0 || height > 0) {
                if (outHeight > outWidth) {
                    ratio = (float) outHeight / (float) height;
                } else {
                    ratio = (float) outWidth / (float) width;
                }
            }

            // Still photos get the fixed default duration at 30 frames per second.
            info.setDuration(PHOTO_DEFAULT_DURATION);
            info.frameRate = 30;
            info.setFrameCount((int) ((PHOTO_DEFAULT_DURATION / 1000) * 30.0));
            preload(info);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Create Meadia Source Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            info.setValid(false);
            return info;
        }

        return info;

    }

    /**
     * Produces a bitmap of width × imageHeight with the watermark resource scaled to 22% of the
     * width and kept at a 700:240 aspect ratio, drawn at the bottom-right. For a width of 1080
     * this gives a 237x81 mark at (843, imageHeight − 81); passing test fills the background red
     * so the bounds are visible.
     */
    public static Bitmap createWaterMark(int width, int imageHeight, boolean test)
    {
        int maxWidth = (int) (width * 0.22f);
        int maxHeight = (int) (maxWidth * 240.0f / 700.0f);

        Bitmap map = BitmapDecoder.decodeResource(BaseApplication.getInstance().getResources(), R.drawable.watermark);
        Bitmap target = Bitmap.createScaledBitmap(map, maxWidth, maxHeight, true);

        Bitmap waterBitmap = BitmapAllocator.create(width, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(waterBitmap);
        if (test) {
            canvas.drawColor(Color.RED);
        }
        // With a zero margin, the mark sits flush against the right and bottom edges.
        int margin = 0;
        int marginX = width - maxWidth - margin;
        int marginY = imageHeight - maxHeight - margin;
        canvas.drawBitmap(target, marginX, marginY, new Paint());

        // Only the composed bitmap is returned, so the decoded and scaled intermediates are
        // recycled here.
        map.recycle();
        target.recycle();

        return waterBitmap;
    }

    /**
     * Uses logical density and adds 0.5 before truncating, so positive values round half up: 10dp
     * at density 2.75 is 27.5 + 0.5, which gives 28. A null context or a dp value equal to zero
     * (by compareFloat) returns 0 without reading resources.
     */
    public static int dp2px(Context context, float dpValue)
    {
        if (context == null || Utils.compareFloat(0, dpValue) == 0)
            return 0;
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dpValue * density) + 0.5f);
    }

    public static int dpToPx(Context context, int dp)
    {
        // Scales by physical horizontal dpi over the 160 dpi baseline rather than by logical
        // density, read from the application's resources; results can differ from dp2px. For
        // example, xdpi 320 gives a scale of 2, so 10 becomes 20.
        final float scale = BaseApplication.getInstance().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * scale);
    }

    public static int dpToPx(int dp)
    {
        // Same xdpi-based conversion as the overload above, without a Context argument.
        final float scale = BaseApplication.getInstance().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * scale);
    }

    public static void drawNinePath(Canvas canvas, Bitmap bmp, Rect rect)
    {
        // The bitmap must carry nine-patch chunk data, as one decoded from a .9 resource does; the
        // patch is then stretched to fill rect.
        new NinePatch(bmp, bmp.getNinePatchChunk(), null).draw(canvas, rect);
    }

    /**
     * Makes a bitmap captureSize pixels high for a drawable. A BitmapDrawable is scaled uniformly
     * by captureSize divided by its intrinsic height, so a 40x48 image with captureSize 96 scales
     * by 2 and becomes 80x96. Any other drawable, or a BitmapDrawable with no bitmap or zero
     * height, is stretched into a captureSize square.
     */
    public static Bitmap drawableToBitmap(int captureSize, Drawable drawable)
    {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && bitmap.getHeight() > 0) {
                Matrix matrix = new Matrix();
                float scale = (captureSize * 1.0f) / bitmapDrawable.getIntrinsicHeight();
                matrix.postScale(scale, scale);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }

        Bitmap bmp = Bitmap.createBitmap(captureSize, captureSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    public static void enableHardwareAcceleration(View view)
    {
        // Uses a hardware layer whose paint enables anti-aliasing, bitmap filtering and dithering
        // when the layer is composited.
        view.setLayerType(View.LAYER_TYPE_HARDWARE,
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
    }

    public static void enableSoftwareAcceleration(View view)
    {
        // Same paint flags as enableHardwareAcceleration, but the view is rendered into a software
        // layer.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE,
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
    }

    /**
     * An empty or null path skips the scan and calls the listener at once with null path and Uri,
     * so callers' completion code still runs; the listener must then be non-null.
     */
    public static void scanMedia(Context context, String filePath,
                                 MediaScannerConnection.OnScanCompletedListener scanListener)
    {
        /************ Call the Media Scanner ************/
        if (!TextUtils.isEmpty(filePath))
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, scanListener);
        else
            scanListener.onScanCompleted(null, null);
    }

    /**
     * Rasterizes the vector at its intrinsic pixel size into a new ARGB_8888 bitmap.
     */
    public static Bitmap getBitmap(VectorDrawable vectorDrawable)
    {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * For a BitmapDrawable this returns the drawable's own bitmap rather than a new one. Vector
     * drawables of either class are rendered at intrinsic size, and any other type, including a
     * null drawable, throws IllegalArgumentException.
     */
    public static Bitmap getBitmapFromDrawable(Context context, @DrawableRes int drawableId)
    {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawableCompat || drawable instanceof VectorDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }

        throw new IllegalArgumentException("unsupported drawable type");
    }

    /**
     * Same null-config fallback as copy, for callers that create a matching bitmap themselves.
     */
    public static Bitmap.Config getConfig(Bitmap bitmap)
    {
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }


    /**
     * ConnectivityManager cached on the first hasInternetAccess call.
     */
    private static ConnectivityManager mCM;

    private static Enums.ConnectionType[] mConnectionType;

    /**
     * The first call fills the shared array through resetDownloadImageSettings; later calls return
     * that same array, so changes made by one caller are seen by all of them.
     */
    public static Enums.ConnectionType[] getConnectionType(Context context)
    {
        if (mConnectionType == null)
            resetDownloadImageSettings(context);
        return mConnectionType;
    }

    /**
     * getXi and getYi map normalized coordinates in [0,1] (y grows downward) to [-1,1] (y grows
     * upward): getXi(0) is -1, getXi(1) is 1, and getYi(0) is 1.
     */
    public static double getXi(double x)
    {
        return 2.0 * (x - 0.5);
    }

    public static double getYi(double y)
    {
        return 2.0 * (0.5 - y);
    }

    /**
     * getXa and getYa are the inverses of getXi and getYi: getXa(-1) is 0, and getYa(1) is 0.
     */
    public static double getXa(double x)
    {
        return x / 2.0 + 0.5;
    }

    public static double getYa(double y)
    {
        return 0.5 - y / 2.0;
    }

    /**
     * Buckets logical density by thresholds, so 2.625 gives "xhdpi". Densities below 1.0 fall
     * through to "hdpi" rather than a lower bucket.
     */
    public static String getDensityName(Context context)
    {
        float density = context.getResources().getDisplayMetrics().density;

        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }

        return "hdpi";

    }

    /**
     * Combines the device model and Settings.Secure.ANDROID_ID, then URL-encodes them as UTF-8, so
     * a space in the model becomes '+'. If encoding throws, the unencoded string is returned.
     */
    public static String getDeviceId()
    {
        String deviceName = Build.MODEL + "_";
        deviceName += Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        try
        {
            deviceName = URLEncoder.encode(deviceName, "UTF-8");
        }
        catch (Exception e)
        {
            //Ignoring...
        }
        return deviceName;
    }

    /**
     * Reports total RAM as whole MiB (bytes / 1048576, truncated); on releases before Lollipop it
     * returns "NOT SET".
     */
    public static String getDeviceMemory()
    {
        String deviceMemory = "NOT SET";
        if (Utils.hasLollipop()) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            deviceMemory = (mi.totalMem / 1048576L) + "MB";
        }
        return deviceMemory;
    }

    public static String getDeviceName(Context context)
    {
        return Build.MODEL;
    }

    /**
     * Formats the time as day, abbreviated month and four-digit year, using the default locale's
     * month names; any exception yields an empty string.
     */
    public static String getDisplayDate(long time)
    {
        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            return formatter.format(calendar.getTime());
        }
        catch (Exception e)
        {
            return "";
        }

    }

    /**
     * Because it includes getDeviceId, the salt, and every request token built from it, differs
     * from device to device for the same inputs.
     */
    public static String getDynamicSalt()
    {
        //deviceId|AES
        return getSha512Hex(getDeviceId() + "|" + BaseApplication.getInstance().getAESCryptorString());
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into a memory buffer, then inserts the bitmap
     * into MediaStore with a "QR_" title stamped to the second, and parses the returned string as
     * a Uri.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = format.format(new Date());
        path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "QR_" + timeStamp + ".png", null);
        return Uri.parse(path);
    }

    /**
     * Turns the default Locale string into a hyphenated tag that keeps at most the first two
     * parts: "en_US" becomes "en-US", and a string without '_' is returned unchanged.
     */
    public static String getLanguageId()
    {
        String language = String.valueOf(Locale.getDefault());
        String[] splitResults = language.split("_");
        if (splitResults.length > 1)
            language = splitResults[0] + "-" + splitResults[1];
        return language;
    }

    /**
     * Hong Kong, Taiwan and mainland Chinese locales map to resource-qualifier style tags such as
     * "zh-rHK". Other locales replace every '_' with '-', and a missing or empty locale gives
     * "en".
     */
    public static String getLocale()
    {
        Locale locale = Locale.getDefault();
        String localeValue;

        if (locale == null || TextUtils.isEmpty(locale.toString()))
            localeValue = "en";
        else if (locale.toString().startsWith("zh_HK"))
            localeValue = "zh-rHK";
        else if (locale.toString().startsWith("zh_TW"))
            localeValue = "zh-rTW";
        else if (locale.toString().startsWith("zh_CN"))
            localeValue = "zh-rCN";
        else
            localeValue = locale.toString().replace("_", "-");

        return localeValue;
    }

    /**
     * The argument becomes LruCache's maxSize, measured in whatever units the cache's sizeOf uses.
     */
    public static LruCache<String, Bitmap> getLruCache(int sizeInKb)
    {
        return new LruCache<>(sizeInKb);
    }

    /**
     * Maps the active network to a label. WiFi and the listed mobile subtypes get names; any other
     * mobile subtype (for example NETWORK_TYPE_NR) and any other transport type give "UNKNOWN". No
     * active or no connected network gives "NO_CONNECTION".
     */
    public static String getNetworkType()
    {
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isConnected())
            return "NO_CONNECTION";
        else
        {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return "WiFi";
            else
            {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    switch (activeNetInfo.getSubtype())
                    {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "2G";

                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            return "3G";

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4G";

                        default:
                            return "UNKNOWN";
                    }
                }
            }
        }
        return "UNKNOWN";
    }

    /**
     * Names use second resolution, so two calls within the same second return the same file.
     * Parent folders under the public Movies directory are created, and the mkdirs result is not
     * checked.
     */
    public static File getNewGifFile()
    {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = format.format(new Date());
        File file = new File(dir, "LivePhoto/LivePhoto GIF/" + timeStamp + ".gif");

        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * The path is joined by plain concatenation, so the SDCardManager destination path must
     * already end with a separator. isAudio picks a single- or double-underscore prefix, and
     * extension is given without the dot.
     */
    public static File getNewTempAudioFile(boolean isAudio, String extension)
    {
        String path = SDCardManager.getInstance().getDestinationPath();
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = s.format(new Date());
        String audioFilePath = path + (isAudio ? "Temp_LivePhoto_" : "Temp_LivePhoto__") + timeStamp + "." + extension;
        File file = new File(audioFilePath);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * isRenamable appends '_' after the timestamp, so both variants can exist for the same second
     * without colliding.
     */
    public static File getNewVideoFile(boolean isRenamable)
    {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = format.format(new Date());
        File file = new File(dir, "LivePhoto/LivePhoto Video/" + (isRenamable ? timeStamp + "_" : timeStamp) + ".mp4");
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Removes every run of characters other than digits, '-' and '?' ('?' is literal inside the
     * class): "a-1?b2" becomes "-1?2".
     */
    public static String getNumerics(String value)
    {
        return value.replaceAll("[^-?0-9]+", "");
    }

    public static String getOS()
    {
        return "ANDROID";
    }

    public static String getPrivacyPolicy()
    {
        return "http://data.app.example/common/privacy_policy_cn.html";
    }

    public static String getTnC()
    {
        return "http://data.app.example/common/user_policy_cn.html";
    }

    public static String getOsVersion(Context context)
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the MemoryInfo filled by ActivityManager, not a number of megabytes; totalMem and
     * availMem in it are in bytes.
     */
    public static ActivityManager.MemoryInfo getRamSizeInMeg(Context context)
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi;
    }

    /**
     * Hashes "dataSet|requestTime|expiry|salt", with expiry written in decimal; any change to the
     * field order or separator changes the token.
     */
    public static String getRequestToken(String dataSet, String requestTime, long expiry)
    {
        return getSha512Hex(dataSet + "|" + requestTime + "|" + expiry + "|" + getDynamicSalt());
    }

    /**
     * Uses Display.getSize on the default display, which reports the app-usable height; returns -1
     * when no display is available.
     */
    public static int getScreenHeight(Context context)
    {
        int screenHeight = -1;
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        if (d != null)
        {
            Point size = new Point();
            d.getSize(size);
            screenHeight = size.y;
        }
        return screenHeight;
    }

    /**
     * Width counterpart of getScreenHeight, with the same -1 result when no display is available.
     */
    public static int getScreenWidth(Context context)
    {
        int screenWidth = -1;
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        if (d != null)
        {
            Point size = new Point();
            d.getSize(size);
            screenWidth = size.x;
        }
        return screenWidth;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 128 hex characters
     * from Commons Codec. The result is null only if the runtime lacks SHA-512.
     */
    public static String getSha512Hex(String dataSet)
    {
        MessageDigest messageDigest;
        try
        {
            messageDigest = MessageDigest.getInstance("SHA-512");
            byte[] dataSetBytes = dataSet.getBytes();
            messageDigest.update(dataSetBytes);
            byte[] mdbytes = messageDigest.digest();
            return new String(Hex.encodeHex(mdbytes));
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
    }

    /**
     * Temporary GIF named with the double-underscore prefix in the SDCardManager destination path,
     * stamped to the second.
     */
    public static File getTempGifFile()
    {
        String path = SDCardManager.getInstance().getDestinationPath();
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = s.format(new Date());
        String audioFilePath = path + "Temp_LivePhoto__" + timeStamp + ".gif";
        File file = new File(audioFilePath);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Like getNewTempAudioFile with the extension fixed to mp4; isAudio again selects the one- or
     * two-underscore prefix.
     */
    public static File getTempVideoFile(boolean isAudio)
    {
        String path = SDCardManager.getInstance().getDestinationPath();
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = s.format(new Date());
        String audioFilePath = path + (isAudio ? "Temp_LivePhoto_" : "Temp_LivePhoto__") + timeStamp + ".mp4";
        File file = new File(audioFilePath);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Hour and day lengths in seconds, compared against the elapsed seconds in getTimeAgo.
     */
    private static long hour = 60 * 60, day = 60 * 60 * 24;

    /**
     * Picks the coarsest unit that fits. Under five minutes gives just_now; 7200 seconds gives "2h
     * " plus the ago string; 30 days or more falls back to getDisplayDate. A timestamp in the
     * future gives negative seconds and therefore just_now.
     */
    public static String getTimeAgo(long timeStamp)
    {

        Context context = BaseApplication.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        long millis = currentCalendar.getTimeInMillis();
        long seconds = (millis - timeStamp) / 1000;

        if (seconds < 60 * 5)
        {
            return context.getResources().getString(R.string.just_now);
        }

        if (seconds < hour)
        {
            return (seconds / 60) + "m " + context.getResources().getString(R.string.ago);
        }

        if (seconds < day)
        {
            return (seconds / hour) + "h " + context.getResources().getString(R.string.ago);
        }

        if (seconds < day * 30)
        {
            return (seconds / day) + "d " + context.getResources().getString(R.string.ago);
        }

        return getDisplayDate(timeStamp);
    }

    public static String getUtmSource()
    {
        // An empty or missing stored source is reported as "Organic".
        String utmSource = DeviceResourceManager.getStringPreferences(BaseApplication.getInstance(), "PREFF_UTM_SOURCE");
        if (TextUtils.isEmpty(utmSource))
        {
            return "Organic";
        }
        return utmSource;
    }

    /**
     * Returns 100 if the package manager cannot find this package.
     */
    public static int getVersionCode(Context context)
    {
        int versionCode = 100;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns "1.0.0" if the package manager cannot find this package.
     */
    public static String getVersionName(Context context)
    {
        String versionName = "1.0.0";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * True when the active network reports itself connected; no request is made, so it does not
     * prove a remote host can be reached.
     */
    public static boolean hasInternetAccess()
    {
        if (mCM == null) {
            mCM = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo activeNetwork = mCM.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    public static final boolean hasJellybean()
    {
        // API 17 is the level where Activity.isDestroyed() exists, which is why isAlive checks
        // this first.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1; // API-17
    }

    public static final boolean hasKitkat()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    public static final boolean hasLollipop()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static final boolean hasMarshMellow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static final boolean hasPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Does nothing if either argument is null, and swallows any exception thrown while hiding the
     * keyboard.
     */
    public static void hideSoftKeyboard(Context context, View view)
    {
        try
        {
            if (view != null && context != null)
            {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Reads 4096-byte chunks until end of stream and decodes them with the platform default
     * charset. The stream is not closed here. Any Throwable, including IOException, is rethrown
     * unchanged through rethrow rather than wrapped.
     */
    public static String inputStreamToString(InputStream inputStream)
    {
        try
        {
            // Read bytes from the input stream
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = inputStream.read(chunk)) != -1)
                buffer.write(chunk, 0, read);
            byte[] bytes = buffer.toByteArray();
            // Convert the bytes to a string
            return new String(bytes);
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    private static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * Parses the date as MM/dd/yyyy with a lenient parser, so out-of-range fields roll over
     * instead of failing. The result is true only when more than 13 × 365 days (leap days not
     * counted) have passed; a parse failure returns false.
     */
    public static boolean isAgeGreaterThan13(String dateOfBirth)
    {

        boolean ageAboveFour = false;

        try
        {
            Date userDob = new SimpleDateFormat("MM/dd/yyyy").parse(dateOfBirth);

            long currentMillis = System.currentTimeMillis();

            long userDobMillis = userDob.getTime();

            long diffInMillis = currentMillis - userDobMillis;

            long fourYearsInMillis = 13 * 365 * 24 * 60 * 60 * 1000L;

            if (diffInMillis > fourYearsInMillis)
                ageAboveFour = true;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return ageAboveFour;

    }

    /**
     * On API 17 and above, an activity that has been destroyed also counts as not alive; below
     * that, only null and finishing are checked.
     */
    public static boolean isAlive(Activity activity)
    {
        if (Utils.hasJellybean())
        {
            return isActivityAlive(activity);
        }
        else
        {
            return activity != null && !activity.isFinishing();
        }
    }

    /**
     * Compares total RAM in decimal megabytes (bytes / 1,000,000) with requiredRam in gigabytes ×
     * 1000. For a required value of 3.0, a device with 2,900,000,000 bytes gives 2900 < 3000 and
     * returns false. Devices below Lollipop always return false.
     */
    public static boolean isDeviceWithRamSize(Context context, float requiredRam)
    {
        if (Utils.hasLollipop())
        {
            ActivityManager.MemoryInfo info = getRamSizeInMeg(context);
            float totalMem = info.totalMem / 1000000.0f;
            float required = requiredRam * 1000.0f;
            return !(totalMem < required);
        }
        return false;
    }

    public static boolean isDigitsOnly(String value)
    {
        // Null or empty input returns false. TextUtils.isDigitsOnly accepts any character for
        // which Character.isDigit is true, not only ASCII 0-9.
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value))
            return true;
        return false;
    }

    public static boolean isEuConsentAccepted() {
        return true;
    }

    public static boolean isOverlaySupported()
    {
        return BrinoToApplication.isOverlaySupported;
    }

    /**
     * Package lookup by name: the Play Store is considered installed when the package manager can
     * find it, and a lookup failure returns false.
     */
    public static boolean isPlayStoreInstalled(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return info != null;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static boolean isSvg(String assetName)
    {
        // The extension check is case-sensitive, so ".SVG" returns false.
        return !TextUtils.isEmpty(assetName) && assetName.endsWith(".svg");
    }

    public static boolean isYoutubeInstalled(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            return info != null;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Drops the sign. Values under 1000 are truncated to an int. Otherwise exp = floor(log10 / 3)
     * picks the suffix: 1500 gives 1.5 and "1.5K", and 2,000,000 gives "2.0M", which becomes "2M"
     * after every ".0" is removed (so "10.0K" becomes "10K").
     */
    public static String minimizeNumInThousands(final double value) {
        char[] tmp = {'K', 'M', 'B', 'T'};

        double valueABS = Math.abs(value);
        if (valueABS < 1000)
            return String.valueOf((int) valueABS);

        int exp = (int) (Math.log10(valueABS) / 3);
        String res = String.format(Locale.ENGLISH, "%.1f%s", valueABS / Math.pow(1000, exp), tmp[exp - 1]);
        return res.replace(".0", "");
    }

    public static void preload(MediaInfo info) {
        // Does nothing without a Uri. Otherwise Glide preloads the path at the standard resolution
        // with a fixed signature, so a later load that uses the same path, size and signature can
        // be served from its cache.
        if (info == null || info.getUri() == null)
            return;

        ((RequestBuilder) Glide.with(BaseApplication.getInstance()).load(info.getPath()).signature(new StringSignature(-1L)))
                .preload(ResolutionConstants.STANDARD_RESOLUTION_WIDTH, ResolutionConstants.STANDARD_RESOLUTION_HEIGHT);
    }

    /**
     * Both ends are inclusive: min 1 and max 6 give nextInt(6) + 1, so 1 to 6. If max is less than
     * min, nextInt receives a non-positive bound and throws IllegalArgumentException.
     */
    public static int randInt(int min, int max)
    {
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    public static void resetDownloadImageSettings(Context context)
    {
        // Replaces the shared array with three fixed entries; arrays returned by earlier
        // getConnectionType calls keep their old contents.
        mConnectionType = new Enums.ConnectionType[3];

        mConnectionType[0] = Enums.ConnectionType.H_SPEED;
        mConnectionType[1] = Enums.ConnectionType.L_SPEED;

        mConnectionType[2] = Enums.ConnectionType.WIFI;
    }

    /**
     * The unchecked cast to T is erased at run time, so a checked exception leaves without being
     * declared. The RuntimeException return type lets callers write "throw rethrow(e)", so the
     * calling method is seen to end there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T) throwable;
    }

    public static void setFont(String fontPath, TextView view)
    {
        // fontPath is a file system path, not an asset name.
        Typeface font = Typeface.createFromFile(fontPath);
        view.setTypeface(font);
    }

    public static void showKeyBoard(Context context)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
        {
            // toggleSoftInput toggles the keyboard, so a keyboard that is already shown is hidden
            // instead.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void showMessageSnackbar(View parentView, String message)
    {
        // A null parent view shows nothing.
        if (parentView != null)
        {
            Snackbar snackbar = Snackbar.make(parentView, message, Snackbar.LENGTH_SHORT);

            showMultilineSnackBar(snackbar);
        }
    }

    /**
     * Lets the text wrap to five lines and applies the app's text and background colors; the
     * snackbar is shown even when its view is null.
     */
    public static void showMultilineSnackBar(Snackbar snackbar)
    {
        View snackbarView = snackbar.getView();
        if (snackbarView != null)
        {
            TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            tv.setMaxLines(5);
            tv.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.generic_text_color));
            snackbarView.setBackgroundColor(BaseApplication.getInstance().getResources().getColor(R.color.content_background));
        }
        snackbar.show();
    }

    /**
     * The file in which Lottie's network cache keeps the JSON animation downloaded from url (the
     * library's default cache folder and file name).
     */
    public static String getLottieCachePath(Context context, String url)
    {
        // Removes every run of non-word characters from the url (anything but letters, digits and
        // '_'), so "a/b-c.json" maps to "lottie_cache_abcjson.json" in the cache folder. Urls that
        // differ only in punctuation therefore share one file.
        return new File(new File(context.getCacheDir(), "lottie_network_cache"), "lottie_cache_" + url.replaceAll("\\W+", "") + ".json").getPath();
    }

}
