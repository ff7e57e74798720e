/*
 * Encrypts and decrypts strings with AES, or with SEED when mode is MODE_SEED, using an
 * MD5-derived encKey together with the merchant key. The key depends on ediDate, a yyyyMMddHHmmss
 * timestamp, so both sides must use the same ediDate. Constructors either stamp the current time
 * or take a given ediDate, and compute encKey at once. The no-argument constructor leaves every
 * field null: callers then set merchantKey, mid and ediDate and call makeEncKey before encData or
 * decData. All mutators and crypto methods share one lock, so the key fields are not changed while
 * in use.
 */
package kr.co.fenbera.webtx;

import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Date;

import kr.co.fenbera.webtx.security.common.util.CommonUtil;
import kr.co.fenbera.webtx.security.handler.AesHandler;
import kr.co.fenbera.webtx.security.handler.Md5Handler;
import kr.co.fenbera.webtx.security.handler.SeedHandler;

import sunmisc.BASE64Decoder;
import sunmisc.BASE64Encoder;

public class Encryptor {

	private static final int MODE_AES = 0;
	private static final int MODE_SEED = 1;

	private String encKey		= null;
	private String merchantKey	= null;
	private String ediDate		= null;
	private String mid			= null;

	public Encryptor() throws NoSuchAlgorithmException {
	}
	
	public Encryptor(String merchantKey) throws NoSuchAlgorithmException {
		this.merchantKey = merchantKey;
		ediDate = CommonUtil.getyyyyMMddHHmmss();
		encKey = Md5Handler.encryptMD5(ediDate + merchantKey);
	}

	public Encryptor(String merchantKey, String ediDate) throws NoSuchAlgorithmException {
		this.merchantKey = merchantKey;
		this.ediDate = ediDate;
		encKey = Md5Handler.encryptMD5(this.ediDate + merchantKey);
	}

	/**
	 * Here mid and suffix feed only the key; mid is not stored, so a later makeEncKey rebuilds the
	 * key without them.
	 */
	public Encryptor(String mid, String merchantKey, String suffix) throws NoSuchAlgorithmException {
		this.merchantKey = merchantKey;
		ediDate = CommonUtil.getyyyyMMddHHmmss();
		encKey = Md5Handler.encryptMD5(ediDate + mid + merchantKey + suffix);
	}

	public Encryptor(String mid, String merchantKey, String suffix, String ediDate) throws NoSuchAlgorithmException {
		this.merchantKey = merchantKey;
		this.ediDate = ediDate;
		encKey = Md5Handler.encryptMD5(this.ediDate + mid + merchantKey + suffix);
	}

	/**
	 * Rebuilds encKey as MD5 of ediDate + mid + merchantKey, with no suffix. If merchantKey or
	 * ediDate is null it returns false and leaves encKey unchanged. A null mid counts as empty.
	 */
	public final synchronized boolean makeEncKey() {
		boolean result = true;
		try {
			if(merchantKey == null) return false;
			if(ediDate == null) return false;
			if(mid == null) mid = "";
			encKey = Md5Handler.encryptMD5(ediDate + mid + merchantKey);
		} catch (Exception e) {
			result = false;
		}
		
		return result;
	}
	
	public final synchronized void setMerchantKey(String merchantKey) {
		this.merchantKey = merchantKey;
	}
	
	public final synchronized void setMid(String mid) {
		this.mid = mid;
	}
	
	public final synchronized void setEdiDate() {
		this.ediDate = CommonUtil.getyyyyMMddHHmmss();
	}
	
	public final synchronized void setEdiDate(String ediDate) {
		this.ediDate = ediDate;
	}
	
	public final synchronized String getEdiDate() {
		return this.ediDate;
	}

	public final synchronized String encData(String str) throws Exception {
		String encStr = "";

		// A null input gives an empty string rather than an exception.
		if(str == null) return encStr;
		encStr = new BASE64Encoder().encode(AesHandler.encrypt(str, encKey, merchantKey));

		return encStr;
	}

	public final synchronized String decData(String str) throws Exception {
		String decStr = "";

		if(str == null) return decStr;
		// Restores '+' lost to form URL decoding before Base64 decoding; the bytes are hex-encoded
		// because AesHandler.decrypt expects hex.
		str = str.replaceAll(" ", "+");
		decStr = AesHandler.decrypt(CommonUtil.bytesToString(new BASE64Decoder().decodeBuffer(str)), encKey, merchantKey);

		return decStr;
	}

	public final synchronized String encData(String str, int mode) throws Exception {
		String encStr = "";

		if(str == null) return encStr;
		// Any mode other than MODE_SEED, including MODE_AES, uses AES with Base64 output.
		if(mode == MODE_SEED) encStr = SeedHandler.encrypt(str, encKey, merchantKey);
		else encStr = new BASE64Encoder().encode(AesHandler.encrypt(str, encKey, merchantKey));

		return encStr;
	}

	public final synchronized String decData(String str, int mode) throws Exception {
		String decStr = "";

		if(str == null) return decStr;
		if(mode == MODE_SEED) decStr = SeedHandler.decrypt(str, encKey, merchantKey);
		else {
			str = str.replaceAll(" ", "+");
			decStr = AesHandler.decrypt(CommonUtil.bytesToString(new BASE64Decoder().decodeBuffer(str)), encKey, merchantKey);
		}

		return decStr;
	}
	
	/**
	 * Gives tomorrow's date as yyyymmdd: Timestamp.toString starts with "yyyy-mm-dd", the first 10
	 * characters are kept and the dashes are removed.
	 */
	public String getVBankExpDate() throws Exception {
		Timestamp ts = new Timestamp(new Date().getTime()); 
		return CommonUtil.getTimestampWithSpan(ts, 1).toString().substring(0, 10).replaceAll("-", "");
	}

	public static void main(String[] args) throws Exception {
		Encryptor encryptor = new Encryptor("1234567890123456");
		String nomalStr = "\ufffd\u0336\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u01ae\ufffd\ufffd clientaccesspolicy.xml \ufffd\ufffd\ufffd\ufffd\ufffd\u0334\ufffd.)(*&^%$#@!,./;',./l;'[]=-";
		System.out.println("nomalStr : " + nomalStr);
		String encStr = encryptor.encData(nomalStr, MODE_SEED);
		System.out.println("encStr : " + encStr);
		String decStr = encryptor.decData(encStr, MODE_SEED);
		System.out.println("decStr : " + decStr);
	}

}
