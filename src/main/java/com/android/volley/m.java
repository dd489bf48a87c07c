package com.android.volley;

/**
 * The app's connectivity hook for its Volley fork: the application registers itself here at start
 * (BaseApplication.onCreate), and the network layer asks it before sending a request.
 */
public class m {

    /**
     * Answers whether the device has a connected network.
     */
    public interface a {
        boolean hasInternetAccess();
    }

    private static a sInternetAccess;

    /**
     * Registers the connectivity source; a later call replaces the earlier one.
     */
    public static void a(a internetAccess) {
        sInternetAccess = internetAccess;
    }

    /**
     * True when the registered source reports a connected network, or when none is registered.
     */
    public static boolean b() {
        a internetAccess = sInternetAccess;
        return internetAccess == null || internetAccess.hasInternetAccess();
    }
}
