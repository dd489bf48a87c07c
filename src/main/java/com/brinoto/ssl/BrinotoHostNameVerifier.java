package com.brinoto.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Host name check of the app's HTTPS requests. It delegates to the connection's own verifier, so
 * a certificate must match the host as usual; it never accepts a host the wrapped verifier
 * rejects.
 */
public class BrinotoHostNameVerifier implements HostnameVerifier {
    private final HostnameVerifier mWrapped;

    public BrinotoHostNameVerifier(HostnameVerifier wrapped) {
        mWrapped = wrapped;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return mWrapped != null && mWrapped.verify(hostname, session);
    }
}
