package com.brinoto.login;

import com.mivonor.model.User;

/**
 * The app's entitlement checks. They answer only from the purchase state the app holds: the
 * signed-in user's VIP membership as the app server reported it (User.currentUser, kept by
 * User.saveUser / User.tryLogin). A membership counts while isVip is set and vipEndTime (ms) is
 * still ahead; signed out, not VIP or expired means unpaid: not premium, ads on.
 */
public class LoginManager {
    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * True while the signed-in user's VIP membership is paid and not expired.
     */
    public boolean isVip() {
        User user = User.currentUser;
        return user != null && user.isVip && user.vipEndTime > System.currentTimeMillis();
    }

    /**
     * Premium features (no watermark, premium stickers and modes) come with the VIP membership.
     */
    public boolean isPremium() {
        return isVip();
    }

    /**
     * Pro settings (higher speed, resolution, repetitions) come with the VIP membership.
     */
    public boolean isPro() {
        return isVip();
    }

    /**
     * Ads are shown unless the user holds a paid membership.
     */
    public boolean isAdEnabled() {
        return !isVip();
    }

    /**
     * The signed-in user, or null when signed out.
     */
    public UserInfo getUserInfo() {
        User user = User.currentUser;
        return user != null ? new UserInfo(user) : null;
    }

    /**
     * What the app records about the signed-in user alongside its drafts.
     */
    public static class UserInfo {
        private final String mSystemRefKey;

        UserInfo(User user) {
            mSystemRefKey = user.id;
        }

        /**
         * The user's id on the app server.
         */
        public String getSystemRefKey() {
            return mSystemRefKey;
        }
    }
}
