/*
 * Shows a swipeable carousel of tutorial pages, each with a preview image, a muted looping video
 * clip, a title, a description and a button that opens the matching online tutorial. The nested
 * adapter builds a fixed array of items and inflates pages on demand, saving each page's root view
 * in its item. The activity reads that view back to find the page's video view when the page is
 * selected. At most one clip is kept as the playing one: each selection stops the previous
 * ScalableVideoView before preparing the next. The lifecycle callbacks pause and resume whichever
 * clip is current.
 */
package com.brinoto.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brinoto.R;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.fragments.AppBaseFragment;
import com.brinoto.scalablevideo.ScalableVideoView;
import com.brinoto.util.FontUtils;
import com.brinoto.util.Utils;
import com.brinoto.youtube.YoutubeActivity;

import java.io.IOException;

public class VideoPlayerActivity extends AppBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Video view of the page that most recently started playback; null until the first
     * startAnimation call and replaced on every page selection.
     */
    private ScalableVideoView scalableVideoView;
    private ViewPager mViewPager = null;
    private ViewPagerAdapter mViewPagerAdapter = null;
    private TextView tvActionBarTitle;
    /**
     * Index of the page to open first, read from the "param" intent extra and defaulting to 0.
     */
    private int param = 0;
    private Bitmap mBitmap;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_view);
        mViewPager = findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(this);
        mViewPagerAdapter = new ViewPagerAdapter(this, this);
        mViewPager.setAdapter(mViewPagerAdapter);
        param = getIntent().getIntExtra("param", 0);
        mBitmap = BrinoToApplication.getInstance().getCurrentBitmap();
        blurBackground();
        mViewPager.setClipToPadding(false);
        // Padding of twice the margin on each side, with clipping to padding turned off, lets
        // neighbouring pages show at the edges: for 25dp the padding is 50dp per side and the gap
        // between pages is 25dp.
        int margin = Utils.dpToPx(25);
        mViewPager.setPadding(2 * margin, 0, 2 * margin, 0);
        mViewPager.setPageMargin(margin);
        tvActionBarTitle = findViewById(R.id.title);
        FontUtils.setFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvActionBarTitle);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        // Delayed so the pager has time to instantiate its pages; getView returns null for a page
        // until instantiateItem has stored its view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // setCurrentItem(0) on a pager already at page 0 fires no onPageSelected, so page
                // 0 is started directly. Any other index is reached by switching pages, and
                // onPageSelected then starts its clip.
                if (param == 0) {
                    startAnimation(mViewPagerAdapter.getView(param), mViewPagerAdapter.getRawData(param), param);
                } else {
                    mViewPager.setCurrentItem(param);
                }
            }
        }, 200);
    }

    @Override
    public void changeFragment(AppBaseFragment basefragment) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mViewPagerAdapter.setCurrent(position);
        // Starts the clip of the newly selected page, stopping the one that was playing.
        startAnimation(mViewPagerAdapter.getView(position), mViewPagerAdapter.getRawData(position), position);
    }

    /**
     * Playback is prepared asynchronously and only configured and started in the prepared
     * callback. Any exception is caught and printed, so a failing clip leaves the page without a
     * playing video rather than crashing the carousel.
     */
    private void startAnimation(View view, int rawVideo, final int position) {
        // The old clip must be stopped before the field is reassigned below, or it would keep
        // playing with no reference left to stop it.
        if (scalableVideoView != null) {
            try {
                scalableVideoView.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The page view comes from the adapter and may be null if the page was never
            // instantiated; the resulting exception is caught below.
            scalableVideoView = view.findViewById(R.id.bgVideoView);
            scalableVideoView.prepareAsync(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {

                        // Playback speed needs API 23 or later. Only pages after index 4 run at a
                        // third of normal speed: indexes 5 to 7 when eight items exist, only index
                        // 5 when six exist.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && position > 4) {
                            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(0.33f));
                        }
                        scalableVideoView.setLooping(true);
                        // Both channels set to zero, so the clips always play muted.
                        mp.setVolume(0f, 0f);
                        scalableVideoView.start();
                        // The video view is shown only once playback has actually started.
                        scalableVideoView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each page's tutorial button shares this listener, and the video is chosen by the pager's
        // current item. With internet access it opens YoutubeActivity when the YouTube app is
        // installed, otherwise a watch URL through openChromeTab. Without access it shows a
        // network error alert.
        if (id == R.id.txtWatchTutorial) {
            if (Utils.hasInternetAccess()) {
                int position = mViewPager.getCurrentItem();
                if (Utils.isYoutubeInstalled(this)) {
                    Intent intent = new Intent(this, YoutubeActivity.class);
                    intent.putExtra("video_url_key", mViewPagerAdapter.getVideoId(position));
                    startActivity(intent);
                } else
                    openChromeTab("http://www.youtube.com/watch?v="+mViewPagerAdapter.getVideoId(position),getResources().getString(R.string.tutorials));
            } else {
                showNetworkErrorAlert();
            }
        } else if (id == R.id.btnCancel) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes only the current clip; pages that were stopped earlier stay stopped.
        if (scalableVideoView != null)
            scalableVideoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scalableVideoView != null)
            scalableVideoView.resume();
    }

    private void blurBackground() {
    }

    /**
     * Supplies the tutorial pages and remembers each inflated page view so the activity can reach
     * its video view by position.
     */
    public static class ViewPagerAdapter extends PagerAdapter {
        /**
         * title and desc hold string resource ids, rawVideoId a raw video resource, drawableId the
         * preview image and videoId the online tutorial id. view is filled in once the page has
         * been instantiated.
         */
        public static class Item {
            int rawVideoId;
            int drawableId;
            int title;
            View view;
            int desc;
            String videoId;

            public Item(int rawVideoId, int drawableId, int title, int desc, String videoId) {
                super();
                this.rawVideoId = rawVideoId;
                this.drawableId = drawableId;
                this.title = title;
                this.desc = desc;
                this.videoId = videoId;
            }
        }

        private LayoutInflater inflater;
        private View.OnClickListener onClickListener;
        private Context mContext;
        private int mCurrent = 0;
        private Item arrView[];

        public ViewPagerAdapter(Context context, View.OnClickListener onClickListener) {
            mContext = context;
            this.onClickListener = onClickListener;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The last two items are added only when overlays are supported, giving eight pages
            // instead of six.
            if (Utils.isOverlaySupported()) {
                arrView = new Item[8];
            } else {
                arrView = new Item[6];
            }
            arrView[0] = new Item(R.raw.info1, R.drawable.info1, R.string.string_motion, R.string.info_motion, "_52eCGwjZn4");
            arrView[1] = new Item(R.raw.info2, R.drawable.info2, R.string.string_pin, R.string.info_pin, "uuoGdVUD8Zk");
            arrView[2] = new Item(R.raw.info3, R.drawable.info3, R.string.mask, R.string.info_mask, "UnbGseqZfZM");
            arrView[3] = new Item(R.raw.info5, R.drawable.info5, R.string.string_geometry, R.string.info_geometry, "lFlP3-TCR6A");
            arrView[4] = new Item(R.raw.info4, R.drawable.info4, R.string.speed, R.string.info_speed, "Y3OV37ogAOs");
            arrView[5] = new Item(R.raw.elements_info, R.drawable.info_elements, R.string.string_apng_overlay, R.string.info_elements, "tbUEZakvUfc");
            if (Utils.isOverlaySupported()) {
                arrView[6] = new Item(R.raw.info6, R.drawable.info6, R.string.string_blend_overlay, R.string.info_overlay, "L3rPnXuDs1Q");
                arrView[7] = new Item(R.raw.info7, R.drawable.info7, R.string.string_fx, R.string.info_camera_fx, "y6BG3ioa5a8");
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return arrView.length;
        }

        public int getRawData(int position) {
            return arrView[position].rawVideoId;
        }

        public String getVideoId(int position) {
            return arrView[position].videoId;
        }

        public View getView(int position) {
            return arrView[position].view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.info_carousel_view_item, container, false);
            final ImageView imageView = view.findViewById(R.id.imageView);
            final ScalableVideoView scalableVideoView = view.findViewById(R.id.bgVideoView);
            // The activity passed in as listener handles the tutorial button on every page.
            view.findViewById(R.id.txtWatchTutorial).setOnClickListener(onClickListener);
            try {
                // Posted so the image view has been measured before its size is read. The box is
                // fitted to a height-to-width ratio of 1.33. For 800 high and 500 wide, 800/1.33
                // gives 601, which is over 500, so the width stays 500 and the height becomes 665.
                // For 800 high and 700 wide, 601 is within 700, so the width becomes 601 and the
                // height stays 800.
                imageView.post(new Runnable() {
                    public void run() {
                        int height = imageView.getHeight();
                        int width = imageView.getWidth();
                        float ratio = 1.33f;
                        int newHeight = (int) (height / ratio);
                        if (newHeight > width) {
                            newHeight = (int) (width * ratio);
                        } else {
                            width = newHeight;
                            newHeight = height;
                        }
                        ViewGroup.LayoutParams layoutParams = scalableVideoView.getLayoutParams();
                        layoutParams.height=newHeight;
                        layoutParams.width=width;
                        scalableVideoView.setLayoutParams(layoutParams);
                        // The same layout params object is applied to both views, so image and
                        // video always share one size.
                        imageView.setLayoutParams(layoutParams);
                    }
                });

                imageView.setImageResource(arrView[position].drawableId);
                scalableVideoView.setRawData(arrView[position].rawVideoId);
            } catch (IOException e) {
                e.printStackTrace();
            }
            TextView txtTitle = view.findViewById(R.id.txtTitle), txtDesc = view.findViewById(R.id.txtDesc);
            txtTitle.setText(mContext.getResources().getString(arrView[position].title));
            txtDesc.setText(mContext.getResources().getString(arrView[position].desc));
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, txtTitle);
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, txtDesc);
            container.addView(view);
            // Stored for getView; this is how startAnimation finds the page's video view.
            arrView[position].view = view;
            return view;
        }

        public void setCurrent(int position) {
            mCurrent = position;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page whenever the data set is
            // reported as changed.
            return POSITION_NONE;
        }
    }
}
