package com.brinoto;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for the app's string-hiding library mivonor_core, which this host doesn't have
 * (nothing here decodes it or knows its strings): {@code sync} answers an empty string, so the
 * feed's request token is made over an empty salt. Named in robolectric.properties.
 */
@Implements(AESCryptor.class)
public class ShadowAESCryptor {

    @Implementation
    protected static String sync(Context context) {
        return "";
    }
}
