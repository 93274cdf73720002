package com.qq.e.comm.util;

/**
 * Stand-in for the GDT SDK's AdError, for running the project without the real SDK. The GDT
 * stand-ins report "no ad" with code 5004.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
