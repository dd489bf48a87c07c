/*
 * Builds a settings screen and a secondary assist screen from one fragment, picking which one from
 * the VIEW_MODE argument read in onCreateView. Each screen fills llParent with rows from
 * getListItem and getHeaderItem, and every row is tagged with a Type. Taps come back through
 * onClick to handleClick, which starts an activity, an intent or a new fragment for that Type. The
 * settings screen also plays a muted, looping video banner that opens the premium page for users
 * who are not premium. Between onResume and onPause the fragment listens on the event bus, so
 * purchaseFinished can toggle premium-related views, and onPurchaseChange rebuilds the settings
 * rows.
 */
package com.brinoto.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brinoto.R;
import com.brinoto.actionbar.ActionBarGeneric;
import com.brinoto.activities.BrinotoFragmentActivity;
import com.brinoto.activities.VideoPlayerActivity;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.login.LoginManager;
import com.brinoto.scalablevideo.ScalableType;
import com.brinoto.scalablevideo.ScalableVideoView;
import com.brinoto.util.Events;
import com.brinoto.util.FontUtils;
import com.brinoto.util.BrinotoEventBus;
import com.brinoto.util.Utils;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private static final String SCREEN_NAME = "SettingsScreen";

    /**
     * Premium upsell label on the settings screen; it starts hidden for premium users and is
     * toggled again by purchaseFinished. It stays null in assist mode.
     */
    private TextView tvBrinotoPlus;

    /**
     * Row identities stored as view tags and dispatched by handleClick. VERSION, APNG and
     * CONSUME_PRODUCT have no case there, so a row tagged with one of them does nothing when
     * tapped.
     */
    private enum Type {
        GO_PREMIUM, RATE_APP, SHARE_APP, FEEDBACK, ASSIST, CLEAR_DRAFTS, WALK_THROUGH, TERMS_OF_USE, PRIVACY_POLICY, VERSION, USER_SETTINGS, NOTIF_SETTINGS, TUTORIAL, APNG, CONSUME_PRODUCT
    }

    /**
     * Container that receives the generated rows. It is set by whichever populate method ran last
     * and stays null until then, which purchaseFinished checks.
     */
    private LinearLayout llParent = null;

    private Resources mRes = null;

    /**
     * When non-null, its action runs right after the settings rows are built, as if that row had
     * been tapped on open.
     */
    private Type defaultPage = null;

    /**
     * Only assigned by playBackgroundVideo, so it stays null in assist mode; onResume and onPause
     * check it for that reason.
     */
    private ScalableVideoView mBgVideoView = null;

    /**
     * 0 selects the settings layout and 1 the assist layout; it is read from the "VIEW_MODE"
     * argument and defaults to 0 when there are no arguments.
     */
    private int VIEW_MODE = 0;

    @Override
    public void initUiFirstTime() {
    }

    @Override
    public void setActionBar() {
        setActionBar(new ActionBarGeneric(mContext, mContext.getString(R.string.settings)));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            VIEW_MODE = b.getInt("VIEW_MODE", 0);
        }
        // The ASSIST row starts a new instance of this fragment with VIEW_MODE 1, which leads to
        // the second branch.
        switch (VIEW_MODE) {
            case 0:
                mView = inflater.inflate(R.layout.fragment_settings, container, false);
                mView.findViewById(R.id.imgBack).setOnClickListener(this);

                ((TextView) mView.findViewById(R.id.actionBarTitle)).setText(mContext.getString(R.string.settings));

                tvBrinotoPlus = mView.findViewById(R.id.tvBrinotoPro);

                TextView tvTitle = mView.findViewById(R.id.actionBarTitle);

                FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvTitle);

                FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tvBrinotoPlus);

                // Premium users never see the upsell label, so it is hidden before any purchase
                // event arrives.
                if (LoginManager.getInstance().isPremium()) {
                    tvBrinotoPlus.setVisibility(View.GONE);
                }

                // The rows must exist before defaultPage is handled or the banner is set up,
                // because both paths can reach handleClick.
                populateViewForSettings(container);

                if (defaultPage != null) {
                    handleClick(defaultPage);
                }

                playBackgroundVideo();
                break;

            case 1:
                mView = inflater.inflate(R.layout.fragment_assist, container, false);
                mView.findViewById(R.id.imgBack).setOnClickListener(this);
                ((TextView) mView.findViewById(R.id.actionBarTitle)).setText(mContext.getString(R.string.assist));
                populateViewForAssist(container);
                break;
        }
        // Runs after either branch so the rows built above also get the regular custom font.
        FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, mView);
        return mView;
    }

    /**
     * Section header row: 16dp left padding and half that above and below, with no right padding;
     * the dp value is converted by Utils.dpToPx, so the pixel result depends on the screen
     * density.
     */
    private View getHeaderItem(final String title) {
        TextView tvHeader = new TextView(mContext);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = Utils.dpToPx(mContext, 16);
        int paddingHalf = padding / 2;
        tvHeader.setPadding(padding, paddingHalf, 0, paddingHalf);
        tvHeader.setLayoutParams(layoutparams);
        tvHeader.setText(title);
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_color_alpha_30));
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvHeader);
        return tvHeader;
    }

    /**
     * Inflates one settings row. An icon of -1 hides the icon view, and a null or empty rightText
     * hides the right-hand text. The Type tag and this fragment as click listener are what let
     * onClick route the tap to handleClick.
     */
    private View getListItem(final ViewGroup container, final String title, String rightText, final int icon, final Type tag, final boolean isClickable, final boolean hideDivider) {
        View view = mInflater.inflate(R.layout.view_item_settings, container, false);
        TextView tv = view.findViewById(R.id.text);
        if (icon != -1) {
            view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            Drawable unwrappedDrawable = ContextCompat.getDrawable(mContext, icon);
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(unwrappedDrawable);
        } else
            view.findViewById(R.id.icon).setVisibility(View.GONE);

        if (!TextUtils.isEmpty(rightText)) {
            view.findViewById(R.id.rightText).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.rightText)).setText(rightText);
        } else
            view.findViewById(R.id.rightText).setVisibility(View.GONE);

        view.findViewById(R.id.dividerView).setVisibility(hideDivider ? View.GONE : View.VISIBLE);

        tv.setText(title);
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tv);
        view.setTag(tag);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Central action dispatcher shared by row taps, the video banner and defaultPage. Types with
     * no case fall into default and do nothing.
     */
    private void handleClick(final Type type) {
        switch (type) {
            case TUTORIAL: {
                Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                mContext.startActivity(intent);
            }
            break;

            case RATE_APP:
                com.mivonor.utils.Utils.rateInMarket(mContext);
                break;

            case GO_PREMIUM:
                mContext.launchProPage();
                break;

            // Opens the assist list inside the current host through changeFragment, passing
            // VIEW_MODE 1 so the new instance inflates the assist layout.
            case ASSIST: {
                SettingsFragment fragment = new SettingsFragment();
                Bundle b = new Bundle();
                b.putInt("VIEW_MODE", 1);
                fragment.setArguments(b);

                mContext.changeFragment(fragment);
            }
            break;

            case WALK_THROUGH: {
                Intent intent = new Intent(mContext, BrinotoFragmentActivity.class);
                // The deeplink extra carries a view id that BrinotoFragmentActivity uses to choose
                // which page to show; the same pattern is used for drafts, web pages and
                // notification settings.
                intent.putExtra("bundle_key_deeplink", R.id.WalkThrough);
                mContext.startActivity(intent);
            }
            break;

            case CLEAR_DRAFTS: {
                Intent intent = new Intent(mContext, BrinotoFragmentActivity.class);
                intent.putExtra("bundle_key_deeplink", R.id.DraftPage);
                intent.putExtra("bundle_show_actionbar", true);
                intent.putExtra("bundle_actionbar_title", mContext.getString(R.string.draft));
                mContext.startActivity(intent);
            }
            break;

            case FEEDBACK:
                Uri uri = Uri.parse("mailto:support@mail.example");
                Intent intentFeedback = new Intent(Intent.ACTION_SENDTO, uri);
                intentFeedback.putExtra(Intent.EXTRA_SUBJECT, "Live Photo Feedback - Android");
                // Prefills the mail body with device name, OS version and app version in the form
                // "(device/ os/ version)", followed by two blank lines for the user's message.
                intentFeedback.putExtra(Intent.EXTRA_TEXT, "(" + Utils.getDeviceName(mContext) + "/ " + Utils.getOsVersion(mContext) + "/ " + Utils.getVersionName(mContext) + ")" + "\n\n");
                mContext.startActivity(intentFeedback);
                break;

            case SHARE_APP: {
                // Reads the share strings from the application's resources rather than the
                // fragment's context.
                Resources res = BrinoToApplication.getInstance().getResources();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.share_subject));
                String shareText = res.getString(R.string.share_app_subject) + "\nhttps://play.google.com/store/apps/details?id=com.brinoto&utm_source=android_brinoto&utm_medium=app&utm_campaign=share_app";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                mContext.startActivity(Intent.createChooser(sendIntent, "Insert export chooser title here"));
            }
            break;

            case TERMS_OF_USE:
                // Web pages are only opened when Utils.hasInternetAccess reports a connection;
                // otherwise the host shows its network error alert and nothing is launched.
                if (Utils.hasInternetAccess()) {
                    Intent intentTnC = new Intent(mContext, BrinotoFragmentActivity.class);
                    intentTnC.putExtra("bundle_key_deeplink", R.id.WebPage);
                    intentTnC.putExtra("bundle_actionbar_title", mContext.getString(R.string.tnc));
                    intentTnC.putExtra("bundle_show_actionbar", true);
                    intentTnC.putExtra("bundle_key_deeplink_extraparam1", Utils.getTnC());
                    mContext.startActivity(intentTnC);
                } else {
                    mContext.showNetworkErrorAlert();
                }
                break;

            case PRIVACY_POLICY:
                if (Utils.hasInternetAccess()) {
                    Intent intentPrivacyPolicy = new Intent(mContext, BrinotoFragmentActivity.class);
                    intentPrivacyPolicy.putExtra("bundle_key_deeplink", R.id.WebPage);
                    intentPrivacyPolicy.putExtra("bundle_actionbar_title", mContext.getString(R.string.privacy_policy));
                    intentPrivacyPolicy.putExtra("bundle_show_actionbar", true);
                    intentPrivacyPolicy.putExtra("bundle_key_deeplink_extraparam1", Utils.getPrivacyPolicy());
                    mContext.startActivity(intentPrivacyPolicy);
                } else {
                    mContext.showNetworkErrorAlert();
                }
                break;

            case NOTIF_SETTINGS:
                Intent intentNotif = new Intent(mContext, BrinotoFragmentActivity.class);
                intentNotif.putExtra("bundle_key_deeplink", R.id.NotifSettings);
                intentNotif.putExtra("bundle_show_actionbar", true);
                mContext.startActivity(intentNotif);
                break;

            case USER_SETTINGS:
                BrinotoFragmentActivity.gotoNewSettingsFragment(mContext);
                break;

            default:
                break;
        }
    }

    private void playBackgroundVideo() {
        mBgVideoView = mView.findViewById(R.id.bgVideoView);
        // The banner keeps a fixed aspect ratio to the screen width: for a 1080px-wide screen,
        // 1080 / 1.47 ≈ 734.7, which the int cast truncates to 734px.
        int height = (int) (Utils.getScreenWidth(mContext) / 1.47f);
        ViewGroup.LayoutParams layoutparams = mBgVideoView.getLayoutParams();
        layoutparams.height = height;
        mBgVideoView.setLayoutParams(layoutparams);

        try {
            if (false) {
                throw (IOException) null;
            }
            mBgVideoView.setRawData(R.raw.video_propage);
            mBgVideoView.setScalableType(ScalableType.CENTER_CROP);

            // Playback starts only after asynchronous preparation; looping is enabled and the
            // volume is set to zero there so the banner plays silently.
            mBgVideoView.prepareAsync(
                    new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mBgVideoView.setLooping(true);
                            mp.setVolume(0, 0);
                            mBgVideoView.start();
                        }
                    }
            );
        } catch (IOException e) {
            e.printStackTrace();
        }

        mView.findViewById(R.id.cardBgVideoView).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The banner acts as a premium entry point only for users who are not
                        // premium; for premium users the tap does nothing.
                        if (!LoginManager.getInstance().isPremium()) {
                            handleClick(Type.GO_PREMIUM);
                        }
                    }
                }
        );
    }

    /**
     * Builds the assist list: drafts and walkthrough rows, then an information header with terms,
     * privacy and user-data rows, plus the app version in the separate tvVersion view.
     */
    private void populateViewForAssist(final ViewGroup container) {
        llParent = (LinearLayout) mView.findViewById(R.id.llParent);

        mRes = mContext.getResources();

        // Clearing first keeps rows from being duplicated when the list is built again.
        llParent.removeAllViews();

        llParent.addView(getListItem(container, mRes.getString(R.string.clear_drafts), null, R.drawable.ic_drafts_black_24px, Type.CLEAR_DRAFTS, true, true));
        llParent.addView(getListItem(container, mRes.getString(R.string.walk_through), null, R.drawable.ic_action_walkthrough, Type.WALK_THROUGH, true, true));

        llParent.addView(getHeaderItem(mRes.getString(R.string.information)));
        llParent.addView(getListItem(container, mRes.getString(R.string.tnc), null, -1, Type.TERMS_OF_USE, true, true));
        llParent.addView(getListItem(container, mRes.getString(R.string.privacy_policy), null, -1, Type.PRIVACY_POLICY, true, true));
        llParent.addView(getListItem(container, mRes.getString(R.string.string_user_data), null, -1, Type.USER_SETTINGS, true, true));

        TextView tvVersion = mView.findViewById(R.id.tvVersion);
        tvVersion.setText(mRes.getString(R.string.version) + ": " + Utils.getVersionName(BrinoToApplication.getInstance()));
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvVersion);
    }

    /**
     * Builds the settings list and wires the social buttons to onClick. Those buttons reach
     * handleClick only if their views carry a Type tag. removeAllViews makes it safe to call this
     * again from onPurchaseChange.
     */
    private void populateViewForSettings(final ViewGroup container) {
        llParent = (LinearLayout) mView.findViewById(R.id.llParent);

        mView.findViewById(R.id.btnInstagram).setOnClickListener(this);
        mView.findViewById(R.id.btnFacebook).setOnClickListener(this);
        mView.findViewById(R.id.btnTwitter).setOnClickListener(this);
        mView.findViewById(R.id.btnYoutube).setOnClickListener(this);

        mRes = mContext.getResources();

        llParent.removeAllViews();

        llParent.addView(getListItem(container, mRes.getString(R.string.tutorials), null, R.drawable.ic_info_24px, Type.TUTORIAL, true, true));
        llParent.addView(getListItem(container, mRes.getString(R.string.rate_app), null, R.drawable.ic_rate_star, Type.RATE_APP, true, true));
        llParent.addView(getListItem(container, mRes.getString(R.string.share_app), null, R.drawable.ic_action_share, Type.SHARE_APP, true, true));

        llParent.addView(getListItem(container, mRes.getString(R.string.string_support), null, R.drawable.ic_feedback, Type.FEEDBACK, true, true));
        llParent.addView(getListItem(container, mRes.getString(R.string.assist), null, R.drawable.ic_info_24px, Type.ASSIST, true, true));

        llParent.addView(getListItem(container, mRes.getString(R.string.tnc), null, R.drawable.ic_term, Type.TERMS_OF_USE, true, true));
        llParent.addView(getListItem(container, mRes.getString(R.string.privacy_policy), null, R.drawable.ic_privacy, Type.PRIVACY_POLICY, true, true));
    }

    @Override
    public void onClick(final View v) {
        // The back arrow is matched by id before tags are checked; any other view reaches
        // handleClick only through its Type tag.
        if (v.getId() == R.id.imgBack) {
            onBackPressed(mView);
        } else if (v.getTag() != null) {
            handleClick((Type) v.getTag());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBgVideoView != null)
            mBgVideoView.resume();
        // Registration is paired with the unregister in onPause, so purchase events are only
        // delivered while the fragment is resumed.
        BrinotoEventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBgVideoView != null)
            mBgVideoView.pause();
        BrinotoEventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes view visibility. It shows or hides any row tagged
     * GO_PREMIUM and the upsell label to match the current premium state, and it does nothing
     * before a list has been built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(Events.PurchaseFinishedEvent event) {
        if (llParent != null) {
            if (LoginManager.getInstance().isPremium()) {
                if (llParent.findViewWithTag(Type.GO_PREMIUM) != null)
                    llParent.findViewWithTag(Type.GO_PREMIUM).setVisibility(View.GONE);
                if (tvBrinotoPlus != null) {
                    tvBrinotoPlus.setVisibility(View.GONE);
                }
            } else {
                if (llParent.findViewWithTag(Type.GO_PREMIUM) != null)
                    llParent.findViewWithTag(Type.GO_PREMIUM).setVisibility(View.VISIBLE);
                if (tvBrinotoPlus != null) {
                    tvBrinotoPlus.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPurchaseChange() {
        super.onPurchaseChange();
        // Only the settings layout is rebuilt. The container argument is only used as a layout
        // parent for inflation, so null is passed here.
        if (VIEW_MODE == 0) populateViewForSettings(null);
    }
}
