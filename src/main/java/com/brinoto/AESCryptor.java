/*
 * Wraps a native library, loaded once in the static block, that encrypts and decrypts byte arrays
 * and returns shader text and a sync string. crypt takes the data, the current time in
 * milliseconds and a mode flag (ENCRYPT 0 or DECRYPT 1). encrypt turns a string into UTF-8 bytes,
 * encrypts them and returns hex, and testDecrypt reverses that path. The hex helpers connect the
 * two, and getShader and syncNow pass the application instance to the native side.
 */
package com.brinoto;

import android.content.Context;

import com.brinoto.application.GLApplication;

import java.io.UnsupportedEncodingException;

public class AESCryptor
{
  public static final int DECRYPT = 1;
  public static final int ENCRYPT = 0;
  
  /**
   * A load failure is only printed; any native method called afterwards throws
   * UnsatisfiedLinkError, which the catch blocks below do not handle.
   */
  static
  {
    try
    {
      System.loadLibrary("mivonor_core");
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
  }
  
  /**
   * Each byte becomes two lowercase hex digits, so {10, -1} gives "0a" + "ff" = "0aff"; a null or
   * empty array returns null, not "".
   */
  public static String bytes2HexStr(byte[] paramArrayOfByte)
  {
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0)) {
      return null;
    }
    StringBuffer localStringBuffer = new StringBuffer();
    int i = 0;
    for (;;)
    {
      if (i >= paramArrayOfByte.length) {
        return localStringBuffer.toString();
      }
      // Masking with 0xFF maps negative bytes to 0..255, and values below 16 get a leading zero so
      // every byte takes exactly two characters.
      if ((paramArrayOfByte[i] & 0xFF) < 16) {
        localStringBuffer.append("0");
      }
      localStringBuffer.append(Long.toHexString(paramArrayOfByte[i] & 0xFF));
      i += 1;
    }
  }
  
  // last argument selects the mode: ENCRYPT or DECRYPT
  private static native byte[] crypt(byte[] paramArrayOfByte, long paramLong, int paramInt);
  
  private static native byte[] decrypt(int paramInt, Context paramContext);
  
  public static String encrypt(String paramString)
  {
    System.out.println("======jni-crypt-test======");
    try
    {
      // Mode 0 selects ENCRYPT; a null native result makes bytes2HexStr return null.
      paramString = bytes2HexStr(crypt(paramString.getBytes("UTF-8"), System.currentTimeMillis(), 0));
      System.out.println("encrypt:" + paramString);
      return paramString;
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
      return null;
    }
  }
  
  /**
   * Case-insensitive comparison; a null first argument throws NullPointerException, a null second
   * returns false.
   */
  public static boolean equals(String paramString1, String paramString2)
  {
    return paramString1.equalsIgnoreCase(paramString2);
  }
  
  public static String getShader(int paramInt)
  {
    try
    {
      // Any failure, including a null native result, is printed and gives "" rather than null.
      String str = new String(decrypt(paramInt, GLApplication.getInstance()), "UTF-8");
      return str;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return "";
  }
  
  public static String getUtfString(byte[] paramArrayOfByte)
  {
    // Uses the platform default charset, unlike the explicit UTF-8 elsewhere in this class.
    return new String(paramArrayOfByte);
  }
  
  public static byte[] hexStr2Bytes(String paramString)
  {
    // An empty string returns null; a null string throws NullPointerException.
    if (paramString.length() < 1) {
      return null;
    }
    byte[] arrayOfByte = new byte[paramString.length() / 2];
    int i = 0;
    for (;;)
    {
      if (i >= paramString.length() / 2) {
        return arrayOfByte;
      }
      // Each pair of characters is high*16 + low, cast to byte, so "ff" gives 255 and wraps to -1.
      // A trailing odd character is ignored, and a non-hex character throws NumberFormatException.
      arrayOfByte[i] = ((byte)(Integer.parseInt(paramString.substring(i * 2, i * 2 + 1), 16) * 16 + Integer.parseInt(paramString.substring(i * 2 + 1, i * 2 + 2), 16)));
      i += 1;
    }
  }
  
  public static boolean isRelease()
  {
    return GLApplication.getInstance().isRelease();
  }
  
  private static native String sync(Context paramContext);
  
  public static String syncNow()
  {
    // The fixed "59" is always prefixed, so the result starts with it even when sync returns null
    // ("59null").
    return "59" + sync(GLApplication.getInstance());
  }
  
  public static String testDecrypt(String paramString)
  {
    try
    {
      // Mode 1 selects DECRYPT; the input must be hex as produced by encrypt.
      paramString = new String(crypt(hexStr2Bytes(paramString), System.currentTimeMillis(), 1), "UTF-8");
      return paramString;
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
    }
    return "";
  }
}
