/*
 * Glide cache key built from a long, so images loaded with different values are cached separately.
 * equals, hashCode and updateDiskCacheKey all use the same decimal string, e.g. 1500 becomes
 * "1500", which keeps memory and disk lookups consistent.
 */
package com.brinoto.util;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class StringSignature implements Key {
    private final String signature;

    public StringSignature(long time) {
        this.signature=String.valueOf(time);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so subclasses never compare equal.
        if (o == null || StringSignature.class != o.getClass()) return false;

        StringSignature that = (StringSignature) o;

        return signature.equals(that.signature);
    }

    @Override
    public int hashCode() {
        return signature.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        try {
            messageDigest.update(signature.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
