/*
 * Shows a paged walkthrough whose pages each play a muted, looping background video, with Next and
 * Close buttons and a dot indicator. Only one video is tracked at a time in scalableVideoView:
 * every page selection stops the previous one and prepares the new page's, and pause, resume and
 * view destruction act on that field. How the flow ends depends on the host: inside SearchActivity
 * it asks the activity to load home after a 200 ms delay and ignores back presses, elsewhere it
 * finishes the host activity.
 */
package com.brinoto.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brinoto.R;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.fragments.EditFragment;
import com.brinoto.managers.DeeplinkManager;
import com.brinoto.scalablevideo.ScalableVideoView;
import com.brinoto.util.FontUtils;
import com.brinoto.view.CirclePageIndicator;

public class OnBoardFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mViewPager = null;
    private CirclePageIndicator mPagerIndicator = null;
    private ViewPagerAdapter mViewPagerAdapter = null;
    private TextView txtWatchTutorial;
    private TextView txtNext,txtClose;
    private ScalableVideoView scalableVideoView;

    private void onPolicyAccepted() {
        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (mContext instanceof SearchActivity) {
                    ((SearchActivity) mContext).loadHome();
                }
            }
        }, 200);
    }

    /**
     * Stops the previously tracked video before tracking and preparing the one inside
     * viewPagerItem; failures are printed and swallowed, so a page without a playable video does
     * not interrupt paging.
     */
    private void startAnimation(View viewPagerItem, int resId) {

        try {

            if (scalableVideoView != null) {
                try {
                    scalableVideoView.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final ScalableVideoView videoView = viewPagerItem.findViewById(R.id.bgVideoView);
            scalableVideoView = videoView;

            try {

                scalableVideoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            // Preparation is asynchronous, so by the time it completes the user
                            // may have moved to another page; a video that is no longer tracked is
                            // left unstarted.
                            if (videoView != scalableVideoView) {
                                return;
                            }
                            // Playback speed can only be set from API level 23 (M), where it is
                            // halved; older devices play at normal speed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(0.5f));
                            }
                            videoView.setLooping(true);
                            mp.setVolume(0, 0);
                            videoView.start();
                            videoView.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    @Override
    public String getScreenName() {

        // The screen name tells the two hosts apart: OnBoardScreen inside SearchActivity,
        // WalkThroughScreen elsewhere.
        if (mContext instanceof SearchActivity)
            return "OnBoardScreen";
        else
            return "WalkThroughScreen";
    }

    @Override
    public void onBackPressed() {

        // Inside SearchActivity the back press is swallowed, so the flow can only be left through
        // its buttons.
        if (!(mContext instanceof SearchActivity)) {

            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.txtNext) {
            // Next on the last page ends the flow, elsewhere it moves one page on; with a count of
            // 4, only index 3 ends it.
            if (mViewPager.getCurrentItem() == mViewPagerAdapter.getCount() - 1) {
                if (mContext instanceof SearchActivity) {
                    onPolicyAccepted();
                } else {
                    mContext.finish();

                }
            } else {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        } else if (viewId == R.id.txtClose) {
            if (mContext instanceof SearchActivity) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ((SearchActivity) mContext).loadHome();
                    }
                }, 200);

            } else {
                mContext.finish();

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across calls; on later calls it is detached from its previous
        // parent first, since a view can belong to only one parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.onboard_activity, null);
            mViewPager = (ViewPager) mView.findViewById(R.id.viewPager);
            mPagerIndicator = (CirclePageIndicator) mView.findViewById(R.id.pagerIndicator);
            mViewPagerAdapter = new ViewPagerAdapter(mContext, this);
            mViewPager.setAdapter(mViewPagerAdapter);
            mPagerIndicator.setupWithViewPager(mViewPager);
            mPagerIndicator.addOnPageChangeListener(this);
            txtNext = (TextView) mView.findViewById(R.id.txtNext);
            txtClose = (TextView) mView.findViewById(R.id.txtClose);
            txtWatchTutorial = (TextView) mView.findViewById(R.id.txtWatchTutorial);
            txtWatchTutorial.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_walkthrough_tutorials, 0, 0, 0);
            txtNext.setOnClickListener(this);
            txtClose.setOnClickListener(this);
            txtWatchTutorial.setOnClickListener(this);
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{txtNext, txtClose});
            // The first page's video is started after 200 ms rather than at once, giving the pager
            // time to create page 0's view.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    startAnimation(mViewPagerAdapter.getView(0), mViewPagerAdapter.getRawData(0));
                }
            }, 200);
        } else {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideLeftDrawer();
        }
        return mView;
    }

    @Override
    public void initUiFirstTime() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stopping here keeps the background video from playing on after the view is torn down.
        if (scalableVideoView != null) {
            scalableVideoView.stop();
        }
    }

    @Override
    public void onImageLoaded(final Uri imageUri) {
        // A null uri is ignored; otherwise an EditFragment is opened with the image and the page
        // taken from DeeplinkManager.
        if (imageUri != null) {
            EditFragment editFragment = new EditFragment();
            editFragment.setArguments(EditFragment.getBundle(imageUri, DeeplinkManager.getInstance().getPage()));
            changeFragment(editFragment);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The adapter is told the current page before its video starts; the last page hides Close
        // and relabels Next.
        mViewPagerAdapter.setCurrent(position);

        startAnimation(mViewPagerAdapter.getView(position), mViewPagerAdapter.getRawData(position));

        if (position == mViewPagerAdapter.getCount() - 1) {
            txtClose.setVisibility(View.GONE);
            txtNext.setText(getResources().getString(R.string.string_start));
        } else {
            txtClose.setVisibility(View.VISIBLE);
            txtNext.setText(getResources().getString(R.string.next));
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the tracked video is paused here and resumed below, matching the rule that just one
        // page plays at a time.
        if (scalableVideoView != null) {
            scalableVideoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scalableVideoView != null) {
            scalableVideoView.resume();
        }
    }

    @Override
    public void setActionBar() {

    }
}
