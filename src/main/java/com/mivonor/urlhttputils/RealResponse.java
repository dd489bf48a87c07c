/*
 * Holds one HTTP call's outcome: status code, body and error streams, length and any exception.
 */
package com.mivonor.urlhttputils;

import java.io.InputStream;

public class RealResponse {
    public InputStream errorStream;
    public InputStream inputStream;
    public long contentLength;
    public int code;
    public Exception exception;
}
