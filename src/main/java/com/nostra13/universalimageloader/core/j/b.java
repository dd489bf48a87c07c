package com.nostra13.universalimageloader.core.j;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

public final class b implements a
{
  /**
   * Shows the bitmap directly with no transition; where it was loaded from is ignored.
   */
  public void a(Bitmap paramBitmap, com.nostra13.universalimageloader.core.k.a paramImageAware, LoadedFrom paramLoadedFrom)
  {
    paramImageAware.a(paramBitmap);
  }
}
