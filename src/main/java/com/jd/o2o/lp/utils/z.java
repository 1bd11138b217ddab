/*
 * Declares two native static methods backed by the library loaded in the static block.
 * applySignKey casts a request to ISetSignKey and appends a fixed run of spaces to its JSON text.
 * It passes the padded string to k and stores the returned string through setSignKey.
 */
package com.jd.o2o.lp.utils;

public class z {

    // Loads the 'zhongbao' native library when this class is initialized.
    static {
        System.loadLibrary("zhongbao");
    }

    String k1;


    public native static void a(Object o);

    /**
     * 通过本地方法生成接口签名
     */
    public native static String k(String inputString);


    public static void applySignKey(Object request) {
        // A request that does not implement ISetSignKey throws ClassCastException here.
        ISetSignKey setKeyRequest = (ISetSignKey) request;
        String jsonStr = setKeyRequest.getJsonStr();
        String jsonStrSuffix = "                                 ";
        String spendAsU;
        spendAsU = jsonStr + String.valueOf(jsonStrSuffix);
        String computeSignKey = k(spendAsU);

        setKeyRequest.setSignKey(computeSignKey);
    }
}
