/*
 * A Volley retry policy with a fixed 30-second timeout and a backoff multiplier of zero; retries
 * are zero unless the caller passes a count.
 */
package com.brinoto.volley;

import com.android.volley.DefaultRetryPolicy;

public class CustomRetryPolicy extends DefaultRetryPolicy{

    private static int DEFAULT_TIMEOUT_MS = 30 * 1000; //30sec

    public CustomRetryPolicy(){
        super(DEFAULT_TIMEOUT_MS, 0, 0f);
    }

    public CustomRetryPolicy(int maxRetries){
        super(DEFAULT_TIMEOUT_MS, maxRetries, 0f);
    }


}
