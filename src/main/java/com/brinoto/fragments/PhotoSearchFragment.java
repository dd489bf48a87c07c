/*
 * Searches a remote image service through ImageSearch and shows the results in a two-column
 * staggered grid. Tapping a result downloads its full image through the host activity and passes
 * the Bitmap to an OnImageSelectedListener. The fragment is the Volley success and error listener
 * for two kinds of request: the default-image load, started when the view is first built, and user
 * searches, started from the keyboard. Each successful response resizes the adapter and reattaches
 * it. The root view and adapter are built once and reused across view recreation.
 */
package com.brinoto.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinoto.R;
import com.brinoto.adapter.BrinotoRecyclerAdapter;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.ImageSearch;
import com.brinoto.models.Categories;
import com.brinoto.util.Utils;
import com.brinoto.view.DynamicHeightImageView;

import java.util.ArrayList;

public class PhotoSearchFragment extends BaseFragment implements Response.Listener<Object>,
		Response.ErrorListener, Interfaces.IAddListItemView, View.OnClickListener {

	/**
	 * Grid cell holder; its DynamicHeightImageView lets each cell follow its result's aspect
	 * ratio.
	 */
	public static class SearchViewHolder extends RecyclerView.ViewHolder {
		DynamicHeightImageView imageView;
		public SearchViewHolder(View itemView) {
			super(itemView);
			imageView = (DynamicHeightImageView) itemView.findViewById(R.id.imageView);
		}
	}

	private RecyclerView mRecyclerView;
	private EditText mSearchView;
	/**
	 * Items from the last successful response, read as Categories.Category in onBindViewHolder.
	 */
	private ArrayList<?> mArrayList = null;
	/**
	 * Last query sent; search compares against it to skip repeated requests.
	 */
	private String mQuery = "";
	private ProgressBar mProgress;
	private TextView mNoContentTV;
	private BrinotoRecyclerAdapter mAdapter;
	private Interfaces.OnImageSelectedListener mOnImageSelectionListener;
	private TextView mPixabayLogo;
	private ImageView mCancel;
	private View mViewReference = null;

	private void hideProgress() {
		// The null checks let both progress helpers run before onCreateView has found the views.
		if (mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}
		if (mRecyclerView != null) {
			mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));
		}
	}

	private void search(String command) {
		Utils.hideSoftKeyboard(mContext, mViewReference);
		// Runs only when no query was sent yet or the text differs ignoring case: after "cats",
		// "Cats" is skipped but "dogs" searches. The count is reset to 0 first so old results
		// disappear while the new page loads.
		if (TextUtils.isEmpty(mQuery) || !mQuery.equalsIgnoreCase(command)) {
			mNoContentTV.setVisibility(View.GONE);
			mQuery = command;
			showProgress();
			mAdapter.updateCount(0);
			// Requests page 1; the reply arrives in onResponse or onErrorResponse.
			ImageSearch.getInstance().search(command, 1, this, this);
		}
	}

	private void showProgress() {
		if (mProgress != null) {
			mProgress.setVisibility(View.VISIBLE);
		}
		if (mRecyclerView != null) {
			mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));
		}
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		View view;
		view = mInflater.inflate(R.layout.layout_search_results, parent, false);
		return new SearchViewHolder(view);
	}

	@Override
	public void onBindViewHolder(int position, RecyclerView.ViewHolder holder) {
		Categories.Category lSearchItem = (Categories.Category) mArrayList.get(position);
		SearchViewHolder searchViewHolder = (SearchViewHolder) holder;

		searchViewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Cell height follows the preview's shape; a 640 by 427 preview gives a ratio of about
		// 1.5.
		searchViewHolder.imageView.setAspectRatio((float) lSearchItem.getPreviewWidth() / lSearchItem.getPreviewHeight());
		// The Category itself is stored so that onClick can fetch its full image URL.
		searchViewHolder.imageView.setTag(R.id.tagImageUri, lSearchItem);
		// Caching at all disk levels lets thumbnails scrolled back into view load from disk.
		com.bumptech.glide.custom.svg.GlideApp.with(mContext).load(lSearchItem.getThumbUrl())
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.placeholder(R.color.content_background)
		.into(searchViewHolder.imageView);
		searchViewHolder.itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Object object = v.getTag(R.id.tagImageUri);
		// Only a view carrying a Category tag acts; any other click is ignored.
		if(object != null && object instanceof Categories.Category) {
			final Categories.Category category = (Categories.Category) object;
			if (category != null) {
				// Both callbacks hide the activity's progress indicator. Only a successful
				// download reaches the listener, and a failure shows nothing further.
				mContext.downloadBitmap(category.getImgUrl(),  new Interfaces.OnBitmapRetrieved() {
					@Override
					public void onSuccessfulResponse(Bitmap response) {
						mContext.hideBrinotoProgress();
						if (mOnImageSelectionListener != null) {
							mOnImageSelectionListener.onBitmapLoaded(response);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						mContext.hideBrinotoProgress();
					}
				});
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflator, container, savedInstanceState);

		if (mViewReference == null) {
			mViewReference = inflator.inflate(R.layout.activity_search, container, false);
			mRecyclerView = (RecyclerView) mViewReference.findViewById(R.id.recyclerView);
			// Two vertical columns whose cell heights vary with each image.
			mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
			mProgress = (ProgressBar) mViewReference.findViewById(R.id.progressBar);
			mSearchView = (EditText) mViewReference.findViewById(R.id.searchView);
			mNoContentTV = (TextView) mViewReference.findViewById(R.id.noContentTextView);
			mPixabayLogo = (TextView) mViewReference.findViewById(R.id.pixabayLogo);
			// Puts the provider's logo drawable on the right of the label; tapping the label opens
			// the provider's site in a browser.
			mPixabayLogo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pixabay_logo, 0);
			mPixabayLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/"));
					startActivity(browserIntent);
				}
			});
			mCancel = (ImageView) mViewReference.findViewById(R.id.crossButton);
			mCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSearchView.setText("");
				}
			});
			mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Returning false keeps the keyboard's default handling of the action.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						search("" + mSearchView.getText());
					}
					return false;
				}
			});
			mSearchView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The clear button shows only while there is text to clear.
					if (TextUtils.isEmpty(s)) {
						mCancel.setVisibility(View.GONE);
					} else {
						mCancel.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}});

			mSearchView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// The HOME key also starts a search with the current text; returning false
					// lets other handling run.
					if (keyCode == KeyEvent.KEYCODE_HOME) {
						search("" + mSearchView.getText());
					}
					return false;
				}});
			// The adapter is attached to the grid only in onResponse, once results exist.
			mAdapter = new BrinotoRecyclerAdapter();
			// mScrollListener is set by a field initializer, so it is already non-null here even
			// though it is declared further down.
			mRecyclerView.setOnScrollListener(mScrollListener);
			showProgress();
			// On first build the default images load, with the progress shown until onResponse or
			// onErrorResponse hides it.
			ImageSearch.getInstance().getDefaultImages(this, this);
		} else {
			if (mViewReference.getParent() != null) {
				((ViewGroup) mViewReference.getParent()).removeView(mViewReference);
			}
		}
		return mViewReference;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A failed request leaves the grid as it was and shows the no-content text.
		hideProgress();
		mNoContentTV.setVisibility(View.VISIBLE);
	}

	private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Starting a drag hides the keyboard and pulls focus from the search box into the
			// grid.
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
				Utils.hideSoftKeyboard(mContext, mViewReference);
				mRecyclerView.requestFocus();
			}
		}
	};

	@Override
	public void onResponse(Object response) {
		hideProgress();
		// Any other response type, or an empty list, shows the no-content text. A non-empty list
		// sizes the adapter and sets it on the grid again, so the grid rebinds from the new items.
		if (response != null && response instanceof Categories) {
			mArrayList = ((Categories) response).getArrlistItem();
			if (mArrayList != null && mArrayList.size() > 0) {
				mAdapter.setParamaters(mArrayList.size(), this);
				mRecyclerView.setAdapter(mAdapter);
				mNoContentTV.setVisibility(View.GONE);
			} else {
				mNoContentTV.setVisibility(View.VISIBLE);
			}
		} else {
			mNoContentTV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted 100 ms after resume; it moves focus to the logo and hides the keyboard, so the
		// search box does not open the keyboard on return.
		mSearchView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPixabayLogo.requestFocus();
				Utils.hideSoftKeyboard(mContext, mViewReference);
			}
		}, 100);
	}

	public void setOnImageSelectionListener(Interfaces.OnImageSelectedListener imageSelectionListener) {
		this.mOnImageSelectionListener = imageSelectionListener;
	}
}
