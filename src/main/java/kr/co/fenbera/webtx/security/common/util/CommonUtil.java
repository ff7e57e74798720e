/*
 * Static helpers for the crypto classes: timestamps used in key derivation, and conversions
 * between bytes, chars and lowercase hex. bytesToString and hexToByteArray are inverses, which the
 * AES decrypt path relies on.
 */
package kr.co.fenbera.webtx.security.common.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class CommonUtil {
	public static Timestamp getTimestampWithSpan(Timestamp date, long offset) throws Exception {
		Timestamp ts = null;
		// offset counts days; one day is 86,400,000 ms, so an offset of 1 adds 86400000 to the
		// time. A null date returns null.
		if(date != null) ts = new Timestamp(date.getTime() + offset * 1000 * 60 * 60 * 24);
		return ts;
	}

	public static synchronized String getyyyyMMddHHmmss() {
		java.text.SimpleDateFormat sdfCurrent = new java.text.SimpleDateFormat ("yyyyMMddHHmmss");
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		return sdfCurrent.format(ts.getTime());
	}

	public static byte[] charToByteArray(char sourceArray[]) {
		byte destinationArray[] = new byte[sourceArray.length * 2];
		for(int i = 0; i < sourceArray.length; i++) {
			int destinationIndex = i * 2;
			destinationArray[destinationIndex] = (byte)(sourceArray[i] >> 8);
			destinationArray[destinationIndex + 1] = (byte)sourceArray[i];
		}
		return destinationArray;
	}
	
	public static String bytesToString(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Pads values below 0x10 so that each byte is always two hex digits, e.g. 0x0a gives
			// "0a", not "a".
			if((b[i] & 0x000000FF) < 0x10)
				sb.append("0");
			sb.append(Long.toString(b[i] & 0x000000FF, 16));
		}
		return sb.toString();
	}

	public static byte[] hexToByteArray(String hex) {        
		// Null or odd-length input gives an empty array; non-hex digits still make parseInt throw.
		if(hex == null || hex.length() % 2 != 0)
			return new byte[]{};
		byte [] bytes = new byte[hex.length() / 2];

		for(int i = 0; i < hex.length(); i += 2)
		{
			byte value = (byte)Integer.parseInt(hex.substring(i, i + 2), 16);
			bytes[(int) Math.floor(i / 2)] = value;
		}

		return bytes;
	}
}
