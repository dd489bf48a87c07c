/*
 * Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api.KsScene (the SDK is not served). Only the
 * members main.com.advertisement.uniad.kuaishou calls.
 */
package com.kwad.sdk.api;

public class KsScene {
    private final long mPosId;

    private KsScene(long posId) {
        mPosId = posId;
    }

    public long getPosId() {
        return mPosId;
    }

    public static class Builder {
        private final long mPosId;

        public Builder(long posId) {
            mPosId = posId;
        }

        /** Accepted and dropped: the placeholder has no orientation. */
        public Builder screenOrientation(int orientation) {
            return this;
        }

        public KsScene build() {
            return new KsScene(mPosId);
        }
    }
}
