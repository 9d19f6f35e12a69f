/*
 * Wraps one host's two endpoints. request builds each URL with this client's uniqueid as a query
 * parameter. It returns the body as UTF-8 text, or throws HostHttpResponseException for any status
 * other than 200. Secure calls use an SSLContext that is built on first use and then reused. That
 * context presents the provider's client key and certificate, and accepts the host only when its
 * leaf certificate equals serverCert. getPairState skips the network when no certificate is
 * pinned, and PairingManager, in the same package, calls request directly for its plain-HTTP
 * pairing step.
 */
package com.limelight.nvstream.http;

import com.limelight.binding.crypto.AndroidCryptoProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to a streaming host: plain HTTP on the address's port for its server info and pairing, and
 * HTTPS on its https port, with this client's certificate and trusting only the pinned serverCert,
 * for what only a paired client may ask.
 */
public class NvHTTP {
    private final ComputerDetails.AddressTuple address;
    private final int httpsPort;
    private final String uniqueId;
    private final X509Certificate serverCert;
    private final AndroidCryptoProvider cryptoProvider;
    /**
     * Built on the first secure request and reused afterwards, so it holds the client key and
     * certificate read at that moment.
     */
    private SSLContext pinnedContext;

    public NvHTTP(ComputerDetails.AddressTuple address, int httpsPort, String uniqueId, X509Certificate serverCert,
                  AndroidCryptoProvider cryptoProvider) {
        this.address = address;
        this.httpsPort = httpsPort;
        this.uniqueId = uniqueId;
        this.serverCert = serverCert;
        this.cryptoProvider = cryptoProvider;
    }

    /** The host's uuid, name and https port, as JSON; a host likely to be online is given longer to answer. */
    public String getServerInfo(boolean likelyOnline) throws Exception {
        // 15 s when the host is expected online and 5 s otherwise; request applies the value to
        // both connecting and reading.
        return request(false, "serverinfo", likelyOnline ? 15000 : 5000);
    }

    /** Without a pinned certificate there is nothing to ask: the client can't be paired. */
    public PairingManager.PairState getPairState() throws Exception {
        if (serverCert == null) return PairingManager.PairState.NOT_PAIRED;
        // A reply without a boolean "paired" field counts as not paired, since optBoolean defaults
        // to false.
        return new JSONObject(request(true, "pairstatus", 10000)).optBoolean("paired")
                ? PairingManager.PairState.PAIRED : PairingManager.PairState.NOT_PAIRED;
    }

    public List<NvApp> getAppList() throws Exception {
        // Expects {"apps":[{"name":…,"id":…},…]}; a missing key or wrong type throws a
        // JSONException to the caller.
        JSONArray apps = new JSONObject(request(true, "applist", 10000)).getJSONArray("apps");
        List<NvApp> list = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            list.add(new NvApp(apps.getJSONObject(i).getString("name"), apps.getJSONObject(i).getInt("id")));
        }
        return list;
    }

    public PairingManager getPairingManager() {
        return new PairingManager(this, cryptoProvider);
    }

    /** GET /path with this client's uniqueid; any status but 200 is the host's refusal. */
    String request(boolean secure, String path, int timeoutMillis) throws Exception {
        // A path that already carries a query gets "&": "pair?clientcert=…" becomes
        // "/pair?clientcert=…&uniqueid=…", while "serverinfo" becomes "/serverinfo?uniqueid=…".
        // Secure calls use httpsPort and plain calls use the address's own port.
        URL url = new URL(secure ? "https" : "http", address.address, secure ? httpsPort : address.port,
                "/" + path + (path.contains("?") ? "&" : "?") + "uniqueid=" + uniqueId);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (secure) {
            // The cast holds because an https URL opens an HttpsURLConnection.
            HttpsURLConnection https = (HttpsURLConnection) connection;
            if (pinnedContext == null) pinnedContext = pinnedContext();
            https.setSSLSocketFactory(pinnedContext.getSocketFactory());
            // Trust rests on the pinned certificate alone, which names no address.
            https.setHostnameVerifier((hostname, session) -> true);
        }
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try {
            // The request is made here, so connect and read timeouts surface from this call as
            // exceptions.
            int status = connection.getResponseCode();
            // The refusal carries the status, for example 401, so callers can tell a refused
            // client from a network failure.
            if (status != 200) throw new HostHttpResponseException(status, connection.getResponseMessage());
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies in 4 KiB chunks until read returns -1 at end of stream.
                for (int read; (read = input.read(buffer)) != -1;) output.write(buffer, 0, read);
                return new String(output.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success, refusal and failure alike.
            connection.disconnect();
        }
    }

    private SSLContext pinnedContext() throws Exception {
        KeyStore identity = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty in-memory store with no file behind it.
        identity.load(null, null);
        // The key entry is stored under an empty password, and the key manager factory is given
        // the same empty password so it can unlock the entry.
        identity.setKeyEntry("client", cryptoProvider.getClientPrivateKey(), new char[0],
                new Certificate[]{cryptoProvider.getClientCertificate()});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(identity, new char[0]);
        TrustManager pinned = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Outgoing connections only use the server check, so this one refuses any chain.
                throw new CertificateException("This client trusts no clients");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Only the leaf certificate is compared, by equals against the pinned one, with no
                // chain, expiry or name checks. A null serverCert never matches, so the handshake
                // fails.
                if (!chain[0].equals(serverCert)) throw new CertificateException("The host's certificate is not the paired one");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // No issuers are advertised, since trust comes from one exact certificate.
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        // Uses the client key managers and the single pinned trust manager, with fresh randomness
        // for the handshake.
        context.init(keys.getKeyManagers(), new TrustManager[]{pinned}, new SecureRandom());
        return context;
    }
}
