/*
 * Shared base for the app's activities that gathers dialog, image-loading, media-picking and
 * runtime-permission helpers. Image binders send URLs, resources and bitmaps through Glide with
 * circle or rounded-corner transforms, and the URL variants retry a failed "/thumbnail/" address
 * once as "/original/". The dispatch methods store a listener in mOnImageSelectedListener and
 * start pick or camera activities whose results return through onActivityResult, matched by
 * request code. Permission requests publish camera and storage events on BrinotoEventBus, either
 * at once when already granted or after the system prompt. Progress dialogs are built, updated and
 * dismissed on the main thread, with the current DialogView held in mCustomDialogView.
 */
package com.brinoto.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chrome.tabs.CustomTabLauncher;
import com.chrome.tabs.DeepLinkFallback;
import com.google.android.material.snackbar.Snackbar;
import com.brinoto.R;
import com.brinoto.application.BaseApplication;
import com.brinoto.fragments.AppBaseFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.CircleTransform;
import com.brinoto.managers.GalleryManager;
import com.brinoto.util.Events;
import com.brinoto.util.BrinotoEventBus;
import com.brinoto.util.StringSignature;
import com.brinoto.util.TextDrawable;
import com.brinoto.util.Utils;
import com.brinoto.view.DialogView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/***
 * Abstract base class for the app's activities.
 * Contains common features like dialogs, image binding, permissions etc.
 */


public abstract class AppBaseActivity extends AppCompatActivity {
  /**
   * Used by showMessageSnackbar and only reachable if a subclass assigns it; it stays null
   * otherwise, and snackbars are then skipped.
   */
  protected CoordinatorLayout coordinatorLayout;
  /**
   * Bound to the main looper, so work posted here from any thread runs on the UI thread in posting
   * order, which keeps show and hide calls for the progress dialog in sequence.
   */
  protected Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * The progress dialog currently shown, if any; each showBrinotoProgress dismisses the old one
   * before replacing this reference.
   */
  protected DialogView mCustomDialogView;
  /**
   * Set by the dispatch methods and read in onActivityResult; it is never cleared, so a later
   * result still goes to the last listener that was set.
   */
  protected Interfaces.OnImageSelectedListener mOnImageSelectedListener;
  /**
   * Last dialog from showOkayAlert, kept so a new okay alert can dismiss the previous one instead
   * of stacking them.
   */
  private AlertDialog dialog;


