/*
 * Base image target that holds a view weakly and answers size, identity and scale-type questions
 * for the loader. Subclasses decide how a bitmap or drawable is put into the view. Setting an
 * image succeeds only on the main thread and only while the view is alive.
 */
package com.nostra13.universalimageloader.core.k;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import lib.image.loader.util.LoaderLog;

/**
 * Holds the view weakly so this wrapper does not keep it alive. Once the view is collected, the
 * setters return false and isCollected() returns true.
 */
public abstract class d_2
  implements com.nostra13.universalimageloader.core.imageaware.ImageAware
{
  protected Reference<View> a;
  /**
   * When true, the view's measured size is consulted before the layout-param size.
   */
  protected boolean b;
  
  public d_2(View paramView)
  {
    this(paramView, true);
  }
  
  public d_2(View paramView, boolean paramBoolean)
  {
    // A null view is rejected at construction, so any later null from the reference means the view
    // was collected.
    if (paramView == null) {
      throw new IllegalArgumentException("view must not be null");
    }
    this.a = new WeakReference<>(paramView);
    this.b = paramBoolean;
  }
  
  public View getWrappedView()
  {
    return (View)this.a.get();
  }
  
  /**
   * Example: with b true and params height 200 but the view not yet laid out (getHeight 0), this
   * returns 200. With WRAP_CONTENT it skips the measured size and returns -2. A collected view
   * returns 0.
   */
  public int getHeight()
  {
    View localView = (View)this.a.get();
    int i = 0;
    if (localView != null)
    {
      ViewGroup.LayoutParams localLayoutParams = localView.getLayoutParams();
      // -2 is WRAP_CONTENT: the measured size is only trusted for other layout sizes
      if ((this.b) && (localLayoutParams != null) && (localLayoutParams.height != -2)) {
        i = localView.getHeight();
      }
      if ((i <= 0) && (localLayoutParams != null)) {
        i = localLayoutParams.height;
      }
    }
    return i;
  }
  
  public int getWidth()
  {
    View localView = (View)this.a.get();
    int i = 0;
    if (localView != null)
    {
      ViewGroup.LayoutParams localLayoutParams = localView.getLayoutParams();
      if ((this.b) && (localLayoutParams != null) && (localLayoutParams.width != -2)) {
        i = localView.getWidth();
      }
      if ((i <= 0) && (localLayoutParams != null)) {
        i = localLayoutParams.width;
      }
    }
    return i;
  }
  
  public boolean isCollected()
  {
    return this.a.get() == null;
  }
  
  public boolean setImageBitmap(Bitmap paramBitmap)
  {
    // Off the main thread this only logs and returns false without touching the view; on it, false
    // means the view was collected.
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      View localView = (View)this.a.get();
      if (localView != null)
      {
        setImageBitmapInto(paramBitmap, localView);
        return true;
      }
    }
    else
    {
      LoaderLog.warn("Can't set a bitmap into view. You should call ImageLoader on UI thread for it.");
    }
    return false;
  }
  
  public boolean setImageDrawable(Drawable paramDrawable)
  {
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      View localView = (View)this.a.get();
      if (localView != null)
      {
        setImageDrawableInto(paramDrawable, localView);
        return true;
      }
    }
    else
    {
      LoaderLog.warn("Can't set a drawable into view. You should call ImageLoader on UI thread for it.");
    }
    return false;
  }
  
  /**
   * Wrappers of the same live view share its hash code as id; after collection the wrapper's own
   * identity hash is used.
   */
  public int getId()
  {
    View localView = (View)this.a.get();
    if (localView == null) {
      return super.hashCode();
    }
    return localView.hashCode();
  }
  
  public ViewScaleType getScaleType()
  {
    return ViewScaleType.CROP;
  }
  
  protected abstract void setImageBitmapInto(Bitmap paramBitmap, View paramView);
  
  protected abstract void setImageDrawableInto(Drawable paramDrawable, View paramView);
}
