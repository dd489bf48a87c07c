/*
 * Abstract base for a video filter that subclasses draw from texture ids. It stores a speed
 * (default 1) and start and end positions (both -1 until set). It supplies overridable defaults:
 * presentation time 0, blank-video mode on, static mode off, and a no-op surface-texture hook.
 */
package com.brinoto;

import android.graphics.SurfaceTexture;

public abstract class IGlVideoFilter
{
  private long mSpeed = 1L;
  private int startPosition = -1;
  private int endPosition = -1;

  public abstract int count();
  public abstract void draw();
  public int getEndPosition()
  {
    return this.endPosition;
  }
  public long getPresentationTime() {
    return 0L;
  }
  public long getSpeed()
  {
    return this.mSpeed;
  }

  public abstract int getTextureId(int paramInt);

  public int getStartPosition()
  {
    return this.startPosition;
  }
  public abstract boolean isBaseImageMode();

  public boolean isBlankVideoMode()
  {
    return true;
  }
  public abstract void release();
  public void setEndPosition(int paramInt)
  {
    this.endPosition = paramInt;
  }
  public void setSpeed(long paramLong)
  {
    this.mSpeed = paramLong;
  }

  public void setStartPosition(int paramInt)
  {
    this.startPosition = paramInt;
  }

  /**
   * Default ignores the texture; subclasses override this to receive it.
   */
  public void setSurfaceTexture(SurfaceTexture paramSurfaceTexture, int paramInt)
  {
  }
  public abstract void setUpSurface();
  public boolean staticMode()
  {
    return false;
  }
}
