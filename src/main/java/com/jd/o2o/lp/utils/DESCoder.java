/*
 * Encrypts and decrypts strings with DES, carrying ciphertext and keys as Base64 text through
 * CoderUtil. Both directions rebuild the key from its Base64 form via getKey, and initKey yields
 * such a key string, so its output can be passed straight to encryption and decryption.
 */
package com.jd.o2o.lp.utils;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES安全编码组件
 */

public class DESCoder implements Coder {

	/**
	 * Used for Cipher, SecretKeyFactory and KeyGenerator alike; a bare algorithm name leaves mode
	 * and padding to the provider's defaults.
	 */
	private static final String ALGORITHM = "des";

	@Override
	public String encryption(String data, String key) {
		// Stays null if key parsing, cipher setup or encryption throws, since the catch discards
		// the exception.
		String str = null;
		try {
			Key k = getKey(key);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, k);
			byte[] encrypt = cipher.doFinal(data.getBytes());
			str = CoderUtil.encryptBASE64(encrypt);
		} catch (Exception e) {
		}
		return str;
	}

	@Override
	public String decryption(String data, String key) {
		String str = null;
		try {
			Key k = getKey(key);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, k);
			byte[] decrypt = cipher.doFinal(CoderUtil.decryptBASE64(data));
			str = new String(decrypt);
		} catch (Exception e) {

		}
		return str;
	}

	/**
	 * 转换密钥<br>
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	private Key getKey(String key) throws Exception {

		// DESKeySpec uses the first 8 decoded bytes and throws if fewer exist, which callers see
		// as null.
		DESKeySpec keySpec = new DESKeySpec(CoderUtil.decryptBASE64(key));

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);

		SecretKey secretKey = keyFactory.generateSecret(keySpec);

		return secretKey;
	}

	/**
	 * 生成密钥<br>
	 * 
	 * @return Base64 编码的密钥
	 * @throws Exception
	 */
	public static String initKey(String seed) throws Exception {

		SecureRandom secureRandom = null;

		// A non-null seed is decoded by CoderUtil and seeds the random source; null gets a default
		// SecureRandom.
		if (seed != null) {

			secureRandom = new SecureRandom(CoderUtil.decryptBASE64(seed));

		} else {

			secureRandom = new SecureRandom();

		}

		KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);

		keyGenerator.init(secureRandom);

		SecretKey secretKey = keyGenerator.generateKey();

		return CoderUtil.encryptBASE64(secretKey.getEncoded());
	}

}
