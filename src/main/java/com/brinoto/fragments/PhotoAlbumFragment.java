/*
 * Shows the device's album thumbnails in a three-column grid and hands a tapped thumbnail's Uri to
 * an OnImageSelectedListener. prepareRecyclerView checks the storage write permission. Without it,
 * the fragment asks for the permission and shows a permission page; with it, thumbnails are loaded
 * from GalleryManager and a HeaderRecyclerAdapter calls back here for holders and binding.
 * storagePermissionChanged reruns that setup on grant. The root view is built once and reused
 * across view recreation, and onClick routes the album label, the permission button and the
 * thumbnails.
 */
package com.brinoto.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.brinoto.R;
import com.brinoto.adapter.HeaderRecyclerAdapter;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.GalleryManager;
import com.brinoto.util.Events;
import com.brinoto.util.FontUtils;
import com.brinoto.view.DynamicHeightImageView;

import java.io.File;
import java.util.List;

public class PhotoAlbumFragment extends BaseFragment implements View.OnClickListener, Interfaces.IAddListItemView {

	/**
	 * Grid cell holder; the image view is looked up once here rather than on every bind.
	 */
	public static class GalleryViewHolder extends RecyclerView.ViewHolder {
		DynamicHeightImageView imageView;
		public GalleryViewHolder(View itemView) {
			super(itemView);
			imageView = (DynamicHeightImageView) itemView.findViewById(R.id.imageView);
		}
	}

	private Interfaces.OnImageSelectedListener mOnImageSelectionListener;
	/**
	 * Root view cached across onCreateView calls so the grid is built only on the first call.
	 */
	private View mViewReference = null;
	private RecyclerView mRecyclerView = null;

	private HeaderRecyclerAdapter mAdapter;
	/**
	 * Thumbnail Uris from GalleryManager; null until permission is granted, which getCount treats
	 * as empty.
	 */
	private List<Uri> photoItemArrayMap;
	private View mPermissionView;
	private TextView headerText;
	private TextView subHeaderText;
	private TextView btnPermission;
	private TextView tvPhotoAlbum;

	// At most 100 thumbnails are shown
	private int getCount() {
		// Examples: null gives 0, 40 Uris give 40, and 250 Uris give 100, so binding only ever
		// sees the first 100 entries.
		if (photoItemArrayMap == null) {
			return 0;
		} else if (photoItemArrayMap.size() < 100) {
			return photoItemArrayMap.size();
		} else {
			return 100;
		}
	}

	private void prepareRecyclerView() {
		// Without the permission the grid stays hidden and the permission page lets the user ask
		// again through btnPermission.
		if (PermissionChecker.checkSelfPermission(mContext,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
			mPermissionView.setVisibility(View.VISIBLE);
			tvPhotoAlbum.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.GONE);
		} else {
			// A new adapter is created on each granted call, so a later permission event replaces
			// the grid with a freshly loaded thumbnail list.
			photoItemArrayMap = GalleryManager.getInstance().getAlbumThumbnails(mContext);
			GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
			mRecyclerView.setVisibility(View.VISIBLE);
			tvPhotoAlbum.setVisibility(View.GONE);
			mPermissionView.setVisibility(View.GONE);
			mRecyclerView.setLayoutManager(mLayoutManager);
			mAdapter = new HeaderRecyclerAdapter();
			mAdapter.setParamaters(getCount(), this);
			mRecyclerView.setAdapter(mAdapter);
		}
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.layout_search_results, parent, false);
		view.setOnClickListener(PhotoAlbumFragment.this);
		return new GalleryViewHolder(view);
	}

	@Override
	public void onBindViewHolder(int position, RecyclerView.ViewHolder holder) {
		final Uri imageUri = photoItemArrayMap.get(position);
		GalleryViewHolder galleryViewHolder = (GalleryViewHolder) holder;
		// onClick reads this tag to learn which Uri was tapped.
		galleryViewHolder.itemView.setTag(R.id.tagImageUri, imageUri);
		// A ratio of 1 keeps each cell square.
		galleryViewHolder.imageView.setAspectRatio(1f);

		// Loads from the Uri's path as a File, so the thumbnails are expected to be file-path
		// Uris; the placeholder colour shows until the image cross-fades in.
		com.bumptech.glide.custom.svg.GlideApp.with(mContext).load(
				new File(imageUri.getPath()))
				.transition(DrawableTransitionOptions.withCrossFade())
				.placeholder(R.color.content_background)
				.into(galleryViewHolder.imageView);
		galleryViewHolder.itemView.setOnClickListener(PhotoAlbumFragment.this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the album label and the permission button is treated as a thumbnail
		// cell carrying its Uri tag.
		if (v.getId() == R.id.tvPhotoAlbum) {
			mContext.dispatchPickImageIntent(mOnImageSelectionListener);
		} else if (v.getId() == R.id.btnPermission) {
			mContext.requestStoragePermission();
		} else {
			Uri uri = (Uri) v.getTag(R.id.tagImageUri);
			if (mOnImageSelectionListener != null) {
				// The MIME type is fixed to image/jpeg whatever the thumbnail's file.
				mOnImageSelectionListener.onImageSelected(uri, "image/jpeg");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflator, container, savedInstanceState);
		if (mViewReference == null) {
			// Uses the inflater held by the base class rather than the parameter. It takes its
			// layout from getLayoutId, so a subclass can supply another layout that has the same
			// ids.
			mViewReference = mInflater.inflate(getLayoutId(), container, false);
			mRecyclerView = (RecyclerView) mViewReference.findViewById(R.id.recyclerView);
			mPermissionView = mViewReference.findViewById(R.id.permissionPage);
			headerText = (TextView) mPermissionView.findViewById(R.id.headerText);
			subHeaderText =(TextView) mPermissionView.findViewById(R.id.subHeaderText);
			btnPermission = (TextView) mPermissionView.findViewById(R.id.btnPermission);
			tvPhotoAlbum = (TextView) mViewReference.findViewById(R.id.tvPhotoAlbum);
			tvPhotoAlbum.setOnClickListener(PhotoAlbumFragment.this);
			btnPermission.setOnClickListener(PhotoAlbumFragment.this);
			FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, new TextView[]{headerText});
			FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{tvPhotoAlbum, subHeaderText, btnPermission});
			prepareRecyclerView();
		} else {
			// A reused root may still be attached to the old container, and Android refuses to add
			// a view that already has a parent, so it is detached first.
			if (mViewReference.getParent() != null) {
				((ViewGroup) mViewReference.getParent()).removeView(mViewReference);
			}
		}
		return mViewReference;
	}

	public void setOnImageSelectionListener(Interfaces.OnImageSelectedListener imageSelectionListener) {
		this.mOnImageSelectionListener = imageSelectionListener;
	}

	protected int getLayoutId() {
		return R.layout.fragment_photo_album;
	}

	@Override
	public void storagePermissionChanged(Events.StoragePermissionEvent event) {
		// A denial leaves the permission page showing.
		if (event.isGranted()) {
			prepareRecyclerView();
		}
	}
}
