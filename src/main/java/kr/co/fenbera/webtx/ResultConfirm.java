/*
 * Reports a transaction result by sending tid and result as query parameters in a POST to a fixed
 * HTTPS endpoint, and echoes the response body to standard output. Returns "000" once the body is
 * fully read, or "999" if any exception occurs, which is otherwise swallowed.
 */
package kr.co.fenbera.webtx;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ResultConfirm {

	public static String send(String tid, String result ) {
		String parameters = "tid="+tid+"&result="+result;

		String responseCode = "999";
		try {
			URL url = new URL("https://gateway.example/resultConfirm?" + parameters);
			HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=UTF-8");

			Reader resultReader = new InputStreamReader(connection.getInputStream());
			connection.connect();
			int ch = 0;
			
			while(true) {
				if((ch = resultReader.read()) == -1) break;
				System.out.print((char) ch);
			}

			responseCode = "000";

		} catch (Exception e) {
		}
		
		return responseCode;
	}
}
