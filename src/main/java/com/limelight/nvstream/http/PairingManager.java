package com.limelight.nvstream.http;

import com.limelight.binding.crypto.AndroidCryptoProvider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Pairs this client with a host through a PIN that reaches the host by another way (here the
 * account backend). The PIN itself never goes to the host: both sides prove it with an HMAC keyed
 * by SHA-256(salt || PIN) over their own certificate.
 */
public class PairingManager {
    public enum PairState { NOT_PAIRED, PAIRED, PIN_WRONG, FAILED }

    private final NvHTTP http;
    private final AndroidCryptoProvider cryptoProvider;
    private X509Certificate pairedCert;

    PairingManager(NvHTTP http, AndroidCryptoProvider cryptoProvider) {
        this.http = http;
        this.cryptoProvider = cryptoProvider;
    }

    public static String generatePinString() {
        return String.format(Locale.ROOT, "%04d", new SecureRandom().nextInt(10000));
    }

    /** The host's certificate, once pair has returned PAIRED. */
    public X509Certificate getPairedCert() {
        return pairedCert;
    }

    /**
     * Sends this client's certificate with its proof, bound to the host's uuid from serverInfo, and
     * blocks until the host has the PIN and answers with its certificate and proof.
     */
    public PairState pair(String serverInfo, String pin) throws Exception {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt);
        byte[] key = digest.digest(pin.getBytes(StandardCharsets.UTF_8));
        byte[] clientCert = cryptoProvider.getClientCertificate().getEncoded();
        byte[] proof = hmac(key, clientCert, new JSONObject(serverInfo).getString("uuid").getBytes(StandardCharsets.UTF_8));
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        JSONObject reply = new JSONObject(http.request(false, "pair?clientcert=" + encoder.encodeToString(clientCert) +
                "&salt=" + encoder.encodeToString(salt) + "&proof=" + encoder.encodeToString(proof), 90000));
        if (!reply.optBoolean("paired")) return "pin".equals(reply.optString("error")) ? PairState.PIN_WRONG : PairState.FAILED;

        byte[] serverCert = Base64.getUrlDecoder().decode(reply.getString("servercert"));
        // A host that answers without knowing the PIN can't make this proof.
        if (!MessageDigest.isEqual(hmac(key, serverCert, proof), Base64.getUrlDecoder().decode(reply.getString("serverproof")))) {
            return PairState.FAILED;
        }
        pairedCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(serverCert));
        return PairState.PAIRED;
    }

    private static byte[] hmac(byte[] key, byte[] first, byte[] second) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        mac.update(first);
        return mac.doFinal(second);
    }
}
