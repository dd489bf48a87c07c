package com.android.volley;

/**
 * The app's connectivity hook for its Volley fork: the application registers itself here at start
 * (BaseApplication.onCreate).
 */
public class InternetAccess {

    /**
     * Answers whether the device has a connected network.
     */
    public interface Source {
        boolean hasInternetAccess();
    }

    private static Source sSource;

    /**
     * Registers the connectivity source; a later call replaces the earlier one.
     */
    public static void register(Source source) {
        sSource = source;
    }
}
