/*
 * STAND-IN, not the real service: the platform server (the game's sign-in, billing and content
 * server) on MockWebServer. Every endpoint the SDK calls answers JSON computed from the request
 * and from the state held here; the area files (*Endpoints) register their paths. start() also
 * makes the setting that points the SDK's fixed hosts at this machine: the JVM's proxy settings
 * and a trust store holding the certificate authority that signs this server's certificate.
 */
package com.cybefen.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class PlatformServer {

    /** Every host the SDK names; the server's certificate covers them all. */
    public static final String[] HOSTS = {"api.gamesdk.example", "data.gameplatform.example", "api.gameplatform.example",
            "h5.gamesdk.example", "static.gamesdk.example", "api.sdkupdate.example", "h5.example", "h5.game-platform.example",
            "api.game-platform.example", "api.currency-portal.example", "api.game-service.example", "api.paysdk.example",
            "api.paysite.example", "api.sdk-portal.example", "api.sdkservice.example", "data.gamesdk.example",
            "data.levelstats.example", "h5.paysite.example", "wx.tenpay.com", "203.0.113.18"};

    private static final Gson GSON = new Gson();
    private static PlatformServer instance;

    /** An endpoint: answers one request. */
    public interface Endpoint {
        MockResponse answer(Call call) throws Exception;
    }

    /** One request as the endpoints see it. */
    public static final class Call {
        public final String path;
        /** Form fields of a POST and query parameters, together. */
        public final Map<String, String> params;
        public final RecordedRequest request;

        Call(RecordedRequest request, String path, Map<String, String> params) {
            this.request = request;
            this.path = path;
            this.params = params;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return request.getHeader(name);
        }

        /** The account whose token the request's Authorization header carries, or null. */
        public Account account() {
            return instance.accountByAuth(header("Authorization"));
        }

        /** The account whose platform token the request's Authorization header carries, or null. */
        public Account platformAccount() {
            String name = instance.platformTokens.get(String.valueOf(header("Authorization")));
            return name == null ? null : instance.accounts.get(name);
        }
    }

    /** An account of the stand-in's own. */
    public static final class Account {
        public String name;
        public String password;
        public String phone;
        public String slug;
        public String token;
        public boolean authenticated;
        public String realName;
        public String idNumber;
        /** The highest level that the account's roles have reported (0 before any role). */
        public int grade;
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final AtomicInteger sequence = new AtomicInteger(1000);

    /** Accounts by name. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The last SMS code issued to each phone number. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Platform tokens handed out, each to its account's name. */
    public final Map<String, String> platformTokens = new ConcurrentHashMap<>();
    /** Per-test settings of the area endpoints (e.g. what the next answer holds); read by them. */
    public final Map<String, Object> settings = new ConcurrentHashMap<>();

    /** Starts the server once and points the SDK's hosts at it. */
    public static synchronized PlatformServer start() throws Exception {
        if (instance == null) {
            instance = new PlatformServer();
            instance.listen();
        }
        return instance;
    }

    private void listen() throws Exception {
        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).commonName("stand-in CA").build();
        HeldCertificate.Builder leaf = new HeldCertificate.Builder().signedBy(ca).commonName("stand-in");
        for (String host : HOSTS) {
            leaf.addSubjectAlternativeName(host);
        }
        HandshakeCertificates certificates = new HandshakeCertificates.Builder()
                .heldCertificate(leaf.build(), ca.certificate()).build();
        server.useHttps(certificates.sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                return route(request);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start();

        File store = File.createTempFile("standin-trust", ".p12");
        store.deleteOnExit();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("standin-ca", ca.certificate());
        try (OutputStream out = new FileOutputStream(store)) {
            keyStore.store(out, "standin".toCharArray());
        }
        String port = String.valueOf(server.getPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        AccountEndpoints.register(this);
        InitEndpoints.register(this);
        IdentityEndpoints.register(this);
        PayEndpoints.register(this);
        FloatEndpoints.register(this);
        CenterEndpoints.register(this);
        UpdateEndpoints.register(this);
    }

    /** Registers the endpoint of a path (e.g. "/sdk/v2/login"); paths don't collide across hosts. */
    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    private MockResponse route(RecordedRequest request) {
        String target = request.getPath();
        HttpUrl url = target.startsWith("http") ? HttpUrl.parse(target) : HttpUrl.parse("https://standin" + target);
        Map<String, String> params = new LinkedHashMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        String body = request.getBody().clone().readUtf8();
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded") && !body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Call call = new Call(request, url.encodedPath(), params);
        calls.add(call);
        Endpoint endpoint = routes.get(call.path);
        if (endpoint == null) {
            for (Map.Entry<String, Endpoint> e : routes.entrySet()) {
                // a registered path ending in "/" takes what follows it (an id)
                if (e.getKey().endsWith("/") && call.path.startsWith(e.getKey())) {
                    endpoint = e.getValue();
                }
            }
        }
        if (endpoint == null) {
            return new MockResponse().setResponseCode(404).setBody("no stand-in endpoint for " + call.path);
        }
        try {
            return endpoint.answer(call);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** The requests received on a path so far, oldest first. */
    public List<Call> calls(String path) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.path.equals(path)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** The last request received on a path, or null. */
    public Call last(String path) {
        List<Call> found = calls(path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Forgets the recorded requests, the settings and the accounts with their tokens (between tests). */
    public void reset() {
        calls.clear();
        settings.clear();
        accounts.clear();
        platformTokens.clear();
        smsCodes.clear();
    }

    public int next() {
        return sequence.incrementAndGet();
    }

    /** Issues a six-digit SMS code to a phone number; a test reads it from smsCodes. */
    public String issueSms(String phone) {
        String code = String.valueOf(100000 + next() % 900000);
        smsCodes.put(phone, code);
        return code;
    }

    /** True when the code is the last one issued to the phone. */
    public boolean checkSms(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    /** Creates an account with a new slug and token; null when the name is taken. */
    public Account register(String name, String password) {
        Account account = new Account();
        account.name = name;
        account.password = password;
        account.slug = "u" + next();
        account.token = "Bearer t" + next();
        return accounts.putIfAbsent(name, account) == null ? account : null;
    }

    public Account accountByPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    public Account accountByAuth(String auth) {
        for (Account account : accounts.values()) {
            if (auth != null && auth.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    public Account accountBySlug(String slug) {
        for (Account account : accounts.values()) {
            if (slug != null && slug.equals(account.slug)) {
                return account;
            }
        }
        return null;
    }

    /** The login result of an account, as the SDK's LoginResultBean reads it. */
    public Map<String, Object> loginData(Account account, boolean isNew) {
        Map<String, Object> data = new HashMap<>();
        data.put("slug", account.slug);
        data.put("token", account.token);
        data.put("is_new", isNew);
        data.put("is_authenticated", account.authenticated);
        return data;
    }

    /** {"code":0,"message":"ok","data":data} */
    public static MockResponse ok(Object data) {
        return envelope(0, "ok", data);
    }

    /** A refusal: code > 0 with the message; data "[]" unless a typed failure needs a shape. */
    public static MockResponse refuse(int code, String message, Object data) {
        return envelope(code, message, data == null ? Collections.emptyList() : data);
    }

    public static MockResponse envelope(int code, String message, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", GSON.toJsonTree(data));
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** A login answer: the envelope plus the Authorization response header. */
    public MockResponse login(Account account, boolean isNew) {
        return ok(loginData(account, isNew)).setHeader("Authorization", account.token);
    }
}
