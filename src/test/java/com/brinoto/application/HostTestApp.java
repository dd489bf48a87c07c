package com.brinoto.application;

import com.mivonor.motion.TestMotionApp;

/**
 * TestMotionApp on a host without the hidden-strings library mivonor_core, which a phone has: the
 * device value AESCryptor.syncNow reads from it (the salt of the feed requests' token) comes from
 * the host as an opaque value instead, so the editor's catalog requests can be queued.
 */
public class HostTestApp extends TestMotionApp {

    @Override
    public String getAESCryptorString() {
        return "host";
    }
}
