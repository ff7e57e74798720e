/*
 * Runs ResultConfirm.send against a local PaymentGateway set up as the HTTPS proxy through system
 * properties. The default SSL socket factory is swapped for one that trusts the gateway's key
 * store, and the platform factory is kept so it can be put back afterwards. The test checks that
 * send returns "000" and that the gateway received the tid and code it was sent. After
 * gateway.answer(500), the same call returns "999".
 */
package kr.co.fenbera.webtx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import gateway.PaymentGateway;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ResultConfirmTest {
	private PaymentGateway gateway;
	private SSLSocketFactory platform;

	/** The gateway stand-in is this run's HTTPS proxy, and the run trusts its certificate. */
	@Before
	public void throughTheGateway() throws Exception {
		// Port 0 lets the system choose a free port, which getPort then reports for the proxy
		// setting.
		gateway = new PaymentGateway(0);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(gateway.getPort()));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(PaymentGateway.keyStore());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		// Kept before the swap so alone() can put back the factory that the rest of the run
		// expects.
		platform = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	@After
	public void alone() throws Exception {
		// Undoes every global change made in throughTheGateway, since the system properties and
		// the default factory outlive this test.
		HttpsURLConnection.setDefaultSSLSocketFactory(platform);
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		gateway.close();
	}

	@Test
	public void confirmedOnlyWhenTheGatewayAnswers() {
		assertEquals("000", ResultConfirm.send("T2026121600001", "0000"));
		// The gateway records each request's tid and code in order, so the first entry is this
		// call's.
		assertArrayEquals(new String[]{"T2026121600001", "0000"}, gateway.received.get(0));

		gateway.answer(500);
		assertEquals("999", ResultConfirm.send("T2026121600002", "0000"));
	}
}
