/*
 * Encrypts a string with an RSA public key and returns it URL-encoded; the private helpers convert
 * Base64 text, or a two-chars-per-byte text form, into byte arrays and back.
 */
package com.jd.o2o.lp.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
    public static final String KEY_ALGORTHM = "RSA";


    /**
     * 公钥加密
     */
    public static String encryptByPublicKey(String originStr,
                                            String pubKey) throws Exception {
        if (originStr == null) {
            throw new IllegalArgumentException("originStr is null");
        }

        if (pubKey == null) {
            throw new IllegalArgumentException("pubKey is null");
        }

        // The key string is Base64 text of an X.509 SubjectPublicKeyInfo, the format
        // X509EncodedKeySpec parses.
        byte[] pubKeyBys = Base64Utils.decode(pubKey);
        // 解析公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pubKeyBys);

        // 取公钥匙对象
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORTHM);
        Key publicKey = keyFactory.generatePublic(x509KeySpec);

        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        byte[] originBys = originStr.getBytes("utf-8");
        byte[] encryBys = cipher.doFinal(originBys);
        // ISO-8859-1 maps every byte 0 to 255 to exactly one char and back, so the ciphertext
        // bytes pass through the string step unchanged before URL encoding.
        String result = URLEncoder.encode(new String(encryBys, "ISO-8859-1"), "ISO-8859-1");

        return result;
    }

    /*
     * Base64 解码
     */
    private static byte[] decryptBASE64(String cryptBase64) throws Exception {
        // Android's decoder throws IllegalArgumentException on malformed Base64.
        return Base64.decode(cryptBase64, Base64.DEFAULT);
    }

    /**
     * 将字节数组转化为带前缀标记的可打印字符
     */
    private static String changeBytesToString(byte[] bys) {
        if (bys == null) {
            throw new IllegalArgumentException("bys is null");
        }

        StringBuilder sb = new StringBuilder();
        for (byte b : bys) {
            char ch;
            if (b <= -34) {
                sb.append("!");
                ch = (char) (b + 160);
            } else if (b <= 31) {
                sb.append("\"");
                ch = (char) (b + 65);
            } else if (b <= 126) {
                sb.append("#");
                ch = (char) b;
            } else {
                sb.append("$");
                ch = 32;
            }
            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * 将带前缀标记的字符转回字节数组
     */
    private static byte[] changeStringToBytes(String str) {
        // Inverse of changeBytesToString, reading two chars per byte; the char after $ is ignored
        // and any unknown marker makes the whole result null.
        if (str == null || (str.length() & 1) == 1 /*str的长度必须是偶数*/) {
            throw new IllegalArgumentException("str illegal");
        }

        byte[] bys = new byte[str.length() / 2];
        char[] chs = str.toCharArray();
        int index = 0;
        for (int i = 0, len = chs.length; i < len; i += 2) {
            switch (chs[i]) {
                case '!':
                    // For example an exclamation mark followed by x (120) gives 120 - 160 = -40.
                    bys[index++] = (byte) (chs[i + 1] - 160);
                    break;
                case '"':
                    bys[index++] = (byte) (chs[i + 1] - 65);
                    break;
                case '#':
                    bys[index++] = (byte) chs[i + 1];
                    break;
                case '$':
                    bys[index++] = 127;
                    break;
                default:
                    return null;
            }
        }

        return bys;
    }
}
