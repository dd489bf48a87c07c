/*
 * Displays a loaded bitmap by setting it straight into the target, with no animation and ignoring
 * where it was loaded from.
 */
package com.nostra13.universalimageloader.core.j;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

public final class b implements com.nostra13.universalimageloader.core.display.BitmapDisplayer
{
  public void display(Bitmap paramBitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware paramImageAware, LoadedFrom paramLoadedFrom)
  {
    paramImageAware.setImageBitmap(paramBitmap);
  }
}
