/*
 * Loads native sdkLib when the class initializes and exposes one static native call from bytes to
 * string.
 */
package com.weltetia.jdmanew.Jnipackage;

public class SdkJniInter {
    static {
        System.loadLibrary("sdkLib");
    }

    public static native String zipAndFormatString(byte[] gzipByte);


}
