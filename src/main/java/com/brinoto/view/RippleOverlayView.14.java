package com.brinoto.view;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.anim.CustomAnim;
import com.brinoto.application.GLApplication;
import com.brinoto.enums.TouchMode;
import com.brinoto.feed.Enums;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.models.MotionPoints;
import com.brinoto.models.Post;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.util.ScaleUtils;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.util.ExtendedScaleGestureDetector;
import com.brinoto.util.Utils;
import com.brinoto.util.Vector2D;
import com.brinoto.view.customviews.LockedSeekBar;
import com.brinoto.view.sliderbox.DismissableSliderView;
import app.animation.LottieFrameSource;
import app.media.timing.units.Duration;
import org.opencv.core.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Edit view for overlay layers. It routes touch into zoom, layer rotate/scale, tap-to-select and
 * motion-point editing depending on the current mode.
 */
class RippleOverlayView extends RelativeLayout implements Response.Listener<Object>, Response.ErrorListener, View.OnTouchListener
               ,VideoGPUImageRenderer.OnRecordingConfigureListener
		       , TextureMovieEncoder.FrameEncodedListener
		       , ExportDialog.OnVideoSavedListener
		       ,LockedSeekBar.OnSeekbarChangeListener
		       ,SurfaceTexture.OnFrameAvailableListener
               ,HorizOverlayView.ILayerView
		       ,Interfaces.OnFilterClickListener
		       ,LockedSeekBar.OnSeekbarFinalValueListener
                   ,Interfaces.OnProgressUpdateListener
{

	protected VideoGPUImageView mGPUImageView;

	protected TouchMode mTouchMode = TouchMode.IGNORE;

	GPUVideoLayerGroupFilter videoLayerGroupFilter;

	private GPUImageOverlayFilter.VideoLayer mCurrentLayer;
	private int mSelectedUiButton = -1;
	private EditFragment mFragment;

	private int length;
	private boolean isPointSelectionOn=false;
	private MotionPoints motionPointGeometry;
	private Task task;
	private boolean down;
	private boolean handled;

	private MotionPoints.MotionPoint selectedMotionPoint;

	private float mCurrentScale=1;
	BaseActivity mContext;

	private boolean mIsSaved=true;

	private ScaleUtils mScaleUtils;

	private boolean isTransformEnable=true;


	 private DismissableSliderView rippleTypeSliderView=null;

	private HorizOverlayView horizOverlayView;
	private Post mPost;

	private float mAspectRatio=1;




	private class ScaleGestureListener extends ExtendedScaleGestureDetector.SimpleOnScaleGestureListener implements
			ExtendedScaleGestureDetector.OnScaleGestureListener
	{

		private Vector2D mStartVector = new Vector2D();

		private Vector2D mCurrentVector = new Vector2D();


		@Override
		public void onActionUp(ExtendedScaleGestureDetector detector, MotionEvent event) {

			super.onActionUp(detector, event);

			if (isGeometry()) {

				// A touch that ends without dragging a selected point adds a new point. onScroll
				// sets handled when it moves a point, which suppresses the add.
				if (down && !handled && isGeometry()) {
					addGeometryPoint(event);
				}
				if(isPointSelectionOn)
				{

					isPointSelectionOn=false;

				}

				down = false;
				handled = false;

				invalidateView();
			}

		}


		@Override
		public boolean onDown(MotionEvent event)
		{
			if (isGeometry())
			{
				down = true;
				isPointSelectionOn=false;
				// Each new touch-down starts a fresh Task.
				task = new Task();
				onTouchDown();
				if (motionPointGeometry != null)

				{
					// The point under the finger is picked on down so that a following scroll can
					// move it.
					selectedMotionPoint = selectPoint((int) event.getX(), (int) event.getY());

				}

				return true;

			} else {
				return super.onDown(event);
			}
		}


		@Override
		public boolean onScaleBegin(ExtendedScaleGestureDetector detector)
		{

			mStartVector.set(detector.getCurrSpanDeltaX(),detector.getCurrSpanDeltaY());
			return true;

		}


		@Override
		public void onScaleEnd(ExtendedScaleGestureDetector detector)
		{
			super.onScaleEnd(detector);

			if (isZoomMode())
			{
				// Zoom may go below 1 during the pinch but snaps back to 1 with the translation
				// reset when the pinch ends.
				if (mCurrentScale < 1)
				{
					mCurrentScale = 1;
					mScaleUtils.reset();
				}

				mGPUImageView.setImageScaleAndTranslation(mCurrentScale, mScaleUtils.getScaledXTranslation
						(), mScaleUtils.getScaledYTranslation
						());
				mGPUImageView.requestRender();
				invalidate();

			}



		}


		@Override
		public boolean onScale(ExtendedScaleGestureDetector detector)
		{
			if (isZoomMode())
			{
				mCurrentScale *= detector.getScaleFactor();
				// Zoom is capped at 3. Once the cap is reached, the scale is pinned but no new
				// render is requested, so the last rendered frame stays.
				if (mCurrentScale < 3) {

					mScaleUtils.setCurrentFactor(mCurrentScale);

					mGPUImageView.setImageScaleAndTranslation(mCurrentScale, mScaleUtils.getScaledXTranslation(), mScaleUtils.getScaledYTranslation());
					mGPUImageView.requestRender();
				} else {
					mCurrentScale = 3;
					mScaleUtils.setCurrentFactor(mCurrentScale);
				}
				invalidate();

			}
			else if (isLayerSelected())
			{

				mCurrentVector.set(detector.getCurrSpanDeltaX(),detector.getCurrSpanDeltaY());

				float mCurrentAngle = Vector2D.getAngle(mStartVector, mCurrentVector);

				mCurrentLayer.textureView.setRotationAndScale(mCurrentAngle, detector.getScaleFactor(),mAspectRatio);

				// The start vector moves forward each event, so the angle passed on is the
				// rotation since the previous event, not since the gesture began.
				mStartVector.set(mCurrentVector.x,mCurrentVector.y);

				// A rotate or scale marks the edit as unsaved.
				mIsSaved=false;

				videoLayerGroupFilter.updateLayer();

				render();
			}

	        return true;
		}


		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if (isGeometry()) {
				if (selectedMotionPoint != null && motionPointGeometry != null) {
					handled = true;
					isPointSelectionOn = true;

					updatePoint((int) e2.getX(), (int) e2.getY());
					invalidateView();

				}
				return true;
			} else {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}


		}

		@Override
		public boolean onSingleTapUp(MotionEvent event)
		{


			// isTransformEnable is false while the overlay options slider is open, so taps cannot
			// change the selected layer there.
			if (isTransformEnable)
			{

				GPUImageOverlayFilter.VideoLayer layer=selectLayer(event.getX(), event.getY(), true);
				setmCurrentLayer(layer);
				setLayerInBottomSlider(layer);
				invalidate();
			}
			return true;
		}

	}



	static class Task
	{

		private boolean isUpdate;
		private boolean isErase;
		private MotionPoints.MotionPoint motionPoint;
		private ArrayList<MotionPoints> motionPoints = new ArrayList<MotionPoints>();

		public Task() {
		}

	}

	private void inflateOverlayOptions(final GPUImageOverlayFilter.VideoLayer layer,final HorizOverlayView.PulseListener pulseListener,final String selectedId) {

		rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
			@Override
			public View getPopulatedView() {

				isTransformEnable=false;

				mSelectedUiButton = 1;

				mTouchMode = TouchMode.OVERLAY;

				checkAndEnableMaskMode();

				showHideButtons(true);

				setmCurrentLayer(layer);

				horizOverlayView = new HorizOverlayView(mContext, RippleOverlayView.this, GPUImageOverlayFilter.VIEW_TYPE.OVERLAY,selectedId);

				// The no-argument overload passes null here, so no layer is put into edit mode.
				if(layer!=null)
				horizOverlayView.setEditLayer(layer,pulseListener);

				slideUpDownMenuOptions(32);

				return horizOverlayView.getPopulatedView();
			}

			@Override
			public void onDismiss() {
				isTransformEnable=true;
				// With no overlay added, dismissing closes the editor and collapses the menu.
				// Otherwise it switches to overlay edit mode.
				if (!videoLayerGroupFilter.isOverlayAdded())
				{
					RippleOverlayView.this.onDismiss();
				    slideUpDownMenuOptions(0);
				}
				else
				{
					mFragment.hideSeekBar();
					mSelectedUiButton = -1;
					invalidateView();
					pausePlayback();
					mFragment.showHideReset(false);

					if (horizOverlayView != null)
						horizOverlayView.unregister();

					showHideButtons(false);

					inflateOverlayEditMode();
					slideUpDownMenuOptions(15);
					showHideSeekBar();

				}


			}
		}, R.layout.actionbar_overlay_container_layout);

		View view = rippleTypeSliderView.getPopulatedView();

		rippleTypeSliderView.enableElevatedMode();

		if (view != null)
		{

			mFragment.getBottomToolbarSlider2().removeAllViews();
			mFragment.getBottomToolbarSlider2().addView(view);

			CustomAnim.showSlider2(mFragment);

			mTouchMode = TouchMode.OVERLAY;

			showHideSeekBar();
			invalidateView();
		}


	}


	public int initSpeed(int speed){

		int res = 0;
		// Maps a listed speed value to a step. A higher listed speed gives a smaller step, so 24
		// gives 8 and 60 gives 4. Pairs such as 45/48, 80/90 and 120/180 share a step, and any
		// unlisted value gives 1.
		switch (speed){
			case 24: res =8; break;
			case 30: res =7; break;
			case 40: res =6; break;
			case 48:
			case 45: res =5; break;
			case 60: res =4; break;
			case 90:
			case 80: res =3; break;
			case 180:
			case 120: res =2; break;
			default: res = 1;
		}

		return res;
	}


	public boolean togglePlay()
	{
		return togglePlay(true);

	}




	private void addLottieLayer(final Post.APNG longLayer) {

		String path = longLayer.thumbPath;

		if(TextUtils.isEmpty(path))
		return ;


		final GPUImageOverlayFilter.VideoLayer layer1 = new GPUImageOverlayFilter.VideoLayer();
		layer1.mVideoPath = path;
		layer1.setDisplayName(longLayer.displayName);
		layer1.mSelectedIndex =longLayer.selectedIndex;
		layer1.mSelectedGroupIndex =longLayer.selectedGroupIndex;
		layer1.scale=longLayer.scale;
		layer1.mStrength=longLayer.strength;


		final LottieFrameSource lottiePlayer = new LottieFrameSource(path, new Interfaces.FrameLoadedListener()  {
			@Override
			public void onFrameLoaded(final UUID id, final Bitmap bitmap) {
				videoLayerGroupFilter.updateLottieFrame(id, bitmap, false);

				mGPUImageView.requestRender();
			}


		});




		// The first frame seeds the layer, and the filter is given a copy rather than the player's
		// own bitmap.
		Bitmap bitmap = lottiePlayer.getFrameAtTime(Duration.start());

		bitmap = Utils.copy(bitmap);

		layer1.mThumbPath = path;

		videoLayerGroupFilter.addLottieLayer(layer1, bitmap, new GPUImageOverlayFilter.LayerGeneratedListener()
		{


			@Override
			public void onLayerGenerated(final GPUImageOverlayFilter.VideoLayer layer)
			{

				// Player wiring and view updates are posted to the main looper so they run on the
				// UI thread whatever thread delivers this callback.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						lottiePlayer.setFrame(layer.fps);
						layer.textureView.setTransparency(longLayer.transparency);

						// apngPtArray uses the same "x,y|x,y" layout as the overlay points, and
						// each entry must hold two numbers. This runs on the main thread outside
						// any try.
						String[] list = longLayer.apngPtArray.split("\\|");

						for(int i=0 ; i<list.length;i++)
						{
							String[] pointArray=list[i].split(",");
							layer.textureView.setPt(new Point(Double.parseDouble(pointArray[0]),Double.parseDouble(pointArray[1])),i);

						}

						lottiePlayer.setFrameId(layer.uuid);

						layer.mVideoPlayerInternal=lottiePlayer;
						updateLayer();

						showHideSeekBar();

					}
				});


			}



		});

	}

	private void inflateOverlayOptions() {

		inflateOverlayOptions(null,null,null);
	}



	public void updateVideoLayer(final Post.Metadata metadata)
	{

		final String path = metadata.overlayPath;
		String thumb = metadata.thumbPath;

		final GPUImageOverlayFilter.VIEW_TYPE type = GPUImageOverlayFilter.VIEW_TYPE.OVERLAY;

		final int selectedIndex =metadata.selectedIndex;
		final int selectedGroupIndex =metadata.selectedGroupIndex;

		// An empty overlay path returns before any layer is created or render is requested.
		if(TextUtils.isEmpty(path))
		return ;



		final GPUImageOverlayFilter.VideoLayer layer = videoLayerGroupFilter.createAndVerifyLayer(mContext, path);

		if (layer != null)
		{

				layer.mThumbPath = thumb;

				layer.viewType = type;
				layer.setDisplayName(metadata.displayName);

				videoLayerGroupFilter.addOverlayLayer(layer, new GPUImageOverlayFilter.LayerGeneratedListener() {
					@Override
					public void onLayerGenerated(GPUImageOverlayFilter.VideoLayer layer)
					{

						layer.mSurfaceTexture.setOnFrameAvailableListener(RippleOverlayView.this);

						layer.mSelectedIndex =selectedIndex;
						layer.mSelectedGroupIndex =selectedGroupIndex;


						MediaMetadataRetriever retreiver = new MediaMetadataRetriever();


						try {

							retreiver.setDataSource(GLApplication.getInstance(), Uri.parse(layer.mVideoPath));


							// The retriever reports duration in milliseconds, so this stores
							// microseconds: 5000 ms becomes 5,000,000. If the retriever throws,
							// the retriever is still released and videoDuration keeps its previous
							// value.
							layer.videoDuration=Long.parseLong(retreiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))*1000;


							retreiver.release();

						} catch (Exception e) {
							retreiver.release();
						}



						try {

							createPlayer(layer,true);

							// ptArray holds "x,y" pairs joined by "|", and pair i goes to point
							// slot i. A malformed pair throws inside this try, which skips the
							// blend mode, strength, transparency, APNG and animation steps that
							// follow.
							String[] list = metadata.ptArray.split("\\|");

							for(int i=0 ; i<list.length;i++)
							{
								String[] pointArray=list[i].split(",");
								layer.textureView.setPt(new Point(Double.parseDouble(pointArray[0]),Double.parseDouble(pointArray[1])),i);

							}

							layer.blendMode=metadata.blendMode;
							layer.mStrength=metadata.strength;
							layer.textureView.setTransparency(metadata.transparency);


							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run()
								{

									updateLayer();
								}
							});



							// APNG layers are added only after the overlay layer has been
							// generated and its player created, so they stack above it.
							if (mPost.getMetadata().apngList!=null && mPost.getMetadata().apngList.size() > 0) {
								updateApngLayer(mPost.getMetadata().apngList);
							}


							// Animation settings are applied only for a positive mode, and the
							// filter is then set again so the renderer picks up the change.
							if (mPost.getMetadata().animationMode>0)
							{
								videoLayerGroupFilter.setAnimationMode(mPost.getMetadata().animationMode);
								videoLayerGroupFilter.setSpeed(mPost.getMetadata().mSpeed);
								videoLayerGroupFilter.setTilt(mPost.getMetadata().mTilt);
								mGPUImageView.setFilter(getFilter());

							}


						} catch (Exception e) {
							e.printStackTrace();
						}

						mGPUImageView.requestRender();



					}
				});


		}


		// A render is requested even when layer creation returned null.
		mGPUImageView.requestRender();



	}



	public void updateApngLayer(List<Post.APNG> apngList) {

		if(apngList!=null && apngList.size()>0)
		{
			for (int i = 0; i < apngList.size(); i++) {

				addPNGLayer(apngList.get(i));


			}

			mGPUImageView.requestRender();
		}
	}


	public void updateLottieLayer(List<Post.APNG> apngList) {

		if(apngList!=null && apngList.size()>0)
		{
			for (int i = 0; i < apngList.size(); i++) {

				addLottieLayer(apngList.get(i));

			}

			mGPUImageView.requestRender();
		}
	}



	@Override
	public void onErrorResponse(VolleyError error)
	{

	}

	@Override
	public void onResponse(Object object)
	{

	}

	@Override
	public void onStartTrackingTouch(Enums.SliderType sliderType, int currentValue)
	{


	}

	@Override
	public void onStopTrackingTouch(Enums.SliderType sliderType, int currentValue)
	{

	}

	public void onTouchDown()
	{

	}



	private boolean isThreshold(double value)
	{
		// True only for values strictly below 4.
		return (value <4);
	}


	public LockedSeekBar.OnSeekbarFinalValueListener getFinalSeekBarChangeListener() {
		return this;
	}

	public Interfaces.OnProgressUpdateListener getProgressUpdateListener() {
		return this;
	}

	public LockedSeekBar.OnSeekbarChangeListener getSeekBarChangeListener() {
		return this;
	}

	private String getRandomInApp() {

		return "filter/5";
	}




	private void isLayerSelectionView() {
	}

}
