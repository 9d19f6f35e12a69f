package com.limelight.computers;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.limelight.binding.PlatformBinding;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.NvHTTP;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Keeps the known computers by uuid, with the certificate that each is pinned to, across app
 * restarts: they are loaded off the main thread when the service starts and saved when it stops.
 */
public class ComputerManagerService extends Service {
    private final ComputerManagerBinder binder = new ComputerManagerBinder();
    private final Map<String, ComputerDetails> computers = new ConcurrentHashMap<>();
    private final CountDownLatch loaded = new CountDownLatch(1);
    private SharedPreferences store;

    @Override
    public void onCreate() {
        super.onCreate();
        store = getSharedPreferences("computers", MODE_PRIVATE);
        new Thread(() -> {
            try {
                JSONObject kept = new JSONObject(store.getString("computers", "{}"));
                for (Iterator<String> uuids = kept.keys(); uuids.hasNext();) {
                    JSONObject entry = kept.getJSONObject(uuids.next());
                    ComputerDetails details = new ComputerDetails();
                    details.uuid = entry.getString("uuid");
                    details.name = entry.optString("name");
                    details.manualAddress = new ComputerDetails.AddressTuple(entry.getString("address"), entry.getInt("port"));
                    details.httpsPort = entry.getInt("httpsPort");
                    if (entry.has("serverCert")) {
                        details.serverCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                                new ByteArrayInputStream(Base64.getDecoder().decode(entry.getString("serverCert"))));
                    }
                    computers.put(details.uuid, details);
                }
            } catch (Exception ignored) {
                // An unreadable store leaves the computers that could be read.
            } finally {
                loaded.countDown();
            }
        }, "Computer store").start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.waitForReady();
        try {
            JSONObject kept = new JSONObject();
            for (ComputerDetails details : computers.values()) {
                JSONObject entry = new JSONObject().put("uuid", details.uuid).put("name", details.name)
                        .put("address", details.manualAddress.address).put("port", details.manualAddress.port)
                        .put("httpsPort", details.httpsPort);
                if (details.serverCert != null) entry.put("serverCert", Base64.getEncoder().encodeToString(details.serverCert.getEncoded()));
                kept.put(details.uuid, entry);
            }
            store.edit().putString("computers", kept.toString()).apply();
        } catch (Exception ignored) {
            // What can't be encoded is not kept.
        }
        super.onDestroy();
    }

    public class ComputerManagerBinder extends Binder {
        /** This client's id towards hosts, made once and kept. */
        public synchronized String getUniqueId() {
            String uniqueId = store.getString("uniqueId", null);
            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                store.edit().putString("uniqueId", uniqueId).apply();
            }
            return uniqueId;
        }

        /** Returns once the kept computers are loaded. */
        public void waitForReady() {
            try {
                loaded.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Asks the host at details.manualAddress for its server info and fills in its uuid, name, https
         * port and the address in use; a known uuid brings back its pinned certificate. False when the
         * host doesn't answer.
         */
        public boolean addComputerBlocking(ComputerDetails details) {
            try {
                JSONObject info = new JSONObject(new NvHTTP(details.manualAddress, 0, getUniqueId(), null,
                        PlatformBinding.getCryptoProvider(ComputerManagerService.this)).getServerInfo(false));
                details.uuid = info.getString("uuid");
                details.name = info.optString("name");
                details.httpsPort = info.getInt("httpsport");
            } catch (Exception e) {
                return false;
            }
            details.activeAddress = details.manualAddress;
            ComputerDetails kept = computers.computeIfAbsent(details.uuid, uuid -> new ComputerDetails());
            kept.uuid = details.uuid;
            kept.name = details.name;
            kept.manualAddress = kept.activeAddress = details.manualAddress;
            kept.httpsPort = details.httpsPort;
            details.serverCert = kept.serverCert;
            return true;
        }

        /** The kept entry itself, so that a certificate set on it is kept too. */
        public ComputerDetails getComputer(String uuid) {
            return computers.get(uuid);
        }
    }
}
