/*
 * Shows one feature screen: a muted, looping, half-speed video over a still image, with a title, a
 * description, a close button and a tutorial link. onCreate inflates the layout, sets fonts and
 * click handlers, and then calls initView. initView makes the image and video views square once
 * layout has run, and schedules startAnimation 200 ms later. startAnimation stores the video view
 * in the field, and onPause and onResume use that field to pause and resume playback.
 */
package com.brinoto.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.brinoto.R;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.fragments.AppBaseFragment;
import com.brinoto.scalablevideo.ScalableVideoView;
import com.brinoto.util.FontUtils;
import com.brinoto.util.Utils;
import com.brinoto.youtube.YoutubeActivity;

import java.io.IOException;

public class WhatsNewActivity extends AppBaseActivity implements View.OnClickListener{
	private TextView tvActionBarTitle;
	
	private ScalableVideoView scalableVideoView;

	private Bitmap mBitmap;
	/**
	 * The tutorial link uses this id in both of its paths: as the "video_url_key" extra for
	 * YoutubeActivity, or appended to the watch URL for the browser tab.
	 */
	private String videoId="Hzzd6t1t23k";

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new_view);
		mBitmap = BrinoToApplication.getInstance().getCurrentBitmap();
		blurBackground();
		tvActionBarTitle=(TextView)findViewById(R.id.title);
		FontUtils.setFont(this,FontUtils.Fonts.CUSTOM_FONT_REGULAR,tvActionBarTitle);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		initView();
	}
	private void initView()
	{
		final ImageView imageView = (ImageView) findViewById(R.id.imageView);
		// This local variable shadows the field, so the field stays null until startAnimation
		// assigns it. Until then, onPause and onResume skip playback control.
		final ScalableVideoView scalableVideoView = (ScalableVideoView) findViewById(R.id.bgVideoView);
		findViewById(R.id.txtWatchTutorial).setOnClickListener(this);

		try {

			// Posting defers the sizing until after layout, when getWidth returns a real value.
			// Both views share one LayoutParams object sized width by width, so a 1080 px wide
			// image makes both views 1080 x 1080.
			imageView.post(new Runnable() {
				@Override
				public void run() {
					int height = imageView.getHeight();
					int width = imageView.getWidth();
					ViewGroup.LayoutParams layoutParams = scalableVideoView.getLayoutParams();
					layoutParams.height = width;
					layoutParams.width = width;
					scalableVideoView.setLayoutParams(layoutParams);
					imageView.setLayoutParams(layoutParams);
				}
			});
			imageView.setImageResource(R.drawable.onboard5);
			// setRawData can throw IOException. It is caught and printed, and the image resource
			// set above still shows.
			scalableVideoView.setRawData(R.raw.onboard5);
		} catch (IOException e) {
			e.printStackTrace();
		}
		TextView txtTitle, txtDesc;
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtDesc = (TextView) findViewById(R.id.txtDesc);
		txtTitle.setText(getResources().getString(R.string.string_camera_fx));
		txtDesc.setText(getResources().getString(R.string.onboard_desc_overlay));
		FontUtils.setFont(this,FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, txtTitle);
		FontUtils.setFont(this,FontUtils.Fonts.CUSTOM_FONT_REGULAR, txtDesc);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startAnimation();
			}
		}, 200);

	}
	private void startAnimation() {
		// Stops any earlier playback if the field was already assigned, so a repeat call does not
		// leave two players running.
		if (scalableVideoView != null) {
			try {
				scalableVideoView.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		try {

			scalableVideoView = (ScalableVideoView) findViewById(R.id.bgVideoView);
			// Preparation is asynchronous. Looping, speed, volume, start and visibility are all
			// applied in onPrepared, so the view is made visible only once playback has started.
			scalableVideoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
						scalableVideoView.setLooping(true);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// PlaybackParams exist only from Android M, so older devices play the
							// clip at normal speed.
							mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(.5F));
						}
						mp.setVolume(0, 0);
						scalableVideoView.start();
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
	public void onPause() {
		super.onPause();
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
	private void blurBackground()
	{
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btnCancel:
				finish();
				break;
			case R.id.txtWatchTutorial:
				// With no internet access, the network error alert is shown instead. Otherwise the
				// video opens in YoutubeActivity when YouTube is installed, or in a browser tab
				// titled with the tutorials string.
				if(Utils.hasInternetAccess()) {
					if (Utils.isYoutubeInstalled(WhatsNewActivity.this)) {
						Intent i=new Intent(this, YoutubeActivity.class);
						i.putExtra("video_url_key", videoId);
						startActivity(i);

					} else {
						openChromeTab("http://www.youtube.com/watch?v=" + videoId, getResources().getString(R.string.tutorials));

					}
				}
				else
				{
					showNetworkErrorAlert();
				}

				break;

		}
	}
	@Override
	public void changeFragment(AppBaseFragment fragment) {

	}
}
