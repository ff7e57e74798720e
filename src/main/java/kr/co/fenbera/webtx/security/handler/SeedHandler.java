/*
 * Encrypts and decrypts strings with the SEED block cipher from Bouncy Castle. Both directions
 * share process, which takes the key as hex and the IV from merKey; the plain text is handled as
 * UTF-8.
 */
package kr.co.fenbera.webtx.security.handler;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import kr.co.fenbera.webtx.security.common.util.CommonUtil;

public class SeedHandler {

	// SEED/CBC/PKCS5Padding, key and iv as in AesHandler; the cipher text travels as hex
	public static final synchronized String encrypt(String str, String encKey, String merKey) throws Exception {
		return CommonUtil.bytesToString(process(true, str.getBytes(StandardCharsets.UTF_8), encKey, merKey));
	}

	public static final synchronized String decrypt(String str, String encKey, String merKey) throws Exception {
		return new String(process(false, CommonUtil.hexToByteArray(str), encKey, merKey), StandardCharsets.UTF_8);
	}

	private static byte[] process(boolean encrypt, byte[] in, String encKey, String merKey) throws Exception {
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		// merKey needs at least 16 characters or substring throws. Those characters must also give
		// 16 bytes in the default charset, one SEED block, to serve as the IV.
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(CommonUtil.hexToByteArray(encKey)), merKey.substring(0, 16).getBytes()));

		// getOutputSize is only an upper bound, so just the real length is copied out. For
		// example, 20 bytes of plain text pad to 32 bytes of cipher text, and decrypting those 32
		// bytes yields 20.
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);

		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}
}
