/*
 * Callbacks for the stages of loading one image: start, completion with the bitmap, failure with a
 * reason, and cancellation. Each receives the image's string key and the target view.
 */
package com.nostra13.universalimageloader.core.l;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public abstract interface a
{
  public abstract void onLoadingCancelled(String paramString, View paramView);
  
  public abstract void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap);
  
  public abstract void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason);
  
  public abstract void onLoadingStarted(String paramString, View paramView);
}
