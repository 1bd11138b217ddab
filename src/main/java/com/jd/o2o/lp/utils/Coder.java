package com.jd.o2o.lp.utils;

/**
 * Symmetric string cipher contract; the key is passed on each call.
 */
public interface Coder {

	/**
	 * 解密数据
	 * 
	 * @param data
	 * @param key
	 * @return
	 */
	public abstract String decryption(String data, String key);

	/**
	 * 加密数据
	 * 
	 * @param data
	 * @param key
	 * @return
	 */
	public abstract String encryption(String data, String key);
}
