/*
 * Custom action bar for the edit screen that inflates its layout into itself and sends button
 * clicks to the EditFragment or the hosting BaseActivity. Share and save start disabled and are
 * switched by enableShareAndUpload. The premium button is shown or hidden from LoginManager's
 * premium flag, both at setup and on refreshView. The overflow popup shows a save-draft item only
 * for the ripple drawer when the fragment allows saving.
 */
package com.brinoto.actionbar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.activities.BrinotoFragmentActivity;
import com.brinoto.fragments.EditFragment;
import com.brinoto.login.LoginManager;
import com.brinoto.managers.DeviceResourceManager;

public class ActionBarEdit
  extends LinearLayout
  implements View.OnClickListener
{
  private ImageView btnSave;
  private EditFragment mFragment;
  private ImageView mShareButton;
  private TextView tvSave;
  private TextView tvShare;
  private BaseActivity mContext;
  private int drawerId;
  private LinearLayout llShare;
  private LinearLayout llSave;

  /**
   * The context must be a BaseActivity, or the cast during setup throws ClassCastException;
   * drawerId later decides whether the popup offers save-draft.
   */
  public ActionBarEdit(Context paramContext, EditFragment paramEditFragment, int paramInt)
  {
    super(paramContext);
    this.drawerId = paramInt;
    initialiseActionBar(paramContext, paramContext.getString(R.string.home), paramEditFragment);
  }

  public void enableShareAndUpload(boolean paramBoolean)
  {
    // text is white when enabled, translucent grey when disabled
    this.mShareButton.setImageResource(paramBoolean ? R.drawable.ic_action_save : R.drawable.ic_action_save_disabled);
    this.tvShare.setTextColor(paramBoolean ? -1 : -1279344962);
    // The save icon and label follow the same flag as share; the negated condition on the label
    // still gives white when enabled.
    this.btnSave.setImageResource(paramBoolean ? com.czp.motion.R.drawable.app_icon_save : com.czp.motion.R.drawable.app_icon_save_disable);
    // Only icons and colours change here; the share and save containers keep their click listeners
    // either way.
    this.tvSave.setTextColor(!paramBoolean ? -1279344962 : -1);
  }

  private void initialiseActionBar(Context paramContext, String paramString, EditFragment paramEditFragment)
  {
    this.mFragment = paramEditFragment;
    this.mContext = ((BaseActivity)paramContext);
    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
    setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    LayoutInflater.from(paramContext).inflate(R.layout.actionbar_home_ripple, this);
    this.mShareButton = ((ImageView)findViewById(R.id.btnShare));
    this.btnSave = ((ImageView)findViewById(R.id.btnSave));
    this.tvShare = ((TextView)findViewById(com.czp.motion.R.id.tvShare));
    this.tvSave = ((TextView)findViewById(com.czp.motion.R.id.tvSave));
    this.llShare = ((LinearLayout)findViewById(com.czp.motion.R.id.llShare));
    this.llSave = ((LinearLayout)findViewById(com.czp.motion.R.id.llSave));
    // Photos, back, tutorial and more-options are wired only if the inflated layout contains them.
    // btnGoPremium, btnSettings, llShare and llSave are used without checks, so a layout lacking
    // them throws NullPointerException.
    if (findViewById(R.id.btnPhotos) != null) {
      findViewById(R.id.btnPhotos).setOnClickListener(this);
    }
    if (findViewById(R.id.btnBack) != null) {
      findViewById(R.id.btnBack).setOnClickListener(this);
    }
    if (findViewById(com.czp.motion.R.id.btnTutorial) != null) {
      findViewById(com.czp.motion.R.id.btnTutorial).setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView)
        {
          BrinotoFragmentActivity.gotoNewTutorialPage(ActionBarEdit.this.getContext());
        }
      });
    }
    if (findViewById(R.id.btnMoreOptions) != null) {
      findViewById(R.id.btnMoreOptions).setOnClickListener(this);
    }
    if (LoginManager.getInstance().isPremium())
    {
      // 8 is GONE and 0 is VISIBLE; the listener is attached only when the button is shown.
      findViewById(R.id.btnGoPremium).setVisibility(8);
    }
    else
    {
      findViewById(R.id.btnGoPremium).setVisibility(0);
      findViewById(R.id.btnGoPremium).setOnClickListener(this);
    }
    findViewById(R.id.btnSettings).setOnClickListener(this);
    this.llShare.setOnClickListener(this);
    this.llSave.setOnClickListener(this);
    // Share and save start in the disabled look until a caller passes true.
    enableShareAndUpload(false);
  }

  public void onClick(View paramView)
  {
    // Switching on resource ids as case labels requires them to be compile-time constants.
    switch (paramView.getId())
    {
    case R.id.btnBack:
      if (this.mFragment != null) {
        // Passing true to askToSaveEdits is the only place the null fragment is tolerated; the
        // other cases call the fragment directly.
        this.mFragment.askToSaveEdits(true);
      }
      break;
    case R.id.btnGoPremium:
      this.mContext.launchProPage();
      break;
    case R.id.btnMoreOptions:
      showPopup(paramView);
      break;
    case R.id.btnPhotos:
      this.mFragment.handleImageSelectionIntent();
      break;
    case R.id.btnSettings:
    {
      Intent localIntent = new Intent(this.mContext, BrinotoFragmentActivity.class);
      // Opens the fragment activity with the settings page id as a deep-link extra.
      localIntent.putExtra("bundle_key_deeplink", R.id.SettingsPage);
      this.mContext.startActivity(localIntent);
      break;
    }
    case com.czp.motion.R.id.llSave:
      this.mFragment.saveDraft();
      break;
    case com.czp.motion.R.id.llShare:
      this.mFragment.share();
      // After sharing, the stored edit status flag is reset to false.
      DeviceResourceManager.writeToPreferences(this.mContext, "PREFF_EDIT_STATUS", false);
      break;
    default:
      break;
    }
  }

  public void refreshView()
  {
    // Unlike setup, this skips silently when the layout has no premium button, and re-applies
    // visibility so a change in premium state shows without rebuilding the bar.
    if (findViewById(R.id.btnGoPremium) != null)
    {
      if (LoginManager.getInstance().isPremium())
      {
        findViewById(R.id.btnGoPremium).setVisibility(8);
        return;
      }
      findViewById(R.id.btnGoPremium).setVisibility(0);
      findViewById(R.id.btnGoPremium).setOnClickListener(this);
    }
  }

  public void showPopup(View paramView)
  {
    PopupMenu localPopupMenu = new PopupMenu(this.mContext, paramView);
    localPopupMenu.getMenuInflater().inflate(R.menu.actions_create, localPopupMenu.getMenu());
    // Save-draft shows only for the ripple drawer and only when the fragment reports saving
    // enabled; for any other drawer it is always hidden.
    if (this.drawerId == R.id.drawer_ripple) {
      localPopupMenu.getMenu().findItem(R.id.menu_item_save_draft).setVisible(this.mFragment.isSaveEnabled());
    } else {
      localPopupMenu.getMenu().findItem(R.id.menu_item_save_draft).setVisible(false);
    }
    localPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    {
      public boolean onMenuItemClick(MenuItem paramAnonymousMenuItem)
      {
        switch (paramAnonymousMenuItem.getItemId())
        {
        case R.id.menu_item_info:
          ActionBarEdit.this.mFragment.showTutorial();
          break;
        case R.id.menu_item_save_draft:
          ActionBarEdit.this.mFragment.saveDraft();
          break;
        default:
          break;
        }
        // Returns false, reporting the click as unhandled even after acting on it.
        return false;
      }
    });
    localPopupMenu.show();
  }
}
