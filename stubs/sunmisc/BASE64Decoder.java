/*
 * Stand-in for sun.misc.BASE64Decoder, which JDK 17 no longer lets code reach:
 * the one call the webtx library makes, done by java.util.Base64 (line breaks ignored).
 */
package sunmisc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
    public byte[] decodeBuffer(String data) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
