/*
 * Stand-in for the Reon Cloud account backend (https://service.example/api/...), which can't be
 * had here. It serves the JSON that ReonApi reads, over HTTPS on 127.0.0.1:443 with the key that
 * javax.net.ssl.keyStore names; the test run maps service.example there. Billing is a stand-in as
 * well: every account is unpaid. Nothing here gives an account a plan; only test code sets
 * Account.planSeconds.
 */
package com.limelight.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class Backend {
    public static final String TERMS_VERSION = "2026-08";

    /** Settings: no update forced, Portuguese, one machine. */
    public volatile String minimumVersion = "0.0.0";
    public volatile String language = "pt-BR";
    public volatile int machines = 1;
    public volatile long provisionMillis = 1000;
    public volatile long revokeMillis = 1000;
    public volatile long queueTimeoutMillis = 30000;

    /** Accounts by e-mail, and the service of every call in order. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Account> queue = new ArrayList<>();
    private final Host host;
    private HttpsServer server;

    public static class Account {
        final String name, email, password;
        public volatile long planSeconds;
        public volatile boolean onboarded;
        public volatile String inviteUrl = "";
        String state = "idle", sessionId = "", visit;
        long until, seen;

        public Account(String name, String email, String password) {
            this.name = name;
            this.email = email;
            this.password = password;
        }
    }

    private static class Session {
        final String csrf = UUID.randomUUID().toString();
        Account account;
    }

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public Backend(Host host) {
        this.host = host;
    }

    public void start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/api/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String service = exchange.getRequestURI().getPath().substring("/api/".length());
        calls.add(service);
        String cookies = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        String sid = cookies.startsWith("sid=") ? cookies.substring(4).split(";")[0] : "";
        Session session;
        synchronized (this) {
            session = sessions.get(sid);
            if (session == null) {
                sid = UUID.randomUUID().toString();
                sessions.put(sid, session = new Session());
                exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/; Secure; HttpOnly");
            }
        }
        int status = 200;
        String reply;
        try {
            String version = exchange.getRequestHeaders().getFirst("X-Reon-Version");
            // The release check itself stays open, so that an old client can learn what it must install.
            if (!service.equals("client/release") && Arrays.compare(parts(version == null ? "0" : version), parts(minimumVersion)) < 0) {
                throw new Refusal(426, "update required");
            }
            JSONObject body = null;
            if (exchange.getRequestMethod().equals("POST")) {
                if (!session.csrf.equals(exchange.getRequestHeaders().getFirst("X-CSRF-Token"))) throw new Refusal(403, "bad CSRF token");
                body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            reply = answer(service, session, body).toString();
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = "{\"error\":" + JSONObject.quote(refusal.getMessage()) + "}";
        } catch (Exception malformed) {
            status = 400;
            reply = "{\"error\":" + JSONObject.quote(String.valueOf(malformed.getMessage())) + "}";
        }
        Host.send(exchange, status, reply);
    }

    private static int[] parts(String version) {
        return Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    private synchronized JSONObject answer(String service, Session session, JSONObject body) throws Exception {
        switch (service) {
            case "csrf":
                return new JSONObject().put("token", session.csrf).put("termsVersion", TERMS_VERSION);
            case "client/release":
                return new JSONObject().put("android", new JSONObject().put("minimumVersion", minimumVersion));
            case "client/locale":
                return new JSONObject().put("language", language);
            case "register": {
                String email = body.getString("email").toLowerCase();
                if (accounts.containsKey(email)) throw new Refusal(409, "e-mail already registered");
                if (body.getString("password").length() < 12) throw new Refusal(400, "password under 12 characters");
                if (!TERMS_VERSION.equals(body.optString("termsVersion"))) throw new Refusal(400, "terms not accepted");
                accounts.put(email, new Account(body.getString("name"), email, body.getString("password")));
                return new JSONObject();
            }
            case "login": {
                Account account = accounts.get(body.getString("email").toLowerCase());
                if (account == null || !account.password.equals(body.getString("password"))) throw new Refusal(401, "wrong e-mail or password");
                session.account = account;
                return new JSONObject();
            }
        }
        Account account = session.account;
        if (account == null) throw new Refusal(401, "not signed in");
        tick();
        switch (service) {
            case "account":
                return new JSONObject().put("email", account.email).put("name", account.name);
            case "logout":
                session.account = null;
                return new JSONObject();
            case "subscription":
                return new JSONObject().put("status", account.planSeconds > 0 ? "ACTIVE" : "NONE")
                        .put("isLocked", false).put("remainingSeconds", account.planSeconds);
            case "machine":
                return state(account);
        }
        if (account.planSeconds <= 0) throw new Refusal(403, "no active plan");
        switch (service) {
            case "machine/start":
                if (!account.state.equals("idle")) throw new Refusal(409, "a session is already open");
                account.visit = body.getString("visit");
                account.state = "queued";
                account.seen = System.currentTimeMillis();
                queue.add(account);
                tick();
                return state(account);
            case "machine/heartbeat":
                account.visit = body.getString("visit");
                account.seen = System.currentTimeMillis();
                return state(account);
            case "machine/stop":
                account.visit = body.getString("visit");
                if (account.state.equals("provisioning") || account.state.equals("ready")) {
                    account.state = "revoking";
                    account.until = System.currentTimeMillis() + revokeMillis;
                }
                return state(account);
            case "machine/leave":
                account.visit = body.getString("visit");
                if (queue.remove(account)) account.state = "idle";
                tick();
                return state(account);
            case "machine/access":
                if (!account.state.equals("ready")) throw new Refusal(409, "machine not ready");
                return new JSONObject().put("inviteUrl", account.inviteUrl);
            case "machine/onboarding/complete":
                account.onboarded = true;
                return new JSONObject();
            case "machine/pin":
                if (!account.state.equals("ready") || !host.submitPin(body.getString("pin"))) throw new Refusal(409, "no pairing open");
                return new JSONObject();
        }
        throw new Refusal(404, "unknown service");
    }

    /** Moves every account on in time: machines get ready or free, and freed ones go to the queue's head. */
    private void tick() {
        long now = System.currentTimeMillis();
        int busy = 0;
        for (Account account : accounts.values()) {
            if (account.state.equals("provisioning") && now >= account.until) account.state = "ready";
            if (account.state.equals("revoking") && now >= account.until) account.state = "idle";
            if (!account.state.equals("idle") && !account.state.equals("queued")) busy++;
        }
        // A place in the queue is kept by heartbeats.
        for (Iterator<Account> waiting = queue.iterator(); waiting.hasNext();) {
            Account account = waiting.next();
            if (now - account.seen > queueTimeoutMillis) {
                account.state = "idle";
                waiting.remove();
            }
        }
        for (; busy < machines && !queue.isEmpty(); busy++) {
            Account account = queue.remove(0);
            account.state = "provisioning";
            account.until = now + provisionMillis;
            account.sessionId = UUID.randomUUID().toString();
            account.inviteUrl = "https://login.tailscale.com/admin/invite/" + UUID.randomUUID();
        }
    }

    private JSONObject state(Account account) throws Exception {
        JSONObject state = new JSONObject().put("state", account.state);
        if (account.state.equals("queued")) state.put("position", queue.indexOf(account) + 1);
        if (!account.state.equals("idle") && !account.state.equals("queued")) state.put("sessionId", account.sessionId);
        if (account.state.equals("ready")) state.put("machine", new JSONObject().put("host", host.address)).put("inviteUrl", account.inviteUrl);
        return state;
    }
}
