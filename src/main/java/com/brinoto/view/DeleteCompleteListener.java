/*
 * Runs when the helper's delete finishes. It hides the progress dialog and, if the draft view has
 * a delete listener, reports the row's adapter position through the references the click listener
 * holds.
 */
package com.brinoto.view;

import com.brinoto.interfaces.Interfaces;

class DeleteCompleteListener implements Interfaces.iProcessingCompleteListener {
  private final DeleteClickListener clickListener;

  DeleteCompleteListener(DeleteClickListener listener) {
    clickListener = listener;
  }

  @Override public void onProcessingCompleted() {
    clickListener.draftItemView.mContext.hideDialog();
    if (DraftItemView.getContentDeleteListener(clickListener.draftItemView) != null) {
      DraftItemView.getContentDeleteListener(clickListener.draftItemView)
          .onContentDeleted(clickListener.viewHolder.getAdapterPosition());
    }
  }
}
