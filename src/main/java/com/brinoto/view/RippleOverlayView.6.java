package com.brinoto.view;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Response;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.anim.CustomAnim;
import com.brinoto.enums.TouchMode;
import com.brinoto.features.BaseFilter;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.AnimationController;
import com.brinoto.models.Filters;
import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.GpuUtility;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.payment.PurchaseManager;
import com.brinoto.util.FilterCreater;
import com.brinoto.util.FontUtils;
import com.brinoto.util.Utils;
import com.brinoto.view.customviews.LockedSeekBar;
import com.brinoto.view.customviews.UiControlTools;
import com.brinoto.view.sliderbox.DismissableSliderView;
import java.util.ArrayList;

/**
 * Editing panel that fills the fragment's bottom sliders with tool options. It also switches
 * mTouchMode to match the open tool and receives callbacks from the renderer, encoder, seek bars
 * and filter lists.
 */
class RippleOverlayView extends RelativeLayout implements
		Response.Listener<Object>, Response.ErrorListener, View.OnTouchListener,
		VideoGPUImageRenderer.OnRecordingConfigureListener, TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener, LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener, HorizOverlayView.ILayerView, Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnProgressUpdateListener {

	/**
	 * Starts as IGNORE. Each panel sets its own mode, and closing the audio panel sets it back to
	 * IGNORE.
	 */
	protected TouchMode mTouchMode = TouchMode.IGNORE;
	private BaseFilter.FilterType mSelectedFilter = BaseFilter.FilterType.FILTER_NONE;
	private TouchMode mSelectedRippleType = TouchMode.CONTINUOUS;

	BaseActivity mContext;
	protected VideoGPUImageView mGPUImageView;
	private Bitmap mNoFilterBitmap;
	private Bitmap mBitmap;
	private Bitmap mThumbBitmap;
	private int mSelectedUiButton = -1;
	private LinearLayout blendOptions = null;
	private boolean proTextEnabled = true;

	private EditFragment mFragment;
	private HorizOverlayView horizOverlayView;
	private HorizAnimationView horizAnimationView;

	GPUVideoLayerGroupFilter videoLayerGroupFilter;

	private DismissableSliderView rippleTypeSliderView = null;

	/**
	 * Opens the audio panel. The listener may be null, in which case a chosen track is not
	 * forwarded.
	 */
	private void inflateAudioOptions(final Interfaces.OnImageSelectedListener listener, final String id) {
		rippleTypeSliderView = new DismissableSliderView(mContext, mFragment,
				new DismissableSliderView.IAddViewListener() {
					@Override
					public View getPopulatedView() {
						mSelectedUiButton = 5;
						mTouchMode = TouchMode.TOUCH_AUDIO;
						checkAndEnableMaskMode();
						showHideButtons(true);
						setmCurrentLayer(null);
						horizOverlayView = new HorizOverlayView(mContext, RippleOverlayView.this, GPUImageOverlayFilter.VIEW_TYPE.AUDIO, id);
						horizOverlayView.setAudioSelectedListener(new Interfaces.AudioSelectedListener() {
							@Override
							public void onAudioSelected(Uri uri, String audioPath) {
								super.onAudioSelected(uri, audioPath);
								// A null listener means the selection is only handled by the
								// overlay view itself.
								if (listener != null) {
									listener.onAudioSelected(uri, audioPath);
								}
							}

							@Override
							public void selectFromFile() {
								super.selectFromFile();
								mContext.dispatchPickAudioIntent(listener);
							}
						});
						return horizOverlayView.getPopulatedView();
					}

					@Override
					public void onDismiss() {
						mFragment.hideSeekBar();
						mFragment.showHideReset(false);
						mTouchMode = TouchMode.IGNORE;
						// Pause and unregister before the shared dismiss handling runs. The
						// overlay view is unregistered only if the panel was ever populated.
						pausePlayback();
						if (horizOverlayView != null) {
							horizOverlayView.unregister();
						}
						showHideButtons(false);
						RippleOverlayView.this.onDismiss();
					}
				}, R.layout.filter_dismissable_view);


		// The toolbar is cleared and refilled only when the panel produced a view. Otherwise the
		// previous contents stay.
		View v = rippleTypeSliderView.getPopulatedView();
		if (v != null) {
			mFragment.getBottomToolbarSlider().removeAllViews();
			mFragment.getBottomToolbarSlider().addView(v);
			CustomAnim.showSlider(mFragment);
			// The mode is set again here, after getPopulatedView has already set it.
			mTouchMode = TouchMode.TOUCH_AUDIO;
			showHideSeekBar();
			invalidateView();
		}

	}


	/**
	 * Opens the camera effects panel. Speed and tilt are written straight into
	 * videoLayerGroupFilter.
	 */
	private void inflateCameraFxOptions(final String inAppSelection) {
		rippleTypeSliderView = new DismissableSliderView(mContext, mFragment,
				new DismissableSliderView.IAddViewListener() {
					@Override
					public View getPopulatedView() {
						horizAnimationView = new HorizAnimationView(mContext, RippleOverlayView.this, inAppSelection);
						horizAnimationView.setOnFilterClickListener(new Interfaces.OnFilterClickListener() {
							@Override
							public void onFilterClick(Filters.Filter filter) {
								onCameraFxSelected(filter);
							}
						});

						horizAnimationView.setSeekBarChangeListener(new BrinoToRangeSeekbar.OnRangeChangedListener() {
							@Override
							public void onRangeChanged(BrinoToRangeSeekbar rangeSeekbar, float progress, float progress2, boolean fromUser) {
								// Playback pauses on every change during a drag and resumes only
								// when the touch is released.
								pausePlayback();
								// Speed is the slider progress plus one, truncated to an int. For
								// example, 0 gives 1 and 2.7 gives 3, so a progress of zero or
								// more never yields a speed below 1.
								videoLayerGroupFilter.setSpeed((int) (progress + 1));
								// The control reads the value back from the filter, so it shows
								// whatever the filter actually kept.
								horizAnimationView.setSpeed(videoLayerGroupFilter.getSpeed());
							}

							@Override
							public void onStartTrackingTouch(BrinoToRangeSeekbar rangeSeekbar, boolean isLeft) {

							}

							@Override
							public void onStopTrackingTouch(BrinoToRangeSeekbar rangeSeekbar, boolean isLeft) {
								togglePlay(false);
							}
						});

						horizAnimationView.setTiltListener(new BrinoToRangeSeekbar.OnRangeChangedListener() {
							@Override
							public void onRangeChanged(BrinoToRangeSeekbar rangeSeekbar, float progress, float progress2, boolean fromUser) {
								pausePlayback();
								// Tilt is truncated toward zero, so 12.9 becomes 12.
								videoLayerGroupFilter.setTilt((int) (progress));
								horizAnimationView.setTilt(videoLayerGroupFilter.getTilt());
							}

							@Override
							public void onStartTrackingTouch(BrinoToRangeSeekbar rangeSeekbar, boolean isLeft) {

							}

							@Override
							public void onStopTrackingTouch(BrinoToRangeSeekbar rangeSeekbar, boolean isLeft) {
								togglePlay(false);
							}
						});
						// Seed the controls from the filter's current values before building the
						// view, so reopening the panel shows the last settings.
						horizAnimationView.setTilt(videoLayerGroupFilter.getTilt());
						horizAnimationView.setSpeed(videoLayerGroupFilter.getSpeed());
						return horizAnimationView.getPopulatedView(videoLayerGroupFilter.getAnimationMode());
					}

					@Override
					public void onDismiss() {
						RippleOverlayView.this.onDismiss();
						// Restore the shared seek bar range of 100 when this panel closes.
						mFragment.setSeekBarMax(100);
						if (horizAnimationView != null) {
							horizAnimationView.unregister();
						}
					}
				}, R.layout.filter_dismissable_view);


		View v = rippleTypeSliderView.getPopulatedView();
		if (v != null) {
			mFragment.getBottomToolbarSlider().removeAllViews();
			mFragment.getBottomToolbarSlider().addView(v);
			CustomAnim.showSlider(mFragment);
			mTouchMode = TouchMode.EFFECTS;
			showHideSeekBar();
		}

	}

	/**
	 * Opens the filter list. Item 0 is the "none" entry.
	 */
	private void inflateFilterOptions(final String id) {
		rippleTypeSliderView = new DismissableSliderView(
				mContext, mFragment,
				new DismissableSliderView.IAddViewListener() {

					@Override
					public View getPopulatedView() {
						final Filters filters = FilterCreater
								.getDailyOptions(mContext);
						final FilterHorizScrollView fh = new FilterHorizScrollView(
								mContext, mFragment);
						fh.setFilterList(filters);
						mTouchMode = TouchMode.TOUCH_FILTERS;
						final View.OnClickListener itemClickListener = new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								Filters.Filter filterListIndex = (Filters.Filter) view.getTag();
								GPUImageFilter filter = getFilterForType(filterListIndex.getType(), false);
								// The selection must be stored before notifyDatasetChanged, so the
								// rebind highlights the newly clicked item.
								mSelectedFilter = filterListIndex.getType();
								fh.notifyDatasetChanged();
								// The filter is always applied to the unfiltered source bitmap, so
								// picking a second filter replaces the first instead of stacking
								// on it.
								mBitmap = GpuUtility.getInstance().getBitmapWithFilterApplied(filter, mNoFilterBitmap);

								// While an animation runs, the new bitmap goes to the
								// AnimationController. Otherwise the view is reset and redrawn
								// directly.
								if (AnimationController.getInstance().isAnimating()) {
									AnimationController.getInstance().updateBitmap(mBitmap);
								} else {
									mGPUImageView.resetImage(mBitmap);
									mGPUImageView.requestRender();
								}
							}
						};
						fh.performInAppSelection(id, itemClickListener);
						fh.setIAddListItemView(new Interfaces.IAddListItemView() {
							@Override
							public void onBindViewHolder(int position, RecyclerView.ViewHolder holder) {
								FilterViewHolder fvh = (FilterViewHolder) holder;
								Filters.Filter filterListIndex = filters.getFilterList().get(position);
								// The click listener reads this tag back to find which filter was
								// tapped.
								fvh.itemView.setTag(filterListIndex);
								fvh.filterTitle.setText(filterListIndex.getName());

								//position 0 is the "none" item
								fvh.noneImage.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
								if (position == 0) {
									fvh.filterImage.setImageResource(R.color.png_background_updated);
								} else {
									fh.getThumb(holder, filterListIndex);
								}

								//setting the selected item according to the clicked/default item
								if (filterListIndex.getType() != mSelectedFilter) {
									holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(android.R.color.transparent));
								} else {
									holder.itemView.findViewById(R.id.viewBg).setBackgroundResource(R.drawable.background_rounded_corner);
								}
							}

							@Override
							public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
								View view = LayoutInflater.from(mContext).inflate(
										R.layout.view_mini_filter_brush, parent, false);
								// Each holder shares the one click listener, which relies on the
								// tag set in onBindViewHolder.
								view.setOnClickListener(itemClickListener);
								return new FilterViewHolder(mContext, view);
							}

							@Override
							public int getItemViewType(int position) {
								return 0;
							}
						});

						fh.setThumbGenerationLogic(new FilterHorizScrollView.OnThumbGenerationLogic() {
							@Override
							public GPUImageFilter onBackgroundThumbLogic(BaseFilter.FilterType type) {
								return getFilterForType(type, true);
							}
						});
						fh.setGPUImageView(mGPUImageView);
						return fh.getPopulatedView(mThumbBitmap);
					}

					@Override
					public void onDismiss() {
	                    RippleOverlayView.this.onDismiss();
					}
				}, R.layout.filter_dismissable_view);

		View v = rippleTypeSliderView.getPopulatedView();
		if (v != null) {
			mFragment.getBottomToolbarSlider().removeAllViews();
			mFragment.getBottomToolbarSlider().addView(v);
			CustomAnim.showSlider(mFragment);
		}
	}


	/**
	 * Opens the glitch controls. Picking a control switches mTouchMode directly to the chosen
	 * mode.
	 */
	private void inflateGlitchOptionsView() {
		rippleTypeSliderView = new DismissableSliderView(mContext, mFragment,
				new DismissableSliderView.IAddViewListener() {
					@Override
					public View getPopulatedView() {
						//inflating the drawer content kit view
						UiControlTools controlsView = new UiControlTools(mContext);
						controlsView.setEnableZoomView(false);

						controlsView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						controlsView.setModule("glitch");
						controlsView.setAdjustMode(true);
						controlsView.setBgColor(ContextCompat.getColor(mContext, R.color.app_default));
						controlsView.setOnTouchModeChangeListener(new UiControlTools.OnTouchModeChangeListener() {
							@Override
							public void onTouchModeChanged(TouchMode mode, boolean resultedToToggle, BaseFilter.FilterType glitchType) {
								mTouchMode = mode;
								showHideSeekBar();
							}
						});
						controlsView.recreateViews();
						controlsView.setSelectedTouchMode(mSelectedRippleType);
						return controlsView;


					}

					@Override
					public void onDismiss() {
						RippleOverlayView.this.onDismiss();
						if (horizOverlayView != null) {
							horizOverlayView.unregister();
						}
					}
				});
		View v = rippleTypeSliderView.getPopulatedView();
		if (v != null) {
			mFragment.getBottomToolbarSlider().removeAllViews();
			mFragment.getBottomToolbarSlider().addView(v);
			final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dissmisableSlider);
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			// The slider height is set to 120 dp after the view is added to the toolbar.
			params.height = Utils.dpToPx(120);
			CustomAnim.showSlider(mFragment);
			mTouchMode = TouchMode.TOUCH_GLITCH;
			showHideSeekBar();
			invalidateView();
		}
	}

	/**
	 * Rebuilds the main tool strip. Nothing happens while blendOptions is null.
	 */
	private void inflateInitControlsUI() {
		if (blendOptions != null) {
			blendOptions.removeAllViews();
			HorizontalScrollView horizontalScrollView = new HorizontalScrollView(mContext);
			horizontalScrollView.setHorizontalScrollBarEnabled(false);

			LinearLayout container = new LinearLayout(mContext);
			container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			ArrayList<UiControlTools.UiControlItem> uiControlItems = new ArrayList<>();
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_animate), R.drawable.ic_animate, TouchMode.TOUCH_ANIMATE));

			if (Utils.isOverlaySupported()) {
				uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_blend_overlay), R.drawable.ic_overlay, TouchMode.OVERLAY));
			}
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_apng_overlay), R.drawable.ic_apng, TouchMode.TOUCH_APNG));
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_stickers), R.drawable.ic_stickers, TouchMode.TOUCH_STICKERS));
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_fx), R.drawable.ic_camera_fx_new, TouchMode.TOUCH_CAMERA_FX));
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_adjust), R.drawable.ic_adjust, TouchMode.TOUCH_ADJUST));
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_audio), R.drawable.ic_music, TouchMode.TOUCH_SOUND));
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_filter), R.drawable.ic_filter, TouchMode.TOUCH_FILTERS));

			// One LayoutParams instance is shared by every tool view, so changing it later changes
			// all of them together.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			// A fixed 70 dp height replaces the MATCH_PARENT set above.
			params.height = Utils.dpToPx(mContext, 70);
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;

			int leftMargin = Utils.dpToPx(mContext, 20);
			int rightMargin = Utils.dpToPx(mContext, 26);
			int topBottomMargin = Utils.dpToPx(mContext, 4);

			LayoutInflater inflater = LayoutInflater.from(mContext);

			for (int i = 0; i < uiControlItems.size(); i++) {
				View view = inflater.inflate(R.layout.view_item_tools, null, false);
				params.setMargins(leftMargin, topBottomMargin, rightMargin, topBottomMargin);
				view.setLayoutParams(params);
				TextView textView = view.findViewById(R.id.toolTitle);
				ImageView img = view.findViewById(R.id.toolImage);
				TextView proText = view.findViewById(R.id.textPro);
				FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
				FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, proText);
				textView.setText(uiControlItems.get(i).name);
				textView.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_primary_text));
				img.setImageResource(uiControlItems.get(i).drawableId);
				TouchMode touchMode = uiControlItems.get(i).touchMode;
				// The pro badge appears only on the adjust tool, only while proTextEnabled is set
				// and the user is not premium.
				if (proTextEnabled && touchMode == TouchMode.TOUCH_ADJUST) {
					proText.setVisibility(PurchaseManager.getInstance().isPremium() ? View.GONE : View.VISIBLE);
				} else {
					proText.setVisibility(View.GONE);
				}
				// The id and tag are the position in uiControlItems, not a fixed mode. The overlay
				// item appears only when supported, so every later position shifts by one.
				// Whatever reads the tag must map it back through this same list order.
				view.setId(i);
				view.setTag(i);
				view.setOnClickListener(initUIClickListener);
				container.addView(view);
			}
			horizontalScrollView.addView(container);
			blendOptions.addView(horizontalScrollView);
		}
	}

	private void inflateModesOptionsView() {
		rippleTypeSliderView = new DismissableSliderView(mContext, mFragment,
				new DismissableSliderView.IAddViewListener() {
					@Override
					public View getPopulatedView() {
						//inflating the drawer content ui control view
						UiControlTools controlsView = new UiControlTools(mContext);
						controlsView.setEnableZoomView(false);

						controlsView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						controlsView.setModule("rippletype");
						controlsView.setBgColor(ContextCompat.getColor(mContext, R.color.app_default));
						controlsView.setOnTouchModeChangeListener(new UiControlTools.OnTouchModeChangeListener() {
							@Override
							public void onTouchModeChanged(TouchMode mode, boolean resultedToToggle, BaseFilter.FilterType glitchType) {
								// Zoom is not a ripple type and must not overwrite the stored
								// selection. Playback toggles only when the control reports a
								// toggle, and the fragment's play/pause button is updated to
								// match.
								if (mode != TouchMode.TOUCH_ZOOM) {
									mSelectedRippleType = mode;
									if (resultedToToggle) {
										mFragment.setPlayPauseUI(RippleOverlayView.this.togglePlay());
									}
								}
							}
						});
						controlsView.recreateViews();
						controlsView.setSelectedTouchMode(mSelectedRippleType);
						return controlsView;
					}

					@Override
					public void onDismiss() {
						RippleOverlayView.this.onDismiss();
						mFragment.showHideReset(false);
					}
				});
		rippleTypeSliderView.enableElevatedMode();
		View v = rippleTypeSliderView.getPopulatedView();
		if (v != null) {
			// This panel uses the second toolbar slider, so the first slider's contents are left
			// in place.
			mFragment.getBottomToolbarSlider2().removeAllViews();
			mFragment.getBottomToolbarSlider2().addView(v);
			CustomAnim.showSlider2(mFragment);
		}
	}

	/**
	 * Opens the overlay panel using its own container layout instead of the default dismissable
	 * layout.
	 */
	private void inflateOverlayOptions(final String id) {
		rippleTypeSliderView = new DismissableSliderView(mContext, mFragment,
				new DismissableSliderView.IAddViewListener() {
					@Override
					public View getPopulatedView() {
						horizOverlayView = new HorizOverlayView(mContext, RippleOverlayView.this, GPUImageOverlayFilter.VIEW_TYPE.OVERLAY, id);
						return horizOverlayView.getPopulatedView();
					}

					@Override
					public void onDismiss() {
						RippleOverlayView.this.onDismiss();
						if (horizOverlayView != null) {
							horizOverlayView.unregister();
						}
						mFragment.showHideReset(false);
					}
				}, R.layout.actionbar_overlay_container_layout);


		View v = rippleTypeSliderView.getPopulatedView();
		if (v != null) {
			mFragment.getBottomToolbarSlider().removeAllViews();
			mFragment.getBottomToolbarSlider().addView(v);
			CustomAnim.showSlider(mFragment);

			//adjust the menu options shortly after the slider is shown
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					slideUpDownMenuOptions(32);
				}
			}, 250);

			// OVERLAY mode is set only when the panel produced a view.
			mTouchMode = TouchMode.OVERLAY;
			showHideSeekBar();
			invalidateView();
		}
	}

}
