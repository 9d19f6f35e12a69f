/*
 * Produces the client's RSA key and certificate on demand and caches them in fields. The first
 * getter call loads both from two files in the context's files directory. If either file is
 * missing, it generates a new pair and writes both files. The getters and renewClientIdentity
 * share the instance lock, so a renewal can't interleave with a load on the same instance.
 * Separate instances over the same directory each keep their own cache.
 */
package com.limelight.binding.crypto;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * This app's client identity towards streaming hosts: an RSA key and a self-signed certificate,
 * made once and kept in the app's private storage.
 */
public class AndroidCryptoProvider {
    private final File certFile;
    private final File keyFile;
    /**
     * Null until the first load or renewal; once set, load no longer reads the files.
     */
    private X509Certificate cert;
    private PrivateKey key;

    public AndroidCryptoProvider(Context context) {
        certFile = new File(context.getFilesDir(), "client.crt");
        keyFile = new File(context.getFilesDir(), "client.key");
    }

    public synchronized X509Certificate getClientCertificate() throws Exception {
        load();
        return cert;
    }

    public synchronized PrivateKey getClientPrivateKey() throws Exception {
        load();
        return key;
    }

    /** Replaces the kept identity with a new one, for a host that refuses the old one. */
    public synchronized void renewClientIdentity() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new 2048-bit pair on every renewal; the previous key is dropped from the cache.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // Subject and issuer are the same name and the certificate is signed with its own key, so
        // it is self-signed.
        X500Name name = new X500Name("CN=Reon Cloud Android");
        // The current time is both the serial number and the validity anchor: valid from 86400000
        // ms (one day) before now to 20 × 365 days after, with leap days not counted.
        long now = System.currentTimeMillis();
        cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 20L * 365 * 86400000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        key = pair.getPrivate();
        // The RSA private key's encoding is PKCS#8 DER and the certificate's is DER, which are the
        // forms load parses back.
        Files.write(keyFile.toPath(), key.getEncoded());
        Files.write(certFile.toPath(), cert.getEncoded());
    }

    private void load() throws Exception {
        // A cached certificate means the key was set with it, by load or by renewal.
        if (cert != null) return;
        // Either file missing counts as no identity, and generation then replaces both.
        if (!certFile.exists() || !keyFile.exists()) {
            renewClientIdentity();
            return;
        }
        cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(certFile.toPath())));
        // The key file must hold PKCS#8 bytes; anything else makes generatePrivate throw to the
        // caller.
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(keyFile.toPath())));
    }
}
