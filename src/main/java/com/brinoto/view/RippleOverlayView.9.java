package com.brinoto.view;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import com.android.volley.Response;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.anim.CustomAnim;
import com.brinoto.application.GLApplication;
import com.brinoto.enums.TouchMode;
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
import com.brinoto.util.AndOrAudioMediaPlayer;
import com.brinoto.util.Utils;
import com.brinoto.view.customviews.LockedSeekBar;
import com.brinoto.view.sliderbox.DismissableSliderView;
import com.brinoto.view.stickers.Sticker;
import java.util.ArrayList;

@SuppressWarnings({"Duplicates", "unchecked", "fallthrough"})
class RippleOverlayView extends RelativeLayout implements Response.Listener<Object>, Response.ErrorListener, View.OnTouchListener, VideoGPUImageRenderer.OnRecordingConfigureListener
        , TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener, LockedSeekBar.OnSeekbarChangeListener
        , SurfaceTexture.OnFrameAvailableListener, HorizOverlayView.ILayerView, Interfaces.OnFilterClickListener
        , LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnProgressUpdateListener
{
	GPUVideoLayerGroupFilter videoLayerGroupFilter;
	BaseActivity mContext;
	private EditFragment mFragment;
	private ScaleUtils mScaleUtils;
	private HorizOverlayView horizOverlayView;
	protected VideoGPUImageView mGPUImageView;
	protected int mViewHeight;
	protected int mViewWidth;
	private int length;
	private int mBitmapHeight;
	private int mBitmapWidth;
	private int mCircleRadius = 0;
	private int mStrokeWidth = 20;
	private Paint mCirclePaint, mMotionStrokePaintArrow, mTransformCircleFillPaint, mStabilizeCircleFillPaint, mMotionCircleFillPaint, mMotionStrokePaint;
	private float mZoomCentreX = 0;
	private float mZoomCentreY = 0;
	private float mCurrentScale = 1f;
	private float mXScaleFactor = 1;
	private float mYScaleFactor = 1;
	private boolean isTransformEnable = true;
	protected TouchMode mTouchMode = TouchMode.IGNORE;
	private int mSelectedUiButton = -1;
	private int arrowLengthProgress = 30;
	private DismissableSliderView rippleTypeSliderView = null;
	private MotionPoints.MotionPoint selectedMotionPoint;
	private boolean updateStart = false;
	private AndOrAudioMediaPlayer audioPlayerInternal;
	private RippleMaskView mRippleMaskView;
	private MotionPoints motionPointGeometry;
	private ArrayList<MotionPoints> mMotionPoints;
	private ArrayList<Task> taskArrayList, redoTaskArrayList;

	private GPUImageOverlayFilter.VideoLayer mCurrentLayer;

	private void showHideSeekBar()
	{
		int progress = 0;
		boolean toShow = false;
		boolean noThrShow = false;
		switch (mTouchMode)
		{
			case TOUCH_MOTION_SEQUENCE:
			case TOUCH_MOTION_GEOMETRY:
				progress = arrowLengthProgress;
				toShow = true;
				noThrShow = false;
				break;
			case MANUAL_ERASE_MODE:
			case MANUAL_SELECT_MODE:
				progress = mRippleMaskView.getBrushRadiusProgress();
				toShow = true;
				noThrShow = false;
				break;
			case TOUCH_STICKERS:
				if (videoLayerGroupFilter.isLottieAdded() && mCurrentLayer != null)
				{
					// Transparency is kept in 0..1 and shown as 0..100, so 0.35 becomes 35.
					progress = (int) (mCurrentLayer.getTransparency() * 100);
					mFragment.showHideReset(true);
					toShow = true;
					noThrShow = false;
				}
				else
				{
					mFragment.showHideReset(false);
				}
				break;
			case EFFECTS:
				if (videoLayerGroupFilter.getAnimationMode() > 0)
				{
					// Speed 1..8 maps onto seek bar 0..7, so speed 3 shows as 2.
					progress = videoLayerGroupFilter.getSpeed() - 1;
					mFragment.setSeekBarMax(7);
					toShow = true;
					noThrShow = false;
				}
				break;
			case OVERLAY:
				// While an animation is running, the overlay seek bar stays hidden.
				if (videoLayerGroupFilter.isOverlayAdded() && mCurrentLayer != null && !isAnimating())
				{
					progress = (int) (mCurrentLayer.getTransparency() * 100);
					mFragment.showHideReset(true);
					toShow = true;
					noThrShow = false;
				}
				else
				{
					mFragment.showHideReset(false);
				}
				break;
			case TOUCH_ADJUST:
				progress = videoLayerGroupFilter.getAdjustmentProgress();
				toShow = true;
				// Only the adjust mode passes noThrShow as true.
				noThrShow = true;
				mFragment.showHideReset(true);
				break;
			case TOUCH_SPEED:
				progress = mFragment.getSpeed();
				toShow = true;
				noThrShow = false;
				break;
			case TOUCH_APNG:

				if (videoLayerGroupFilter.isPngSequnceAdded() && mCurrentLayer != null)
				{
					progress = (int) (mCurrentLayer.getTransparency() * 100);
					mFragment.showHideReset(true);
					toShow = true;
					noThrShow = false;
				}

				else
				{
					mFragment.showHideReset(false);
				}

				break;

		}
		// Any mode without a matching case, or whose layer check fails, hides the seek bar with
		// progress 0.
		mFragment.showHideSeekBar(toShow, progress, noThrShow);
	}

	private void showStickerSelectionView(final GPUImageOverlayFilter.VideoLayer layer, final HorizOverlayView.PulseListener pulseListener, final String selectedId)
	{

		// Without internet access, the sticker picker is not shown and the mode is left unchanged.
		if (Utils.hasInternetAccess())
		{
			rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener()
			{
				@Override
				public View getPopulatedView()
				{
					// Transform is turned off while the picker is open and turned back on in
					// onDismiss.
					isTransformEnable = false;
					mSelectedUiButton = 3;
					mTouchMode = TouchMode.TOUCH_STICKERS;
					checkAndEnableMaskMode();
					showHideButtons(true);
					slideUpDownMenuOptions(32);
					horizOverlayView = new HorizOverlayView(mContext, RippleOverlayView.this, GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS, "-1");
					if (layer != null)
					{
						horizOverlayView.setEditLayer(layer, pulseListener);
					}

					return horizOverlayView.getPopulatedView();
				}

				@Override
				public void onDismiss()
				{
					isTransformEnable = true;
					slideUpDownMenuOptions(0);
					// With no sticker layers left, dismissing closes the whole tool. Otherwise it
					// returns to sticker edit mode.
					if (videoLayerGroupFilter.getLottieLayer().size() == 0)
					{
						RippleOverlayView.this.onDismiss();
					}
					else
					{
						mFragment.hideSeekBar();
						mSelectedUiButton = -1;
						invalidateView();
						pausePlayback();
						mFragment.showHideReset(false);
						if (horizOverlayView != null)
						{
							horizOverlayView.unregister();
						}
						showHideButtons(false);
						inflateAnimatedStickerEditMode();
						// The button and mode are set again after the edit view is inflated, so
						// that showHideSeekBar reads the sticker state.
						mSelectedUiButton = 3;
						mTouchMode = TouchMode.TOUCH_STICKERS;
						showHideSeekBar();
					}
				}
			}, R.layout.actionbar_overlay_container_layout);
			View container = rippleTypeSliderView.getPopulatedView();
			rippleTypeSliderView.enableElevatedMode();
			if (container != null)
			{
				mFragment.getBottomToolbarSlider2().removeAllViews();
				mFragment.getBottomToolbarSlider2().addView(container);
				CustomAnim.showSlider2(mFragment);
				mTouchMode = TouchMode.TOUCH_STICKERS;
				showHideSeekBar();
				invalidateView();
			}
		}
	}

	private void slideUpDownMenuOptions(int direction)
	{
		mFragment.slideUpDownMenuOptions(direction);
	}

	private void startAudio()
	{
		if (audioPlayerInternal != null)
		{

			try
			{
				audioPlayerInternal.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	private void updatePoint(int actionX, int actionY)
	{
		org.opencv.core.Point p = new org.opencv.core.Point(actionX, actionY);
		// The image's on-screen centre is the zoom centre moved by the accumulated pan, which
		// counts in half-view units. The Y offset enters with the opposite sign to X.
		float pointAVJX = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f);
		float pointAVJY = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f);
		// Left and top edges of the displayed bitmap. Touches outside the displayed rectangle are
		// ignored and change no point.
		float actualAVJX = pointAVJX - mBitmapWidth / 2f * mCurrentScale / mXScaleFactor;
		float actualAVJY = pointAVJY - mBitmapHeight / 2f * mCurrentScale / mYScaleFactor;
		if (p.x < actualAVJX || p.y < actualAVJY || p.x > pointAVJX + mBitmapWidth / 2f * mCurrentScale / mXScaleFactor || p.y > pointAVJY + mBitmapHeight / 2f * mCurrentScale / mYScaleFactor)
		{
			return;
		}
		// Maps the touch back to unzoomed view coordinates. With a width of 1000, a zoom centre of
		// 500, no pan, scale 1 and a touch at x=300, this gives 1000 - 200 - 500 = 300. At scale 2
		// the same touch gives 400.
		double normalizedP2X = mViewWidth - ((mZoomCentreX - (p.x - mScaleUtils.getAccumulatedX() * mViewWidth / 2f)) / mCurrentScale) - mZoomCentreX;
		double normalizedP2Y = mViewHeight - ((mZoomCentreY - (p.y + mScaleUtils.getAccumulatedY() * mViewHeight / 2f)) / mCurrentScale) - mZoomCentreY;

		// Offset into the bitmap in bitmap pixels. With a left edge of 100, a touch at 300, scale
		// 2 and an X factor of 1.5, this gives 200 / 2 * 1.5 = 150.
		float actualStartX = ((float) p.x - actualAVJX) / mCurrentScale * mXScaleFactor;
		float actualStartY = ((float) p.y - actualAVJY) / mCurrentScale * mYScaleFactor;

		org.opencv.core.Point actualPoint = new org.opencv.core.Point(actualStartX, actualStartY);
		// updateStart picks which end of the selected segment moves. selectedMotionPoint must be
		// set and must be held in motionPointGeometry's list.
		if (updateStart)
		{
			selectedMotionPoint.setStartPoint(new org.opencv.core.Point(normalizedP2X, normalizedP2Y));
			selectedMotionPoint.setActualStartPoint(actualPoint);
		}
		else
		{
			selectedMotionPoint.setEndPoint(new org.opencv.core.Point(normalizedP2X, normalizedP2Y));
			selectedMotionPoint.setActualEndPoint(actualPoint);
			// the next segment starts where this one now ends
			int nextIndex = motionPointGeometry.getArrayList().indexOf(selectedMotionPoint) + 1;
			if (nextIndex < motionPointGeometry.getArrayList().size())
			{
				MotionPoints.MotionPoint nextMotionPoint = (MotionPoints.MotionPoint) motionPointGeometry.getArrayList().get(nextIndex);
				nextMotionPoint.setStartPoint(new org.opencv.core.Point(normalizedP2X, normalizedP2Y));
				nextMotionPoint.setActualStartPoint(actualPoint);
			}
		}
	}

	public void addOverlayLayer(final Post.OVERLAY overlay)
	{
		final String mVideoPath = overlay.overlayPath;
		final String thumbPath = overlay.thumbPath;
		final GPUImageOverlayFilter.VIEW_TYPE viewType = GPUImageOverlayFilter.VIEW_TYPE.OVERLAY;
		final int selectedIndex = overlay.selectedIndex;
		final int selectedGroupIndex = overlay.selectedGroupIndex;

		if (TextUtils.isEmpty(mVideoPath))
		{
			return;
		}

		final GPUImageOverlayFilter.VideoLayer layer = videoLayerGroupFilter.createAndVerifyLayer(mContext, mVideoPath);

		if (layer != null)
		{
			layer.mThumbPath = thumbPath;
			layer.viewType = viewType;
			layer.mVideoUrl = overlay.overlayUrl;
			layer.setDisplayName(overlay.displayName);
			// A non-numeric overlayId throws out of this method before the layer is added.
			if (!TextUtils.isEmpty(overlay.overlayId))
				layer.overlayId = Integer.parseInt(overlay.overlayId);
			videoLayerGroupFilter.addOverlayLayer(layer, new GPUImageOverlayFilter.LayerGeneratedListener()
			{
				@Override
				public void onLayerGenerated(final GPUImageOverlayFilter.VideoLayer layer)
				{
					layer.mSurfaceTexture.setOnFrameAvailableListener(RippleOverlayView.this);
					layer.mSelectedIndex = selectedIndex;
					layer.mSelectedGroupIndex = selectedGroupIndex;
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					try
					{
						mmr.setDataSource(GLApplication.getInstance(), Uri.parse(layer.mVideoPath));
						// The duration metadata is in milliseconds and is stored here in
						// microseconds, so 2500 becomes 2500000. If the value is missing or
						// unparsable, the catch leaves the duration unchanged.
						layer.videoDuration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
						mmr.release();
					}
					catch (Exception e)
					{
						mmr.release();
					}
					// Any failure in player creation or point parsing skips the remaining setup,
					// including blend mode, transparency and the updateLayer post. A render is
					// still requested.
					try
					{
						createPlayer(layer, true);
						// ptArray is read as "x,y|x,y|...". The last pair goes to slot 0 and every
						// other pair shifts up one, so four pairs fill slots 1, 2, 3, 0.
						String[] ptArray = overlay.ptArray.split("\\|");
						for (int i = 0; i < ptArray.length; i++)
						{
							String[] strPt = ptArray[i].split(",");
							if (i == ptArray.length - 1)
							{
								layer.textureView.setPt(new org.opencv.core.Point(Utils.getXa(Double.parseDouble(strPt[0])), Utils.getYa(Double.parseDouble(strPt[1]))), 0);
							}
							else
							{
								layer.textureView.setPt(new org.opencv.core.Point(Utils.getXa(Double.parseDouble(strPt[0])), Utils.getYa(Double.parseDouble(strPt[1]))), i + 1);
							}
						}
						layer.blendMode = overlay.blendMode;
						layer.mStrength = overlay.strength;
						layer.textureView.setTransparency(overlay.transparency);
						// updateLayer always runs on the main thread, whichever thread delivers
						// this callback.
						final Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								updateLayer();
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					mGPUImageView.requestRender();
				}
			});
		}
		// This renders right away. The callback renders again once the layer is ready.
		mGPUImageView.requestRender();
	}

	protected void configureBrush()
	{
		float lineScale = Utils.dpToPx(mContext, 1);
		// The on-canvas circle radius is half the radius reported by BrushRadiusProgressView.
		mCircleRadius = (int) (BrushRadiusProgressView.getCircleRadius(mContext) / 2.0f);
		// Each call starts fresh motion point, undo and redo lists and drops any earlier entries.
		mMotionPoints = new ArrayList<>();
		taskArrayList = new ArrayList<>();
		redoTaskArrayList = new ArrayList<>();
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(lineScale);

		mMotionCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMotionCircleFillPaint.setColor(Color.argb(0xFF, 0xd8, 0x1b, 0x60));
		mMotionCircleFillPaint.setStyle(Paint.Style.FILL);
		mMotionCircleFillPaint.setStrokeWidth(lineScale);

		mStabilizeCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStabilizeCircleFillPaint.setColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.locked_seekbar_color));
		mStabilizeCircleFillPaint.setStyle(Paint.Style.FILL);
		mStabilizeCircleFillPaint.setStrokeWidth(lineScale);

		mTransformCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTransformCircleFillPaint.setColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.svg_icon_color));
		mTransformCircleFillPaint.setStyle(Paint.Style.FILL);
		mTransformCircleFillPaint.setStrokeWidth(lineScale);

		mMotionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMotionStrokePaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		mMotionStrokePaint.setStyle(Paint.Style.STROKE);
		// Stroke width is 1dp converted to pixels and truncated to an int.
		mStrokeWidth = (int) (lineScale);
		mMotionStrokePaint.setStrokeWidth(mStrokeWidth);

		mMotionStrokePaintArrow = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMotionStrokePaintArrow.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		mMotionStrokePaintArrow.setStyle(Paint.Style.STROKE);
		mStrokeWidth = (int) (lineScale);
		mMotionStrokePaintArrow.setStrokeWidth(mStrokeWidth);
	}

	// The first call switches to point removal. A call while already in that mode toggles view
	// selection instead. Returns whether removal mode is active afterwards.
	public boolean enableErase()
	{
		if (mTouchMode != TouchMode.TOUCH_REMOVE_POINTS)
		{
			setToolMode(TouchMode.TOUCH_REMOVE_POINTS);
		}
		else
		{
			toogleViewSelection(true);
		}
		return mTouchMode == TouchMode.TOUCH_REMOVE_POINTS;
	}

	public void createAndAddApngLayer(String mVideoPath, Sticker sticker, int selectedGroupIndex, GPUImageOverlayFilter.LayerGeneratedListener layerGeneratedListener)
	{
		if (TextUtils.isEmpty(mVideoPath))
		{
			return;
		}
		// Only paths containing ".apng" are added. Any other non-empty path is ignored.
		if (mVideoPath.contains(".apng"))
		{
			addAPngLayer(sticker, mVideoPath, layerGeneratedListener);
			mGPUImageView.requestRender();
		}
	}

	public void createAndAddLottieLayer(String mVideoPath, Sticker sticker, int selectedGroupIndex, GPUImageOverlayFilter.LayerGeneratedListener generatedListener)
	{
		if (TextUtils.isEmpty(mVideoPath))
		{
			return;
		}
		addLottieLayer(sticker, mVideoPath, generatedListener);
		mGPUImageView.requestRender();
	}

	// Always returns 0. The layer is matched by reference.
	public int deleteApngLayer(GPUImageOverlayFilter.VideoLayer layer)
	{
		for (GPUImageOverlayFilter.VideoLayer vLayer : videoLayerGroupFilter.getCombinedApngAndLottieLayers())
		{
			if (layer == vLayer)
			{
				// The loop breaks right after removing, so the for-each never advances over the
				// changed list.
				videoLayerGroupFilter.getCombinedApngAndLottieLayers().remove(vLayer);
				videoLayerGroupFilter.updateApngLayer();
				mGPUImageView.requestRender();
				setCurrentLayer(null);
				// If APNG layers remain, the view stays in edit mode. Otherwise it goes back to
				// the APNG picker and the slider is hidden.
				if (videoLayerGroupFilter.getApngLayer().size() > 0)
				{
					inflateApngEditMode();
				}
				else
				{
					inflateApngOptions(null, null, null);
					mFragment.getBottomToolbarSlider().removeAllViews();
					CustomAnim.hideSlider(mFragment);
				}
				invalidate();
				break;
			}
		}
		return 0;
	}

	public int deleteLottieLayer(GPUImageOverlayFilter.VideoLayer layer)
	{
		for (GPUImageOverlayFilter.VideoLayer lLayer : videoLayerGroupFilter.getCombinedApngAndLottieLayers())
		{
			// Matches by uuid rather than by reference. A null layer throws here unless the list
			// is empty.
			if (layer.getUuid() == lLayer.getUuid())
			{
				videoLayerGroupFilter.getCombinedApngAndLottieLayers().remove(lLayer);
				videoLayerGroupFilter.updateLottieLayer();
				mGPUImageView.requestRender();
				setCurrentLayer(null);
				if (videoLayerGroupFilter.getLottieLayer().size() > 0)
				{
					inflateAnimatedStickerEditMode();
				}
				else
				{
					showStickerSelectionView(null, null, null);
					mFragment.getBottomToolbarSlider().removeAllViews();
					CustomAnim.hideSlider(mFragment);
				}
				break;
			}
		}
		return 0;
	}

	public int deleteOverlayLayer(GPUImageOverlayFilter.VideoLayer layer)
	{
		for (GPUImageOverlayFilter.VideoLayer olLayer : videoLayerGroupFilter.getOverlayLayer())
		{
			if (layer == olLayer)
			{
				videoLayerGroupFilter.getOverlayLayer().remove(olLayer);
				videoLayerGroupFilter.updateOverlayLayer();
				mGPUImageView.requestRender();
				setCurrentLayer(null);
				// Once the last overlay is removed, the view returns to overlay options and the
				// slider is hidden.
				if (videoLayerGroupFilter.isOverlayAdded())
				{
					inflateOverlayEditMode();
				}
				else
				{
					inflateOverlayOptions();
					mFragment.getBottomToolbarSlider().removeAllViews();
					CustomAnim.hideSlider(mFragment);
				}
				invalidate();
				break;
			}
		}
		return 0;
	}
}
