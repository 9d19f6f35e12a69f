/*
 * Stand-in for the game-streaming host on the assigned PC, which can't be had here. Plain HTTP on
 * port 47989 of the address that host.address names (server info, pairing), and HTTPS on 47984
 * with its own key (host.keyStore), asking for client certificates (pair status, app list). Its
 * pairing waits for the PIN that the backend stand-in hands it, checks the client's proof and
 * keeps the client's certificate.
 */
package com.limelight.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class Host {
    public static final int HTTP_PORT = 47989, HTTPS_PORT = 47984;

    public final String address = System.getProperty("host.address");
    public final String uuid = UUID.randomUUID().toString();
    /** Client certificates that paired, and those that the host refuses. */
    public final Set<Certificate> paired = ConcurrentHashMap.newKeySet();
    public final Set<Certificate> refused = ConcurrentHashMap.newKeySet();

    private final char[] password = "changeit".toCharArray();
    private X509Certificate certificate;
    private CompletableFuture<String> pin;
    private HttpServer http;
    private HttpsServer https;

    public void start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(System.getProperty("host.keyStore"))) {
            keys.load(input, password);
        }
        certificate = (X509Certificate) keys.getCertificate("host");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        // Any client may connect; what it may ask depends on whether its certificate paired.
        TrustManager anyClient = new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String authType) {}
            @Override public void checkServerTrusted(X509Certificate[] chain, String authType) {}
            @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), new TrustManager[]{anyClient}, null);

        http = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 0);
        http.createContext("/serverinfo", exchange -> send(exchange, 200, "{\"uuid\":\"" + uuid + "\",\"name\":\"Reon PC\",\"httpsport\":" + HTTPS_PORT + "}"));
        http.createContext("/pair", this::pair);
        // A pairing waits for its PIN while other requests are answered.
        http.setExecutor(Executors.newCachedThreadPool());
        https = HttpsServer.create(new InetSocketAddress(address, HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls) {
            @Override public void configure(HttpsParameters parameters) {
                SSLParameters ssl = tls.getDefaultSSLParameters();
                ssl.setWantClientAuth(true);
                parameters.setSSLParameters(ssl);
            }
        });
        https.createContext("/", this::secure);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** Hands the PIN to the pairing in progress; false when none is open. */
    public synchronized boolean submitPin(String entered) {
        return pin != null && pin.complete(entered);
    }

    private void pair(HttpExchange exchange) throws IOException {
        CompletableFuture<String> waiting = new CompletableFuture<>();
        synchronized (this) {
            if (pin != null) {
                send(exchange, 200, "{\"paired\":false}");
                return;
            }
            pin = waiting;
        }
        String reply = "{\"paired\":false}";
        try {
            Map<String, byte[]> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                if (!parts[0].equals("uniqueid")) query.put(parts[0], Base64.getUrlDecoder().decode(parts[1]));
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(query.get("salt"));
            byte[] key = digest.digest(waiting.get(60, TimeUnit.SECONDS).getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(hmac(key, query.get("clientcert"), uuid.getBytes(StandardCharsets.UTF_8)), query.get("proof"))) {
                reply = "{\"paired\":false,\"error\":\"pin\"}";
            } else {
                paired.add(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(query.get("clientcert"))));
                Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
                reply = new JSONObject().put("paired", true).put("servercert", encoder.encodeToString(certificate.getEncoded()))
                        .put("serverproof", encoder.encodeToString(hmac(key, certificate.getEncoded(), query.get("proof")))).toString();
            }
        } catch (TimeoutException noPin) {
            // Not paired.
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            synchronized (this) {
                pin = null;
            }
        }
        send(exchange, 200, reply);
    }

    private void secure(HttpExchange exchange) throws IOException {
        Certificate client;
        try {
            client = ((HttpsExchange) exchange).getSSLSession().getPeerCertificates()[0];
        } catch (SSLPeerUnverifiedException none) {
            client = null;
        }
        String path = exchange.getRequestURI().getPath();
        if (client == null || refused.contains(client)) {
            send(exchange, 401, "{}");
        } else if (path.equals("/pairstatus")) {
            send(exchange, 200, "{\"paired\":" + paired.contains(client) + "}");
        } else if (path.equals("/applist") && paired.contains(client)) {
            send(exchange, 200, "{\"apps\":[{\"name\":\"Steam Big Picture\",\"id\":2},{\"name\":\"Desktop\",\"id\":1}]}");
        } else {
            send(exchange, 401, "{}");
        }
    }

    private static byte[] hmac(byte[] key, byte[] first, byte[] second) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        mac.update(first);
        return mac.doFinal(second);
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
