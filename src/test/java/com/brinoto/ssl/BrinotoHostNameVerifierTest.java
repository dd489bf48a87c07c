package com.brinoto.ssl;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BrinotoHostNameVerifierTest {

    /** The wrapper accepts exactly the hosts the connection's own verifier accepts. */
    @Test
    public void followsTheWrappedVerifier() {
        BrinotoHostNameVerifier verifier = new BrinotoHostNameVerifier((host, session) -> host.equals("data.app.example"));
        assertTrue(verifier.verify("data.app.example", null));
        assertFalse(verifier.verify("evil.example", null));
    }

    /** Without a verifier to ask, no host passes. */
    @Test
    public void rejectsWithoutAWrappedVerifier() {
        assertFalse(new BrinotoHostNameVerifier(null).verify("data.app.example", null));
    }
}