  static {
    // Runs once when the class loads, enabling vector drawables from resources for every subclass.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  /* Switches to the given fragment */
  public abstract void changeFragment(AppBaseFragment fragment);


  public CoordinatorLayout getCoordinatorLayout() {
    return coordinatorLayout;
  }

  public Handler getHandler() {
    return mHandler;
  }

  public void checkAndShowRatePopup() {

  }

  /**
   * Alert dialog with a positive button and a "not now" button.
   *
   * @param title      Text of the alert.
   * @param message    Label of the positive button.
   * @param okListener Positive button listener.
   * @param noListener Negative button listener.
   */
  public void alert(String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener noListener) {
    // The title argument becomes the body text and message becomes the positive button label; the
    // negative button is always the "not now" string.
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
    builder.setMessage(title);
    builder.setPositiveButton(message, okListener);
    builder.setNegativeButton(getString(R.string.not_now), noListener);
    builder.create().show();
  }

  /**
   * Alert dialog with a positive and a negative button.
   *
   * @param title            Text of the alert.
   * @param message          Label of the positive button.
   * @param okListener       Positive button listener.
   * @param cancelBtnLabel   Label of the negative button.
   * @param cancelNoListener Negative button listener.
   */
  public void alert(String title, String message, DialogInterface.OnClickListener okListener, String cancelBtnLabel, DialogInterface.OnClickListener cancelNoListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
    builder.setMessage(title);
    builder.setPositiveButton(message, okListener);
    builder.setNegativeButton(cancelBtnLabel, cancelNoListener);
    builder.create().show();
  }

  /**
   * Alert dialog with a button that opens the app's settings page.
   *
   * @param message Text of the alert.
   */

  public void alert(String message) {
    // Offers to open this app's system settings page, used after a permission is denied so the
    // user can grant it there.
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
    builder.setMessage(message);
    builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent();
        // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", AppBaseActivity.this.getPackageName(), null));
        startActivityForResult(i, 104);
      }
    });
    builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        //No operation
      }
    });
    builder.create().show();
  }

  /**
   * Bind the bitmap to the imageView
   *
   * @param imageView
   * @param bitmap
   */


  public void bindBitmap(ImageView imageView, Bitmap bitmap) {
    // Does nothing when isAlive() is false, as do the other binders below.
    if (isAlive()) {
      RequestOptions options = new RequestOptions()
          .transform(new CircleTransform(AppBaseActivity.this));
      // Scale factor that caps the bitmap near 40000 pixels before loading: a 400x400 bitmap has
      // 160000 pixels, 160000 / 40000 = 4, sqrt gives 2, so it is scaled to 200x200; a factor of 1
      // or less leaves the bitmap as it is.
      double imageMaxSize = Math.sqrt(((float) (bitmap.getWidth() * bitmap.getHeight())) * 1.0f / 40000);
      if (imageMaxSize > 1.0f) {
        // Both width and height are divided by the same factor, so the aspect ratio is kept while
        // the area drops to about 40000 pixels.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) ((((double) bitmap.getWidth()) * 1.0d) / imageMaxSize), (int) ((((double) bitmap.getHeight()) * 1.0d) / imageMaxSize), true);
        com.bumptech.glide.custom.svg.GlideApp.with(this)
            .load(bitmap)
            .apply(options)
            .into(imageView);
      } else {
        com.bumptech.glide.custom.svg.GlideApp.with(this)
            .load(bitmap)
            .apply(options)
            .into(imageView);
      }
    }
  }

  /**
   * Bind the resource image to the image view
   *
   * @param imageView
   * @param resourceId
   */
  public void bindResourceImage(ImageView imageView, int resourceId) {
    if (isAlive()) {
      // Loads a drawable resource with no transform or transition.
      com.bumptech.glide.custom.svg.GlideApp.with(this).load(Integer.valueOf(resourceId)).into(imageView);
    }
  }

  /**
   * Loads url with a listener that, on failure, retries once with "/thumbnail/" replaced by
   * "/original/", for example ".../thumbnail/a.jpg" becomes ".../original/a.jpg".
   */
  public void bindImage(ImageView imageView, String url) {
    bindImage(imageView, url, new com.bumptech.glide.request.RequestListener<Drawable>() {
      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // fall back to the original image when the thumbnail is not found
        if (url.contains("/thumbnail/")) {
          if (mHandler != null) {
            // Posted to the main handler so the retry starts outside Glide's failure callback
            // rather than from inside it.
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                // String.replace swaps every "/thumbnail/", so the new URL no longer contains it
                // and a second failure does not retry again.
                bindImage(imageView, url.replace("/thumbnail/", "/original/"));
              }
            });
          }
        }
        // Returning false lets Glide continue its normal failure handling on the target.
        return false;
      }

      @Override
      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        // False leaves setting the drawable on the view to Glide.
        return false;
      }
    });
  }
  public void bindImage(ImageView imageView, String url, com.bumptech.glide.request.RequestListener<Drawable> listener) {
    // Empty or null URLs are ignored, leaving whatever the view already shows.
    if (isAlive() && !TextUtils.isEmpty(url)) {
      com.bumptech.glide.custom.svg.GlideApp.with(this)
          .load(url)
          .listener(listener)
          .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
              .withCrossFade())

          .into(imageView);
    }
  }

  /**
   * Same thumbnail fallback as the two-argument version, but with a placeholder shown while
   * loading; the retry goes through the two-argument overload, so it has no placeholder.
   */
  public void bindImage(ImageView imageView, final String url, final int placeholderResId) {
    bindImage(imageView, url, new com.bumptech.glide.request.RequestListener<Drawable>() {
      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // fall back to the original image when the thumbnail is not found
        if (url.contains("/thumbnail/")) {
          if (mHandler != null) {
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                bindImage(imageView, url.replace("/thumbnail/", "/original/"));
              }
            });
          }
        }
        return false;
      }

      @Override
      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        return false;
      }
    }, placeholderResId);
  }

  public void bindImage(ImageView imageView, String url, com.bumptech.glide.request.RequestListener<Drawable> listener, int placeholderResId) {
    if (isAlive() && !TextUtils.isEmpty(url)) {
      // Uses the plain Glide entry point rather than GlideApp, with the placeholder applied
      // through RequestOptions.
      com.bumptech.glide.Glide
          .with(this)
          .load(url)
          .listener(listener)
          .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
              .withCrossFade())
          .apply(new RequestOptions().placeholder(placeholderResId))
          .into(imageView);
    }
  }

  /**
   * Bind image rounded corners
   *
   * @param imageView
   * @param url
   */
  public void bindImageRoundedCorners(ImageView imageView, String url) {
    if (isAlive() && !TextUtils.isEmpty(url)) {
      // Corner radius is the quarter horizontal-margin dimension, converted to pixels.
      com.bumptech.glide.custom.svg.GlideApp.with(this)
          .load(url)
          .apply(new RequestOptions()
              .transform(new RoundedCorners(getResources()
                  .getDimensionPixelSize(R.dimen.activity_horizontal_margin_quarter))))
          .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
              .withCrossFade())
          .into(imageView);
    }
  }

  /**
   * Bind image rounded corners
   *
   * @param resourceId
   * @param imageView
   */
  public void bindRoundedFeatureImageView(int resourceId, ImageView imageView) {
    if (isAlive()) {
      // Same as bindImageRoundedCorners but for a resource id and with the larger half-margin
      // radius.
      com.bumptech.glide.custom.svg.GlideApp.with(this)
          .load(Integer.valueOf(resourceId))
          .apply(new RequestOptions()
              .transform(new RoundedCorners(getResources()
                  .getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))
          .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
              .withCrossFade())
          .into(imageView);
    }
  }

  /**
   * Bind the profile image in the profile image view.
   *
   * @param pImageView
   * @param userNameAlert
   * @param imageUrl
   */
  public void bindProfileImage(ImageView pImageView, String userNameAlert, String imageUrl) {

    if (isAlive()) {
      // Initials stay empty unless the name has at least two characters: "Sam" gives "S",
      // upper-cased by the builder, while "S" gives an empty string.
      String initials = "";
      if (!TextUtils.isEmpty(userNameAlert) && userNameAlert.length() > 1) {
        initials = userNameAlert.substring(0, 1);
      }
      // A 60x60 round letter tile in the theme colour, shown at once and reused as the error image
      // if the URL fails.
      TextDrawable drawable = TextDrawable.builder()
          .beginConfig()
          .width(60)
          .height(60)
          .toUpperCase()
          .endConfig()
          .buildRound(initials, getResources().getColor(R.color.brinoto_theme_color));

      // Set before any network load so the view never sits blank while Glide fetches.
      pImageView.setImageDrawable(drawable);
      if (!TextUtils.isEmpty(imageUrl)) {
        // DiskCacheStrategy.ALL caches both source and transformed circle images, and LOW priority
        // lets other requests go first.
        RequestOptions options = (RequestOptions) new RequestOptions()
            .transform(new CircleTransform(AppBaseActivity.this))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(drawable);

        com.bumptech.glide.custom.svg.GlideApp.with(this)
            .load(imageUrl)
            .priority(Priority.LOW)
            .apply(options.placeholder(R.drawable.ic_profile))
            .into(pImageView);
      } else {
        pImageView.setImageDrawable(drawable);
      }
    }
  }

  /**
   * Bind the profile image in the profile image view, with an optional cache signature.
   *
   * @param pImageView
   * @param userNameAlert
   * @param imageUrl
   * @param signature
   * @param listener
   */
  public void bindProfileImage(ImageView pImageView, String userNameAlert, String imageUrl, StringSignature signature, com.bumptech.glide.request.RequestListener<Drawable> listener) {

    // Differs from the three-argument version in its tile colour, the caller's listener and the
    // optional signature.
    if (isAlive()) {
      String initials = "";
      if (!TextUtils.isEmpty(userNameAlert) && userNameAlert.length() > 1) {
        initials = userNameAlert.substring(0, 1);
      }
      TextDrawable drawable = TextDrawable.builder()
          .beginConfig()
          .width(60)
          .height(60)
          .toUpperCase()
          .endConfig()
          .buildRound(initials, getResources().getColor(R.color.content_background));

      pImageView.setImageDrawable(drawable);
      if (!TextUtils.isEmpty(imageUrl)) {
        // A signature becomes part of Glide's cache key, so changing it forces a fresh fetch of
        // the same URL; null uses the plain cache key.
        if (signature != null) {
          RequestOptions options = (RequestOptions) new RequestOptions()
              .transform(new CircleTransform(AppBaseActivity.this))
              .signature(signature)
              .diskCacheStrategy(DiskCacheStrategy.ALL)
              .error(drawable);

          com.bumptech.glide.custom.svg.GlideApp.with(this)
              .load(imageUrl)
              .listener(listener)
              .priority(Priority.LOW)
              .apply(options.placeholder(R.drawable.ic_profile))
              .into(pImageView);
        } else {
          RequestOptions options = (RequestOptions) new RequestOptions()
              .transform(new CircleTransform(AppBaseActivity.this))
              .diskCacheStrategy(DiskCacheStrategy.ALL)
              .error(drawable);

          com.bumptech.glide.custom.svg.GlideApp.with(this)
              .load(imageUrl)
              .listener(listener)
              .priority(Priority.LOW)
              .apply(options.placeholder(R.drawable.ic_profile))
              .into(pImageView);
        }
      } else {
        pImageView.setImageDrawable(drawable);
      }
    }
  }


  public void dispatchPickImageIntent(Interfaces.OnImageSelectedListener listener) {
    // Stored so onActivityResult can route the result to this listener under request code 1001.
    mOnImageSelectedListener = listener;
    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
    photoPickerIntent.setType("image/*");
    startActivityForResult(photoPickerIntent, 1001);
  }

  public void dispatchSearchIntent(Interfaces.OnImageSelectedListener listener) {

  }

  public void dispatchPatternIntent(Interfaces.OnImageSelectedListener listener, String location) {

  }

  public void dispatchPickAudioIntent(Interfaces.OnImageSelectedListener listener) {
    // Results for this chooser arrive under request code 1015.
    mOnImageSelectedListener = listener;
    Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
    photoPickerIntent.setType("audio/*");
    startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Audio"), 1015);
  }

  /**
   * Starts the camera writing into a new file under the public Pictures/LivePhoto folder, named by
   * the yyyyMMdd_HHmmss time stamp.
   */
  public void dispatchTakePictureIntent(Interfaces.OnImageSelectedListener listener) {
    mOnImageSelectedListener = listener;
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    File imagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LivePhoto");
    // Creates the folder if it is missing; the return value is not checked.
    imagesFolder.mkdirs();

    File imageFile = new File(imagesFolder, "" + timeStamp + ".png");
    // A FileProvider content URI is passed instead of a file path, with read and write grants so
    // the camera app can write to it.
    Uri uri = FileProvider.getUriForFile(this, BaseApplication.getInstance().getFileProviderPath(), imageFile);
    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    // On KitKat and older the intent flags do not carry the grant, so each activity that can
    // handle the intent gets an explicit URI grant.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
      for (ResolveInfo resolveInfo : resInfoList) {
        String packageName = resolveInfo.activityInfo.packageName;
        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      }
    }
    // Saved so the 1002 result branch can read back the output URI, since the camera returns it
    // through the file, not the result intent.
    GalleryManager.getInstance().setCurrentPhotoPath(uri);
    startActivityForResult(takePictureIntent, 1002);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Picked image: a cancelled pick still reports, with a null uri and type.
    if (requestCode == 1001) {
      Uri uri = null;
      String type = null;
      if (resultCode == RESULT_OK) {
        uri = data.getData();
        type = data.getType();

      }

      if (mOnImageSelectedListener != null) {
        mOnImageSelectedListener.onImageSelected(uri, type);
      } else {
        // Without a listener the subclass hook onImageLoaded receives the result.
        onImageLoaded(uri, type);
      }
    } else if (requestCode == 1016) {
      Uri uri = null;
      String type = null;
      if (resultCode == RESULT_OK) {
        uri = data.getData();
        type = data.getType();

      }

      if (mOnImageSelectedListener != null) {
        mOnImageSelectedListener.onAudioSelected(uri, type);
      }
    } else if (requestCode == 1002) {
      Uri uri = null;
      if (resultCode == RESULT_OK) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
          if (data != null && data.getExtras() != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            uri = Utils.getImageUri(this, bitmap);

          }
        } else {
          uri = GalleryManager.getInstance().getCurrentPhotoPath();
        }
      }

      if (mOnImageSelectedListener != null) {
        // The type is the fixed "image/jpeg" whatever the captured file is.
        mOnImageSelectedListener.onImageSelected(uri, "image/jpeg");
      } else {
        onImageLoaded(uri, "image/jpeg");
      }
    }
  }

  /**
   * Receives pick and camera results when no listener is set; empty here, so subclasses override
   * it to act on them.
   */
  public void onImageLoaded(Uri imageUri, String type) {

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      // Camera: the permission is checked again instead of reading grantResults; granted posts a
      // true event, denied shows the settings alert and posts nothing.
      case 101:
        if (androidx.core.content.PermissionChecker.checkSelfPermission(AppBaseActivity.this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
          BrinotoEventBus.getDefault().post(new Events.CameraPermissionEvent(true));
        } else {
          alert(getString(R.string.camera_permission_access));
        }
        break;
      // Storage: posts a true or false event so listeners learn either outcome, and on denial also
      // shows the settings alert.
      case 102:
        if (androidx.core.content.PermissionChecker.checkSelfPermission(AppBaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
          BrinotoEventBus.getDefault().post(new Events.StoragePermissionEvent(true));
        } else {
          BrinotoEventBus.getDefault().post(new Events.StoragePermissionEvent(false));
          alert(getString(R.string.photo_editor_storage_access));
        }
        break;
      default:
        // Other request codes go to the framework's handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }


  /**
   * True only when the permission is currently granted to this app.
   */
  public boolean isPermissionCheck(String permission) {

    if (androidx.core.content.PermissionChecker.checkSelfPermission(AppBaseActivity.this,
        permission)
        != PackageManager.PERMISSION_GRANTED) {
      return false;
    }
    return true;

  }

  /**
   * Already granted posts the event at once; otherwise the prompt uses request code 101 and the
   * event comes from onRequestPermissionsResult, so callers listen on the bus in both cases.
   */
  public void requestCameraPermission() {

    if (isPermissionCheck(Manifest.permission.CAMERA)) {
      BrinotoEventBus.getDefault().post(new Events.CameraPermissionEvent(true));
    } else {
      androidx.core.app.ActivityCompat.requestPermissions(AppBaseActivity.this,
          new String[]{Manifest.permission.CAMERA},
          101);

    }
  }

  /**
   * Same pattern as requestCameraPermission, with request code 102 and the storage event.
   */
  public void requestStoragePermission() {

    if (isPermissionCheck(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

      BrinotoEventBus.getDefault().post(new Events.StoragePermissionEvent(true));

    } else {

      androidx.core.app.ActivityCompat.requestPermissions(AppBaseActivity.this,
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
          102);
    }
  }

  /**
   * Opens url in a Custom Tab of the installed browser, or, without one, in the app's web page
   * under title.
   */
  public void openChromeTab(String url, String title) {
    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
    intentBuilder.setShowTitle(true);
    intentBuilder.setToolbarColor(ContextCompat.getColor(this, android.R.color.black));
    CustomTabsIntent customTabsIntent = intentBuilder.build();
    // The prefetch runs on a new launcher instance, while the launch itself is static;
    // DeepLinkFallback receives the title for the no-browser case.
    final CustomTabLauncher customTabLauncher = new CustomTabLauncher();
    customTabLauncher.prefetch(this, url);
    CustomTabLauncher.launchCustomTab(this, customTabsIntent, Uri.parse(url), new DeepLinkFallback(title));
  }

  public void onBackPressTaskCompleted() {
    // Calls AppCompatActivity's back handling directly, so any onBackPressed override in a
    // subclass is bypassed.
    super.onBackPressed();
  }

  public boolean isAlive() {
    return Utils.isAlive(this);
  }

  /**
   * Alias for hideBrinotoProgress.
   */
  public void hideDialog() {
    hideBrinotoProgress();
  }

  public void hideBrinotoProgress() {

    if (isAlive()) {
      // Posted to mHandler like showBrinotoProgress, so a hide requested after a show runs after
      // that show's dialog exists.
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          if (mCustomDialogView != null) {
            if (mCustomDialogView.isShowing()) {
              mCustomDialogView.dismiss();
            }
          }
        }
      });
    }
  }

  protected void launchProPage(boolean dirty) {

  }

  public void showMessageSnackbar(String message) {
    if (coordinatorLayout != null) {
      // -1 is Snackbar.LENGTH_SHORT.
      Utils.showMultilineSnackBar(Snackbar.make(coordinatorLayout, message, -1));
    }
  }

  public void showNetworkErrorAlert() {
    showOkayAlert(getResources().getString(R.string.NETWORK_ERROR_MESSAGE));
  }

  public void notifyOnResume() {

  }

  public void showOkayAlert(int resourceId) {

    // Resolves the string on the UI thread, then uses the String overload, so this can be called
    // from a background thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showOkayAlert(getResources().getString(resourceId));
      }
    });

  }

  public void showOkayAlert(String message) {

    // Empty messages and activities that isAlive reports as gone show nothing.
    if (TextUtils.isEmpty(message) || !isAlive()) {
      return;
    }

    // Dismisses any okay alert still on screen so only the newest one shows.
    if (dialog != null) {
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(AppBaseActivity.this, R.style.CustomDialogTheme);
    builder.setMessage(message);
    // The OK button only closes the dialog.
    builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    dialog = builder.create();
    dialog.show();
  }

  public void showBrinotoProgress(boolean isProgress, boolean isCancellable, String message) {

    if (isAlive()) {
      // Built on the main thread via mHandler; any earlier dialog is dismissed first so only one
      // progress dialog is tracked.
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            if (mCustomDialogView != null) {
              if (mCustomDialogView.isShowing()) {

                mCustomDialogView.dismiss();
              }
            }

            // isProgress picks the progress-bar layout; false picks the generic layout.
            if (isProgress) {
              mCustomDialogView = new DialogView(AppBaseActivity.this, message, R.layout.base_brinoto_progressbar);
            } else {
              mCustomDialogView = new DialogView(AppBaseActivity.this, message, R.layout.base_brinoto_progress_generic);
            }

            mCustomDialogView.setCancelable(isCancellable);
            mCustomDialogView.show();
          } catch (Exception e) {


          }
        }
      });
    }
  }

  public void updateProgress(int progress) {
    // Updates only views that exist in the shown dialog's layout; for 42 the bar is set to 42 and
    // the text to "42%", and nothing happens if no dialog is showing.
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mCustomDialogView != null) {
          if (mCustomDialogView.isShowing()) {
            ProgressBar progressIndicator = (ProgressBar)
                mCustomDialogView.findViewById(R.id.percentProgress);
            TextView progressValue = (TextView) mCustomDialogView.findViewById(R.id.tvProgress);
            if (progressIndicator != null) {
              progressIndicator.setProgress(progress);
            }
            if (progressValue != null)
              progressValue.setText(String.valueOf(progress) + "%");
          }
        }

      }
    });
  }

  public void showDialog(boolean isCancellable) {

    // Generic dialog with the default "processing" message.
    showBrinotoProgress(false, isCancellable, getString(R.string.string_processing));
  }

  public void showDialog(Boolean show, String message) {
    // The show argument is passed as isCancellable, not as a show or hide switch.
    showBrinotoProgress(false, show, message);
  }

  public void showBrinotoProgress(boolean isCancellable) {

    // Progress-bar layout with an empty message, meant for use with updateProgress.
    showBrinotoProgress(true, isCancellable, "");
  }

}
