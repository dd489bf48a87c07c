/*
 * Builds a MissingSplitsManager for a context from the runtime and a SplitUtils; every instance
 * shares one static AtomicReference, which starts out holding null.
 */
package com.brinoto.managers;

import android.content.Context;

import com.google.android.play.core.missingsplits.MissingSplitsManager;

import java.util.concurrent.atomic.AtomicReference;

public class SplitManagerFactory {
    private static final AtomicReference<Boolean> atomicRef = new AtomicReference<>(null);

    public static MissingSplitsManager create(Context context) {
        return new SplitManager(context, Runtime.getRuntime(), new SplitUtils(context, context.getPackageManager()), atomicRef);
    }
}
