/*
 * Adapts the weak view wrapper to ImageView. It takes the scale type from the view and falls back
 * to its private max width and height, read by reflection, when layout gives no positive size. It
 * sets bitmaps and drawables directly and starts animated drawables.
 */
package com.nostra13.universalimageloader.core.k;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.lang.reflect.Field;

import lib.image.loader.util.LoaderLog;

public class b
  extends d_2
{
  public b(ImageView paramImageView)
  {
    super(paramImageView);
  }
  
  // Reads a private int field of ImageView by reflection; 0 when unset or not readable
  private static int a(Object paramObject, String paramString)
  {
    int i = 0;
    try
    {
      Field localField = ImageView.class.getDeclaredField(paramString);
      localField.setAccessible(true);
      int j = ((Integer)localField.get(paramObject)).intValue();
      // Only values strictly between 0 and Integer.MAX_VALUE are kept, so a missing field, a read
      // error or an unbounded maximum all return 0.
      if ((j > 0) && (j < Integer.MAX_VALUE)) {
        i = j;
      }
    }
    catch (Exception localException)
    {
      LoaderLog.error(localException);
    }
    return i;
  }
  
  public ViewScaleType getScaleType()
  {
    ImageView localImageView = (ImageView)this.a.get();
    if (localImageView != null) {
      return ViewScaleType.fromImageView(localImageView);
    }
    // A collected view falls back to the base CROP scale type.
    return super.getScaleType();
  }
  
  public int getHeight()
  {
    int j = super.getHeight();
    int i = j;
    // Example: layout height WRAP_CONTENT gives -2 from the base class, so mMaxHeight is used; a
    // collected view keeps the base value.
    if (j <= 0)
    {
      ImageView localImageView = (ImageView)this.a.get();
      i = j;
      if (localImageView != null) {
        i = a(localImageView, "mMaxHeight");
      }
    }
    return i;
  }
  
  public int getWidth()
  {
    int j = super.getWidth();
    int i = j;
    if (j <= 0)
    {
      ImageView localImageView = (ImageView)this.a.get();
      i = j;
      if (localImageView != null) {
        i = a(localImageView, "mMaxWidth");
      }
    }
    return i;
  }
  
  public ImageView getWrappedView()
  {
    return (ImageView)super.getWrappedView();
  }
  
  protected void setImageBitmapInto(Bitmap paramBitmap, View paramView)
  {
    ((ImageView)paramView).setImageBitmap(paramBitmap);
  }
  
  protected void setImageDrawableInto(Drawable paramDrawable, View paramView)
  {
    ((ImageView)paramView).setImageDrawable(paramDrawable);
    if ((paramDrawable instanceof AnimationDrawable)) {
      ((AnimationDrawable)paramDrawable).start();
    }
  }
}
