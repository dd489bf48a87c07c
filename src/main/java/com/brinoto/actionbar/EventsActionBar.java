/*
 * Action bar for the events screen that inflates its layout into itself, sets the title font and
 * wires the profile and go-pro buttons. Profile opens the activity's left drawer. refresh hides
 * the go-pro button for pro users and otherwise shows it with this view as listener.
 */
package com.brinoto.actionbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.login.LoginManager;
import com.brinoto.util.FontUtils;

public class EventsActionBar
  extends LinearLayout
  implements View.OnClickListener
{
  private TextView actionBarTitle;
  private BaseActivity mContext;
  
  public EventsActionBar(Context paramContext)
  {
    super(paramContext);
    initialiseActionBar(paramContext);
  }
  
  public EventsActionBar(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initialiseActionBar(paramContext);
  }
  
  private void initialiseActionBar(Context paramContext)
  {
    // The context must be a BaseActivity; any other context throws ClassCastException here.
    this.mContext = ((BaseActivity)paramContext);
    LayoutInflater.from(paramContext).inflate(R.layout.actionbar_events, this);
    setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    this.actionBarTitle = ((TextView)findViewById(R.id.actionBarTitle));
    findViewById(R.id.btnProfile).setOnClickListener(this);
    refresh();
    FontUtils.setFont(this.mContext, FontUtils.Fonts.BRINOTO_FONT_REGULAR, new TextView[] { this.actionBarTitle });
  }
  
  public void onClick(View paramView)
  {
    int id = paramView.getId();
    // Only btnProfile acts; a btnGoPro click matches no branch and does nothing.
    if ((id != R.id.btnGoPro) && (id == R.id.btnProfile)) {
      this.mContext.openLeftDrawer();
    }
  }
  
  public void refresh()
  {
    // Uses isPro, where the edit bar uses isPremium.
    if (LoginManager.getInstance().isPro())
    {
      findViewById(R.id.btnGoPro).setVisibility(8);
      return;
    }
    findViewById(R.id.btnGoPro).setVisibility(0);
    findViewById(R.id.btnGoPro).setOnClickListener(this);
  }
  
  public void setActionBarTitle(String paramString)
  {
    // Null or empty titles hide the title view entirely instead of showing blank text.
    if (!TextUtils.isEmpty(paramString))
    {
      this.actionBarTitle.setVisibility(View.VISIBLE);
      this.actionBarTitle.setText(paramString);
      return;
    }
    this.actionBarTitle.setVisibility(View.GONE);
  }
}
