package com.brinoto.payment;

import com.brinoto.login.LoginManager;

/**
 * Purchase state for the editor's paid tools. The app's only purchase is the VIP membership, so
 * this answers what LoginManager answers and the two checks cannot disagree.
 */
public class PurchaseManager {
    private static PurchaseManager sInstance;

    public static synchronized PurchaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new PurchaseManager();
        }
        return sInstance;
    }

    /**
     * True only while the signed-in user's membership is paid and not expired.
     */
    public boolean isPremium() {
        return LoginManager.getInstance().isPremium();
    }
}
