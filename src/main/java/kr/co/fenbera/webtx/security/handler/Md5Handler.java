/*
 * Hashes the string's bytes, in the platform default charset, with MD5 and turns the digest into
 * text through CommonUtil.bytesToString.
 */
package kr.co.fenbera.webtx.security.handler;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kr.co.fenbera.webtx.security.common.util.CommonUtil;

public class Md5Handler {

	// MD5 digest as 32 lower-case hex digits
	public static final synchronized String encryptMD5(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		return CommonUtil.bytesToString(md.digest(str.getBytes()));
	}
}
