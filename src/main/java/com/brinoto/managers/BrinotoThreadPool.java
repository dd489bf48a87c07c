package com.brinoto.managers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background worker: one thread, so submitted jobs run one after another in
 * submission order (the mask cutout relies on that order).
 */
public class BrinotoThreadPool {
    private static ExecutorService sSingleThreadExecutor;

    /**
     * Returns the shared serial executor, created on first use.
     */
    public static synchronized ExecutorService getSingleThreadExecuter() {
        if (sSingleThreadExecutor == null) {
            sSingleThreadExecutor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "brinoto-worker");
                thread.setDaemon(true);
                return thread;
            });
        }
        return sSingleThreadExecutor;
    }
}
