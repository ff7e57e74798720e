/*
 * Stand-in for the payment gateway that ResultConfirm posts to (https://gateway.example/resultConfirm),
 * which can't be reached from here. A run reaches it as its HTTPS proxy (https.proxyHost and
 * https.proxyPort point at it): it takes the proxy's CONNECT for gateway.example, answers over TLS
 * with the certificate for gateway.example in gateway.p12 beside this file, which the run trusts
 * (javax.net.ssl.trustStore, password "gateway"), records each confirmation's tid and result and
 * answers 200, or the status it was told to answer.
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class PaymentGateway {
    private static final char[] PASSWORD = "gateway".toCharArray();

    /** The confirmations received, each {tid, result}, in the order they came. */
    public final List<String[]> received = new CopyOnWriteArrayList<>();
    private final SSLSocketFactory tls;
    private final ServerSocket server;
    private volatile int status = 200;

    /** Listens on this machine's loopback address; port 0 takes any free port. */
    public PaymentGateway(int port) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                    // closed by close()
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        PaymentGateway g = new PaymentGateway(Integer.parseInt(args[0]));
        System.out.println("gateway proxy " + g.getPort());
        Thread.currentThread().join();
    }

    /** The keystore beside this file: the gateway's key, and the certificate that a run trusts. */
    public static KeyStore keyStore() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/gateway/gateway.p12")) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The status the next confirmations are answered with. */
    public void answer(int status) {
        this.status = status;
    }

    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket raw = socket) {
            String[] connect = head(raw.getInputStream()).split(" ");
            if (!connect[0].equals("CONNECT") || !connect[1].equals("gateway.example:443")) {
                send(raw.getOutputStream(), 403);
                return;
            }
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            try (SSLSocket ssl = (SSLSocket) tls.createSocket(raw, "gateway.example", 443, true)) {
                ssl.setUseClientMode(false);
                String[] target = head(ssl.getInputStream()).split(" ")[1].split("\\?", 2);
                if (!target[0].equals("/resultConfirm") || target.length < 2) {
                    send(ssl.getOutputStream(), 404);
                    return;
                }
                Map<String, String> q = new HashMap<>();
                for (String kv : target[1].split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0)
                        q.put(kv.substring(0, i), kv.substring(i + 1));
                }
                received.add(new String[]{q.get("tid"), q.get("result")});
                send(ssl.getOutputStream(), status);
            }
        } catch (IOException e) {
            // the caller went away
        }
    }

    /** Reads a request head up to its empty line and returns its first line. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; !b.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n"); b.write(c))
            if ((c = in.read()) < 0)
                throw new IOException("request ended early");
        return b.toString(StandardCharsets.ISO_8859_1).split("\r\n")[0];
    }

    private static void send(OutputStream out, int code) throws IOException {
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
