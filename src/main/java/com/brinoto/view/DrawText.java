/*
 * Draws a row of labels spread evenly across the view's width, centred vertically, as tick marks
 * for a resolution or GIF-quality scale. setMax or setGifArray must fill the label array before
 * the first draw. onSizeChanged creates the paint once the size is nonzero, and onDraw skips until
 * then. For non-premium users, labels after thresholdIndex switch to the locked colour.
 */
package com.brinoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.brinoto.R;
import com.brinoto.login.LoginManager;

public class DrawText extends View {

  private Paint mPaint;
  private int width, height;
  private String[] array;
  /**
   * Last index still drawn white for non-premium users; setGifArray lowers it to 1.
   */
  int thresholdIndex = 2;


  public DrawText(Context context) {
    super(context);
  }

  private void init() {
    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
        getResources().getDisplayMetrics());
    mPaint.setTextSize(textSize);
    mPaint.setColor(getResources().getColor(R.color.white));
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (mPaint == null) return;
    // n counts gaps between labels: six labels give n = 5, so label i sits at i/5 of the width.
    int n = array.length - 1;
    int margin = 0;
    mPaint.setColor(getResources().getColor(R.color.white));
    for (int i = 0; i <= n; ++i) {
      float x = (float) i / n * width;
      String s = array[i];
      float x2 = 0;
      // The first label starts at x = 0, the last ends at the right edge, and the others are
      // centred on their tick. Example: width 500, n = 5, label 2 with text width 40 is drawn from
      // 200 - 20 = 180.
      if (i > 0) {
        x2 = mPaint.measureText(s);
        if (i != n)
          x2 /= 2f;
      }
      x2 = x - x2;

      margin = i;
      // The colour is only reset to white at the top of onDraw, so every label after the threshold
      // stays locked-coloured.
      if (margin > thresholdIndex && !LoginManager.getInstance().isPremium()) {
        mPaint.setColor(getResources().getColor(R.color.locked_seekbar_color));
      }
      // The y argument is the text baseline, placed at half the height.
      canvas.drawText(s, x2, height / 2f, mPaint);
    }
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    height = h;
    width = w;
    if (w > 0 && h > 0) {
      init();
    }
  }

  /**
   * max is the index of the last label (1 on devices that decode below 1080p, where the export
   * dialog passes its locked index). Values outside 1–5 leave array unchanged.
   */
  public void setMax(int max) {
    if (max == 5) {
      array = new String[] {
          "360p", "480p", "720p", "1080p", "2K", "4K"
      };
    } else if (max == 4) {
      array = new String[] {
          "360p", "480p", "720p", "1080p", "2K"
      };
    } else if (max == 3) {
      array = new String[] {
          "360p", "480p", "720p", "1080p"
      };
    } else if (max == 2) {
      array = new String[] {
          "360p", "480p", "720p"
      };
    } else if (max == 1) {
      array = new String[] {
          "360p", "480p"
      };
    }
  }

  public void setGifArray(Context context) {
    array = new String[] {
        context.getResources().getString(R.string.gif_standard),
        context.getResources().getString(R.string.gif_medium),
        context.getResources().getString(R.string.gif_high)
    };
    // Three GIF labels: indices 0 and 1 stay white and index 2 is locked for non-premium users.
    thresholdIndex = 1;
  }
}
