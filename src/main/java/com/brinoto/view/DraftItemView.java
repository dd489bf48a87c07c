/*
 * Builds and binds RecyclerView rows for saved drafts: createViewHolder inflates a row and sets
 * its fonts, and populateView fills it from a Post. Binding loads the post image through Glide and
 * shows the last-edited time when one exists. It also wires the delete button to a confirmation
 * alert that deletes through the database helper and then reports the row's adapter position to
 * the delete listener. The Post is stored as a tag on both the row and the delete button so that
 * the click handlers can recover it. Tapping a row opens that post in the editor.
 */
package com.brinoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brinoto.R;
import com.brinoto.dbhelper.BrinotoHelper;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.models.Post;
import com.brinoto.util.FontUtils;
import com.brinoto.util.StringSignature;

import java.util.Date;

public class DraftItemView extends BaseView {

  /**
   * May be null; deletion then still happens, but no position is reported.
   */
  private Interfaces.iContentDeleteListener iContentDeleteListener;

  public DraftItemView(Context context, BaseFragment fragment,
      Interfaces.iContentDeleteListener listener) {
    super(context, fragment);
    iContentDeleteListener = listener;
  }

  // Gives the delete listeners in this package access to the private listener field.
  static Interfaces.iContentDeleteListener getContentDeleteListener(DraftItemView view) {
    return view.iContentDeleteListener;
  }

  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, final int viewType) {

    final DraftItemViewHolder itemViewHolder = new DraftItemViewHolder(
        mInflater.inflate(R.layout.layout_draft_item, parent, false));
    FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR,
        new TextView[] {itemViewHolder.lastEdited});
    FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,
        new TextView[] {itemViewHolder.lastEditedValue});
    return itemViewHolder;
  }

  /**
   * Only rows tagged with a Post in populateDraftView launch the editor; a view without a tag does
   * nothing here.
   */
  @Override public void onClick(View v) {
    super.onClick(v);
    final Post post = (Post) v.getTag();
    if (post != null) {
      mContext.launchEditPost(post);
    }
  }

  /**
   * Holders of any other type are left untouched.
   */
  public void populateView(RecyclerView.ViewHolder viewholder, Post post, int position) {
    if (viewholder instanceof DraftItemViewHolder) {
      populateDraftView((DraftItemViewHolder) viewholder, post, position);
    }
  }

  private void populateDraftView(final DraftItemViewHolder itemViewHolder, final Post post,
      int position) {

    // The URL tag lets the asynchronous callback detect that this recycled holder was rebound to
    // another post before the bitmap arrived, so a stale image is not shown.
    itemViewHolder.imgPost.setTag(post.getContentUrl());
    Glide.with(this)
        .asBitmap()
        .load(post.getContentUrl())
        .signature(new StringSignature(post.getUpdatedDate()))
        .priority(Priority.IMMEDIATE)
        .into(new SimpleTarget<Bitmap>() {
          @Override public void onResourceReady(final Bitmap resource,
              Transition<? super Bitmap> transition) {
            final Object tag = itemViewHolder.imgPost.getTag();
            // An empty URL never shows a bitmap, even if Glide returns one.
            if (resource != null && !TextUtils.isEmpty(post.getContentUrl()) && post.getContentUrl()
                .equals(tag)) {
              itemViewHolder.imgPost.setImageBitmap(resource);
            }
          }
        });

    // A date of zero or below means no timestamp, so both labels are hidden rather than showing
    // the epoch.
    if (post.getUpdatedDate() > 0) {
      itemViewHolder.lastEdited.setVisibility(View.VISIBLE);
      itemViewHolder.lastEditedValue.setVisibility(View.VISIBLE);
      // Formats in local time as four-digit year, month, day, then 24-hour hour and minute.
      itemViewHolder.lastEditedValue.setText(
          DateFormat.format("yyyy-MM-dd HH:mm", new Date(post.getUpdatedDate())).toString());
    } else {
      itemViewHolder.lastEdited.setVisibility(View.GONE);
      itemViewHolder.lastEditedValue.setVisibility(View.GONE);
    }

    itemViewHolder.btnDelete.setTag(post);
    itemViewHolder.btnDelete.setOnClickListener(v -> {
      final Post p = (Post) v.getTag();
      if (p != null) {
        // The delete only starts after the positive choice; the negative choice has an empty
        // handler and just dismisses the alert.
        mContext.alert("确定要删除该作品吗？", "确定", (dialog, which) -> {
          mContext.showDialog(false);
          BrinotoHelper.getInstance().delete(p, () -> {
            mContext.hideDialog();
            if (iContentDeleteListener != null) {
              // The position is read when the delete completes, so the listener gets the row's
              // current place in the adapter.
              iContentDeleteListener.onContentDeleted(itemViewHolder.getAdapterPosition());
            }
          });
        }, "取消", (dialog, which) -> {
        });
      }
    });

    itemViewHolder.itemView.setTag(post);
    // This view's onClick reads the Post tag set just above.
    itemViewHolder.itemView.setOnClickListener(this);
  }

  /**
   * Rows come from createViewHolder and populateView, so there is no standalone view to return.
   */
  @Override public View getPopulatedView() {
    return null;
  }

  public void stopAnimation(boolean fullStop) {
  }

  /**
   * Looks up the four child views once per inflated row so binding does no findViewById calls.
   */
  public static class DraftItemViewHolder extends RecyclerView.ViewHolder {

    ImageView imgPost, btnDelete;
    TextView lastEdited, lastEditedValue;

    public DraftItemViewHolder(View view) {
      super(view);
      imgPost = view.findViewById(R.id.imgPost);
      lastEdited = view.findViewById(R.id.lastEdited);
      lastEditedValue = view.findViewById(R.id.lastEditedValue);
      btnDelete = view.findViewById(R.id.btnDelete);
    }
  }
}
