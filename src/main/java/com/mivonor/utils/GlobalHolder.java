/*
 * Lazily creates one process-wide holder whose executor is a fixed pool of four threads, built on
 * the first getExecutor call and reused afterwards. The method is synchronized so concurrent first
 * calls cannot create two pools.
 */
package com.mivonor.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GlobalHolder {
    private Executor mExecutor;
    private GlobalHolder() {

    }

    private static class SingletonClassInstance {
        private static final GlobalHolder instance = new GlobalHolder();
    }

    public static GlobalHolder getInstance() {
        return SingletonClassInstance.instance;
    }

    public synchronized Executor getExecutor() {
        ThreadFactory threadFactory = new ThreadFactory() {
            int index = 0;

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                // Threads are named global-holder-worker-0, -1 and so on, in creation order.
                thread.setName("global-holder-worker-" + (index++));
                return thread;
            }
        };
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(4, threadFactory);
        }
        return mExecutor;
    }

}
