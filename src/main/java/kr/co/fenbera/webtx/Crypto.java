/*
 * Encrypts and decrypts strings in one of two modes chosen by an int type. AES uses a key derived
 * by MD5 from an id plus the merchant key, while RSA uses hybrid encryption through RsaHandler.
 * makeKey must run first for the chosen type, because encData and decData read the fields it sets.
 * The AES and RSA fields are separate, so one instance can prepare both modes.
 */
package kr.co.fenbera.webtx;

import java.security.NoSuchAlgorithmException;

import kr.co.fenbera.webtx.security.common.util.CommonUtil;
import kr.co.fenbera.webtx.security.handler.AesHandler;
import kr.co.fenbera.webtx.security.handler.Md5Handler;
import kr.co.fenbera.webtx.security.handler.RsaHandler;

import sunmisc.BASE64Decoder;
import sunmisc.BASE64Encoder;

public class Crypto {
	public static final int CRYPTO_AES	= 0;
	public static final int CRYPTO_RSA	= 1;
	
	private String encKey		= null;
	private String publicKey	= null;
	private String password		= null;
	private String merchantKey	= null;
	private RsaHandler rsa		= null;

	public Crypto() throws NoSuchAlgorithmException { rsa = new RsaHandler();}

	// make Key (RSA : publicKey 생성, AES : encKey 생성)
	public final synchronized boolean makeKey(String id, String merchantKey, int type) {
		boolean result = true;
		
		try {
			if(type == CRYPTO_AES) {
				this.merchantKey = merchantKey;
				this.encKey = Md5Handler.encryptMD5(id + merchantKey);
			} else {
				this.password = id;
				this.publicKey = rsa.createKey(password);
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	// 데이터 암호화 (RSA : publicKey, AES : encKey 이용)
	public final synchronized String encData(String str, int type) throws Exception {
		String encStr = null;
		if(type == CRYPTO_AES)
			encStr = new BASE64Encoder().encode(AesHandler.encrypt(str, encKey, merchantKey));
		else encStr = rsa.encrypt(publicKey, str);
		return encStr;
	}
	
	// 데이터 복호화 (RSA : privateKey, AES : encKey 이용)
	public final synchronized String decData(String encStr, int type) throws Exception {
		String decStr = null;
		if(type == CRYPTO_AES) {
			// Spaces become '+' again, since form URL decoding turns '+' into spaces; the decoded
			// bytes are then hex-encoded because AesHandler.decrypt takes hex.
			encStr = encStr.replaceAll(" ", "+");
			decStr = AesHandler.decrypt(CommonUtil.bytesToString(new BASE64Decoder().decodeBuffer(encStr)), encKey, merchantKey);
		} else decStr = rsa.decrypt(password, encStr);
		return decStr;
	}
}
