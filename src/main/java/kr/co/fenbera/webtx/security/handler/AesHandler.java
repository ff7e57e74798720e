/*
 * Provides AES-CBC with PKCS5 padding. The key is the hex string encKey decoded to bytes, and the
 * IV is the first 16 characters of the merchant key in the platform charset. encrypt returns raw
 * cipher bytes of the UTF-8 text, while decrypt takes those bytes as a hex string, so callers
 * convert Base64 to hex in between.
 */
package kr.co.fenbera.webtx.security.handler;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.fenbera.webtx.security.common.util.CommonUtil;

public class AesHandler {

	public static final synchronized byte[] encrypt(String str, String encKey, String merKey) throws Exception {

		// merKey needs at least 16 characters or substring throws. A 32-digit MD5 hex key decodes
		// to 16 bytes, giving AES-128.
		byte[] ivBytes = merKey.substring(0,16).getBytes();	//iv
		IvParameterSpec ivps = new IvParameterSpec(ivBytes); 

		byte[] keyBytes = CommonUtil.hexToByteArray(encKey);
		SecretKeySpec ks = new SecretKeySpec (keyBytes,"AES");	//key
		
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			
			cipher.init(Cipher.ENCRYPT_MODE, ks, ivps);
			
			return cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
		} catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public static final synchronized String decrypt(String str, String encKey, String merKey) throws Exception {

		IvParameterSpec ivps = new IvParameterSpec(merKey.substring(0,16).getBytes());
		byte[] keyBytes = CommonUtil.hexToByteArray(encKey);

		try {
			SecretKeySpec ks = new SecretKeySpec (keyBytes,"AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			
			cipher.init(Cipher.DECRYPT_MODE, ks, ivps);
			
			return new String(cipher.doFinal(CommonUtil.hexToByteArray(str)), StandardCharsets.UTF_8);
		} catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		
	}
}
