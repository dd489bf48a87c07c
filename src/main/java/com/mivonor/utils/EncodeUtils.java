/*
 * Wraps Android's Base64 with the NO_WRAP flag, so encoded output has no line breaks; both decode
 * overloads and the byte-array encode return an empty array for null or empty input.
 */
package com.mivonor.utils;

import android.util.Base64;

public class EncodeUtils {

    //编码
    public static byte[] base64Encode(String value) {
        // Converts the string with the platform default charset before encoding.
        return base64Encode(value.getBytes());
    }

    public static byte[] base64Encode(byte[] bytes) {
        return (bytes == null || bytes.length == 0)
                ? new byte[0]
                : Base64.encode(bytes, Base64.NO_WRAP);
    }

    //解码
    public static byte[] base64Decode(String value) {
        return (value == null || value.length() == 0)
                ? new byte[0]
                : Base64.decode(value, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(byte[] value) {
        return (value == null || value.length == 0)
                ? new byte[0]
                : Base64.decode(value, Base64.NO_WRAP);
    }

}
