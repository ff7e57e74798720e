/*
 * Stand-in for sun.misc.BASE64Encoder, which JDK 17 no longer lets code reach:
 * the one call the webtx library makes, done by java.util.Base64 (76-character lines).
 */
package sunmisc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Encoder {
    public String encode(byte[] data) {
        return Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(data);
    }
}
