/*
 * Provides hybrid encryption. createKey makes a 2048-bit RSA pair, returns the public key as a
 * String and writes the private key, encrypted under a password, to privateKey.key in the
 * classpath root. encrypt wraps a fresh 256-bit AES key with the public key and encrypts the data
 * with it; decrypt reads the key back, unlocks it with the same password and reverses the steps.
 * The constructor registers the Bouncy Castle provider, which supplies the Twofish PBE algorithm,
 * and sets the static rootUrl. createKey must run before decrypt so that the key exists.
 */
package kr.co.fenbera.webtx.security.handler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RsaHandler {
	private static final int ITERATIONS = 1000;

	/**
	 * Static, so every new instance overwrites it for all instances; key paths are built from it
	 * with a backslash separator.
	 */
	private static String rootUrl;

	public RsaHandler() {
		Security.addProvider(new BouncyCastleProvider());
		// Resolves the classpath root directory, where the key is written and read.
		rootUrl = RsaHandler.class.getClassLoader().getResource("//").getPath();
	}

	public static void main(String args[]) throws Exception {
		new RsaHandler();
		
		new RsaHandler();
	}

	// RSA 키 쌍 생성, 비밀키는 비밀번호로 암호화해 파일에 저장
	public String createKey(String password) throws Exception{
		KeyPair keyPair;
		String publicKey;

		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		// 키의 사이즈
		gen.initialize(2048);
		// RSA Key Pair 생성
		keyPair = gen.genKeyPair();

		// publicKey
		byte [] encPublicKey = keyPair.getPublic().getEncoded();
		// ISO-8859-1 maps each byte to one char and back unchanged, so the DER-encoded key
		// survives the trip through a String into encrypt.
		publicKey = new String(encPublicKey, StandardCharsets.ISO_8859_1);

		// private key encrypt with password
		byte [] encPrivateKey = passwordEncrypt(password.toCharArray(), keyPair.getPrivate().getEncoded()); 
		// out private key
		FileOutputStream out = new FileOutputStream(rootUrl + "\\privateKey.key");
		out.write(encPrivateKey);
		out.close();

		return publicKey;
	}

	/**
	 * Output is 8 salt bytes followed by the ciphertext, and passwordDecrypt splits at byte 8. The
	 * key comes from the password alone, using PBE with SHA and Twofish-CBC over 1000 iterations.
	 */
	public byte[] passwordEncrypt(char[] password, byte[] data) throws Exception
	{			
		// salt 생성
		byte[] salt = new byte[8];
		Random rnd = new Random();
		rnd.nextBytes(salt);

		PBEKeySpec pbeSpec = new PBEKeySpec(password);

		SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithSHAAndTwofish-CBC");

		SecretKey secretKey = keyFac.generateSecret(pbeSpec);

		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, ITERATIONS);

		Cipher cipher = null;

		cipher = Cipher.getInstance("PBEWithSHAAndTwofish-CBC");

		// Initialize PBE Cipher with key and parameters
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, pbeParamSpec);

		// Encrypt the data
		byte[] encryptedData = cipher.doFinal(data);

		// Combine salt and encrypted data to the form[salt][encrypted data]
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(salt);
		baos.write(encryptedData);

		return baos.toByteArray();
	}

	// encrypt with public key
	public String encrypt(String publicKey, String str) throws Exception{

		String publicKeyPath = rootUrl + "\\publicKey.key";

		byte[] encPublicKey = publicKey.getBytes(StandardCharsets.ISO_8859_1);

		// 공개키 인스턴스 생성
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(encPublicKey);
		KeyFactory keyFactory1 = KeyFactory.getInstance("RSA");
		PublicKey publicKey1 = keyFactory1.generatePublic(x509KeySpec);	 

		byte[] plainText = str.getBytes(StandardCharsets.UTF_8);
		// Capacity 1024 plus the input length covers the 4-byte header, the 256-byte wrapped key,
		// the 16-byte IV and up to 16 bytes of padding.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(1024 + plainText.length);

		// 공개키를 이용해 RSA 암호화 모듈을 초기화
		Cipher cipher2 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher2.init(Cipher.ENCRYPT_MODE, publicKey1);

		KeyGenerator kgen = KeyGenerator.getInstance("Rijndael");
		kgen.init(256);
		Key AESKey = kgen.generateKey();

		// 암호화 모듈에 맞게 AES대칭키 암호화
		byte[] encryptedAESKey = cipher2.doFinal(AESKey.getEncoded());

		// 암호화된 AES대칭키의 길이를 헤더에 저장
		byteBuffer.putInt(encryptedAESKey.length);
		// 암호화 된 AES대칭키를 byte형태로 byteBuffer 배열에 저장
		byteBuffer.put(encryptedAESKey);

		SecureRandom sr = new SecureRandom();
		byte[] iv = new byte[16];
		sr.nextBytes(iv);			
		// The IV is stored in clear after the wrapped key, giving [int length][wrapped
		// key][IV][ciphertext], which decrypt reads in the same order.
		byteBuffer.put(iv);
		IvParameterSpec ips = new IvParameterSpec(iv);

		Cipher cipher3 = Cipher.getInstance("Rijndael/CBC/PKCS5Padding");
		cipher3.init(Cipher.ENCRYPT_MODE, AESKey, ips);
		byteBuffer.put(cipher3.doFinal(plainText));

		((Buffer) byteBuffer).flip();
		// After flip, the limit equals the bytes written, so only the filled part is copied.
		byte[] cipherText = new byte[byteBuffer.limit()];
		byteBuffer.get(cipherText, 0, byteBuffer.limit());

		return new String (cipherText, StandardCharsets.ISO_8859_1);
	}

	// private key decryption with password
	private byte[] passwordDecrypt(char[] password, byte[] data) throws Exception
	{			
		// seperate salt 
		byte[] salt = new byte[8];

		ByteArrayInputStream dataIn = new ByteArrayInputStream(data);
		dataIn.read(salt, 0, 8);
		// Everything after the 8 salt bytes is the PBE ciphertext of the PKCS#8-encoded private
		// key.
		byte[] encryptedPrivateKey = new byte[data.length-8];
		dataIn.read(encryptedPrivateKey, 0, data.length-8);

		// decrypt

		PBEKeySpec pbeSpec = new PBEKeySpec(password);        

		SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithSHAAndTwofish-CBC");

		SecretKey secretKey = keyFac.generateSecret(pbeSpec);

		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, ITERATIONS);

		Cipher cipher = null;

		cipher = Cipher.getInstance("PBEWithSHAAndTwofish-CBC");

		// Initialize PBE Cipher with key and parameters
		cipher.init(Cipher.DECRYPT_MODE, secretKey, pbeParamSpec);

		// Decrypt the data
		return cipher.doFinal(encryptedPrivateKey);
	}

	// decrypt with encrypted private key and read
	public String decrypt(String password, String cipherText) throws Exception{
		
		String encryptePrivateKeyPath = rootUrl + "\\privateKey.key";

		// 미리 암호화돼서 저장된 privateKey를 불러옴

		FileInputStream in = new FileInputStream(encryptePrivateKeyPath);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int temp = 0;
		while((temp=in.read())!=-1) baos.write(temp);
		in.close();
		byte[] encryptedPrivateKey = baos.toByteArray();
		baos.close();

		// The string length equals the byte count, since ISO-8859-1 uses one byte per char. The
		// output buffer of that size suffices because the plaintext is shorter than the whole
		// message.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(cipherText.length());
		ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(cipherText.length());

		byteBuffer.put(cipherText.getBytes(StandardCharsets.ISO_8859_1));
		((Buffer) byteBuffer).flip();

		// 풀려진 비밀키 인스턴스 생성
		byte[] pkcs8EncodedKey = passwordDecrypt(password.toCharArray(), encryptedPrivateKey); 
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(pkcs8EncodedKey);
		KeyFactory keyFactory2 = KeyFactory.getInstance("RSA");
		PrivateKey privateKey2 = keyFactory2.generatePrivate(pkcs8KeySpec);

		Cipher cipher4 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// Reads the header written by encrypt to know how many wrapped-key bytes follow; with a
		// 2048-bit key this is 256.
		int length = byteBuffer.getInt();
		byte[] encAESKey = new byte[length];
		byteBuffer.get(encAESKey);
		// 비밀키를 이용해 AES대칭키를 다시 평문화하여 새로운 키생성
		cipher4.init(Cipher.DECRYPT_MODE, privateKey2);
		byte[] decryptedAESKey = cipher4.doFinal(encAESKey);
		SecretKeySpec AESKey = new SecretKeySpec(decryptedAESKey, "Rijndael");

		byte[] iv2 = new byte[16];
		byteBuffer.get(iv2);
		IvParameterSpec ips2 = new IvParameterSpec(iv2);

		Cipher cipher5 = Cipher.getInstance("Rijndael/CBC/PKCS5padding");
		cipher5.init(Cipher.DECRYPT_MODE, AESKey, ips2);

		// Decrypts from the current position, just past the IV, to the limit, so exactly the AES
		// ciphertext is consumed.
		cipher5.doFinal(byteBuffer, byteBuffer2);
		((Buffer) byteBuffer2).flip();


		byte[] plainText = new byte[byteBuffer2.limit()];


		// byteBuffer내부의 데이터를 byte배열 형태로 읽음 
		byteBuffer2.get(plainText, 0, byteBuffer2.limit());

		return new String(plainText, StandardCharsets.UTF_8);
	}
}
