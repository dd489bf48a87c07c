/*
 * Static helpers that show and hide views with short animations. makeVisibleView and
 * makeInVisibleView use XML animations from R.anim. showView and hideView slide a view vertically
 * by its height. showViewBottomToTop and hideViewBottomToTop animate a view's height between 0 and
 * the action bar height. The slider methods combine these: showing a fragment's bottom slider
 * collapses its top toolbar and grows its dummy view, and hiding does the reverse. Most helpers
 * check the current visibility first, so a repeated call does nothing.
 */
package com.brinoto.anim;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.brinoto.R;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.fragments.BaseFragment;

public class CustomAnim {

    /**
     * Used by the slide animations and translateY. The height animations set 200 ms separately.
     */
    private static final int defaultAnimDuration = 200;

    public static void makeVisibleView(final Context cx, final View view) {
        // Only a GONE view is animated in, so an INVISIBLE view is left untouched.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(cx, R.anim.custom_visible_animation);
            view.startAnimation(animation);
        }
    }

    public static void makeInVisibleView(final Context cx, final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            // Visibility becomes GONE right after the animation starts, not when it ends.
            Animation animation = AnimationUtils.loadAnimation(cx, R.anim.custom_gone_animation);
            view.startAnimation(animation);
            view.setVisibility(View.GONE);

        }
    }


    public static void hideView(View view) {
        // A fallback slide distance of 50 px for views that have no measured height. showView uses
        // 80.
        hideView(view, 50);
    }

    public static void showView(View view) {
        showView(view, 80);
    }

    public static void hideSliderView(BaseFragment fragment) {
        // Acts when the slider is VISIBLE or INVISIBLE. It slides the slider down, grows the top
        // toolbar back to action bar height, and collapses the dummy view to 0.
        if (fragment.getBottomToolbarSlider().getVisibility() != View.GONE) {
            hideView(fragment.getBottomToolbarSlider());
            showViewBottomToTop(fragment.getTopToolbar());
            hideViewBottomToTop(fragment.getDummyView());
        }
    }

    public static void hideSliderView2(BaseFragment fragment) {
        if (fragment.getBottomToolbarSlider2().getVisibility() != View.GONE) {
            hideView(fragment.getBottomToolbarSlider2());
            showViewBottomToTop(fragment.getTopToolbar());
            hideViewBottomToTop(fragment.getDummyView());
        }
    }

    public static void hideSlider(BaseFragment fragment) {
        // Unlike hideSliderView, this leaves the top toolbar and dummy view as they are.
        if (fragment.getBottomToolbarSlider().getVisibility() != View.GONE) {
            hideView(fragment.getBottomToolbarSlider());
        }
    }

    public static void hideSlider2(BaseFragment fragment) {
        if (fragment.getBottomToolbarSlider2().getVisibility() != View.GONE) {
            hideView(fragment.getBottomToolbarSlider2());
        }
    }

    public static void showSliderView(BaseFragment fragment) {
        // The mirror of hideSliderView: the slider slides up, the toolbar collapses to 0 and the
        // dummy view grows to action bar height.
        if (fragment.getBottomToolbarSlider().getVisibility() != View.VISIBLE) {
            showView(fragment.getBottomToolbarSlider());
            hideViewBottomToTop(fragment.getTopToolbar());
            showViewBottomToTop(fragment.getDummyView());
        }
    }

    public static void showSliderView2(BaseFragment fragment) {
        if (fragment.getBottomToolbarSlider2().getVisibility() != View.VISIBLE) {
            showView(fragment.getBottomToolbarSlider2());
            hideViewBottomToTop(fragment.getTopToolbar());
            showViewBottomToTop(fragment.getDummyView());
        }
    }

    public static void showSlider(BaseFragment fragment) {
        if (fragment.getBottomToolbarSlider().getVisibility() != View.VISIBLE) {
            showView(fragment.getBottomToolbarSlider());
        }
    }

    public static void showSlider2(BaseFragment fragment) {
        if (fragment.getBottomToolbarSlider2().getVisibility() != View.VISIBLE) {
            showView(fragment.getBottomToolbarSlider2());
        }
    }

    public static void expanView(View view) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            showView(view, 150);
        }
    }

    public static void translateY(View view, int translationY) {
        ObjectAnimator mAnimator =  ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, translationY);
        // The translation is an absolute offset from the layout position. Returning to 0 takes
        // 200/2 = 100 ms, and any other target takes 200 ms.
        mAnimator.setDuration(defaultAnimDuration/(translationY==0?2:1));
        mAnimator.start();
    }

    public static void showViewBottomToTop(final View view)
    {
        // Each frame writes the animated value into the view's LayoutParams height. The view must
        // therefore already have LayoutParams, meaning it has been added to a parent.
        ValueAnimator animator = ValueAnimator.ofInt(0, BrinoToApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.actionbar_height));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(200);
        animator.start();
    }


    public static void hideViewBottomToTop(final View view)
    {
        // The reverse of showViewBottomToTop: the height shrinks from action bar height to 0 over
        // 200 ms.
        ValueAnimator animator = ValueAnimator.ofInt(BrinoToApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.actionbar_height),0 );
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    public static void hideView(View view, int defaultHeight) {
        hideView(view, defaultHeight, null);
    }

    /**
     * Returns early for a VISIBLE view. Otherwise the view is made visible first, then slid up
     * from below to its place.
     */
    public static void showView(final View view, int defaultHeight) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }

        view.setVisibility(View.VISIBLE);
        int height = view.getHeight();
        // A view that has not been laid out reports a height of 0, so the fallback is used. With a
        // fallback of 80, the view starts 80 px lower and ends at offset 0.
        if (height == 0) {
            height = defaultHeight;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, height, Animation.ABSOLUTE, 0);
        translateAnimation.setDuration(defaultAnimDuration);
        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });

        view.startAnimation(translateAnimation);
    }

    public static void hideView(final View view, int defaultHeight, final Animation.AnimationListener listener) {
        // A view that is already GONE returns here, and in that case the listener receives no
        // callbacks.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        int height = view.getHeight();
        if (height == 0) {
            height = defaultHeight;
        }
        // Slides from offset 0 down by the view's height, or by defaultHeight if it has not been
        // measured.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, height);
        translateAnimation.setDuration(defaultAnimDuration);
        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set before the listener's onAnimationEnd runs, so the listener sees the
                // view already hidden.
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });

        view.startAnimation(translateAnimation);
    }


}
