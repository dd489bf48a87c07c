package com.brinoto.util;

/**
 * Events posted on BrinotoEventBus.
 */
public class Events {

    /**
     * The answer to a storage permission request.
     */
    public static class StoragePermissionEvent {
        private final boolean mGranted;

        public StoragePermissionEvent(boolean granted) {
            mGranted = granted;
        }

        public boolean isGranted() {
            return mGranted;
        }
    }

    /**
     * The answer to a camera permission request.
     */
    public static class CameraPermissionEvent {
        private final boolean mGranted;

        public CameraPermissionEvent(boolean granted) {
            mGranted = granted;
        }

        public boolean isGranted() {
            return mGranted;
        }
    }

    /**
     * The signed-in user's VIP state was saved from the app server (after a payment or a
     * refresh); receivers re-read the purchase state from LoginManager.
     */
    public static class PurchaseFinishedEvent {
    }

    /**
     * The ad configuration changed; ad containers are refreshed.
     */
    public static class AdRefreshEvent {
    }
}
