/*
 * Handles a tap on a draft's delete control. It reads the Post from the tapped view's tag, shows
 * the progress dialog, and asks the database helper to delete the post, with a
 * DeleteCompleteListener handling completion.
 */
package com.brinoto.view;

import android.view.View;

import com.brinoto.dbhelper.BrinotoHelper;
import com.brinoto.models.Post;

class DeleteClickListener implements View.OnClickListener {
  final DraftItemView draftItemView;
  final DraftItemView.DraftItemViewHolder viewHolder;

  DeleteClickListener(DraftItemView draftItemView, DraftItemView.DraftItemViewHolder viewHolder) {
    this.draftItemView = draftItemView;
    this.viewHolder = viewHolder;
  }

  @Override public void onClick(View v) {
    final Post p = (Post) v.getTag();
    // A view with no Post tag is ignored, so no dialog is shown and nothing is deleted.
    if (p != null) {
      draftItemView.mContext.showDialog(false);
      BrinotoHelper.getInstance()
          .delete(p, new DeleteCompleteListener(this));
    }
  }
}
