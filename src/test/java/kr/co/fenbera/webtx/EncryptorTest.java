/*
 * Round-trips one text through Encryptor's AES and SEED modes and through Crypto's AES and RSA
 * modes. The text mixes Korean, a comma and a '+' with 100 digits, so multi-byte characters and
 * inputs longer than one block are both covered.
 */
package kr.co.fenbera.webtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import kr.co.fenbera.webtx.security.handler.RsaHandler;

import org.junit.Test;

public class EncryptorTest {
	private static final String MERCHANT_KEY = "0123456789abcdefMERCHANT";
	private static final String TEXT = "기사 정산 12,000원 / tid=A1+b2 " + "0123456789".repeat(10);

	@Test
	public void aesAndSeedRoundTrip() throws Exception {
		Encryptor sender = new Encryptor(MERCHANT_KEY, "20261216010203");
		// The receiver is built from the sender's edi date, and decryption relies on both sides
		// sharing it as well as the merchant key.
		Encryptor receiver = new Encryptor(MERCHANT_KEY, sender.getEdiDate());

		String aes = sender.encData(TEXT);
		assertNotEquals(TEXT, aes);
		assertEquals(TEXT, receiver.decData(aes));
		// Mode 0 round-trips the same way as the calls without a mode, which the first decData
		// already covers.
		assertEquals(TEXT, receiver.decData(sender.encData(TEXT, 0), 0));

		String seed = sender.encData(TEXT, 1);
		// SEED must give a different ciphertext from AES for the same text.
		assertNotEquals(aes, seed);
		assertEquals(TEXT, receiver.decData(seed, 1));
	}

	@Test
	public void cryptoAesRoundTrip() throws Exception {
		Crypto crypto = new Crypto();
		crypto.makeKey("driver01", MERCHANT_KEY, Crypto.CRYPTO_AES);
		String enc = crypto.encData(TEXT, Crypto.CRYPTO_AES);
		assertEquals(TEXT, crypto.decData(enc, Crypto.CRYPTO_AES));
	}

	@Test
	public void cryptoRsaRoundTripNeedsThePassword() throws Exception {
		Crypto crypto = new Crypto();
		// RSA takes only the user id, so null is passed for the merchant key.
		assertTrue(crypto.makeKey("driver01", null, Crypto.CRYPTO_RSA));
		String enc = crypto.encData(TEXT, Crypto.CRYPTO_RSA);
		assertEquals(TEXT, crypto.decData(enc, Crypto.CRYPTO_RSA));
		// Longer than the 1024-byte buffer that once held the whole message.
		String longText = TEXT.repeat(8);
		assertEquals(longText, crypto.decData(crypto.encData(longText, Crypto.CRYPTO_RSA), Crypto.CRYPTO_RSA));
		// Decrypting with a different user id must throw rather than return text.
		assertThrows(Exception.class, () -> new RsaHandler().decrypt("driver02", enc));
	}
}
