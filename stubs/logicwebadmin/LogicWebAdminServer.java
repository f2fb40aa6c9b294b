/*
 * Stand-in for the app's REST server ("LogicWebAdmin", https://server.example:443), which cannot be
 * had here. It answers, over HTTPS on this machine, each endpoint service/RestAPI posts to, with the
 * reply fields the app reads. Sign-in checks the password of an account it knows (a user name it
 * has not seen is created with the password given) and answers 20 (Facebook) or 21 (Google) for a
 * social account id that has not signed up; change password checks the current one; sign-up and
 * forgot password succeed. Being a licence server, activation always refuses, and the account's
 * paid lists come back empty; only a test's own call (setLoginStatus, setPaidLists) changes that.
 * The sign-in reply's feedback mail fields (feedbackSMTPHost, feedbackSMTPPort, feedbackSenderAddr,
 * feedbackSenderPwd, feedbackReceiverAddr) are the system properties logicwebadmin.FIELD, empty
 * when unset.
 * cloud/read and cloud/write keep each user's text per buffer index for real, for the holder of the
 * token the last login issued.
 *
 * It listens on port 443 of a loopback address of its own (127.0.0.2 and up, so that several runs
 * on one machine do not collide) and points the host name at it by writing the JVM's hosts file,
 * the file the system property jdk.net.hosts.file names. Its certificate is in
 * server-keystore.p12 beside this file (or the file the property logicwebadmin.keystore names);
 * server-truststore.p12 holds the same certificate for the app's JVM (javax.net.ssl.trustStore).
 * Binding port 443 needs root.
 *
 * In the app's JVM: LogicWebAdminServer.start().
 */
package logicwebadmin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LogicWebAdminServer {

    public static final String HOST = "server.example";
    public static final int PORT = 443;
    private static final String BASE = "/LogicWebAdmin/rest/logicapp/";
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private static LogicWebAdminServer running;

    private final HttpsServer server;
    private final InetAddress address;

    /** One signed-up or signed-in account. */
    private static class Account {
        String password = "";
        String email = "";
        String displayName = "";
        String token;
        final Map<Integer, String> buffers = new HashMap<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private boolean available = true;
    private int loginStatus;
    private String loginMessage = "";
    private JSONArray listCommandEnable = new JSONArray();
    private JSONArray listExampleEnable = new JSONArray();

    private LogicWebAdminServer(HttpsServer server, InetAddress address) {
        this.server = server;
        this.address = address;
    }

    /** Starts the server once per JVM (a second call returns the running one). */
    public static synchronized LogicWebAdminServer start() throws IOException {
        if (running != null) return running;
        SSLContext ssl = serverContext();
        for (int last = 2; last < 255; last++) {
            InetAddress address = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) last});
            HttpsServer server;
            try {
                server = HttpsServer.create(new InetSocketAddress(address, PORT), 0);
            } catch (BindException e) {
                continue;
            }
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            running = new LogicWebAdminServer(server, address);
            server.createContext(BASE, running.new Handler());
            server.start();
            running.writeHostsFile();
            return running;
        }
        throw new BindException("No free loopback address for port " + PORT);
    }

    public synchronized void stop() {
        server.stop(0);
        if (running == this) running = null;
    }

    /** Forgets all accounts and test settings. */
    public synchronized void reset() {
        accounts.clear();
        available = true;
        loginStatus = 0;
        loginMessage = "";
        listCommandEnable = new JSONArray();
        listExampleEnable = new JSONArray();
    }

    /** For tests: while unavailable, every request gets HTTP 503, as from a server that is down. */
    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    /** For tests: the status (and message) every login answers from now on; 0 signs in. */
    public synchronized void setLoginStatus(int status, String message) {
        loginStatus = status;
        loginMessage = message;
    }

    /** For tests: the paid lists a successful login hands out. */
    public synchronized void setPaidLists(JSONArray commands, JSONArray examples) {
        listCommandEnable = commands;
        listExampleEnable = examples;
    }

    /** The text a user keeps under a buffer index, or null. */
    public synchronized String getBuffer(String username, int index) {
        Account account = accounts.get(username);
        return account == null ? null : account.buffers.get(index);
    }

    private void writeHostsFile() throws IOException {
        String path = System.getProperty("jdk.net.hosts.file");
        if (path == null) return;
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            out.write("127.0.0.1 localhost\n");
            out.write(address.getHostAddress() + " " + HOST + "\n");
        }
    }

    private static SSLContext serverContext() throws IOException {
        String path = System.getProperty("logicwebadmin.keystore", "stubs/logicwebadmin/server-keystore.p12");
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, STORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, STORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String endpoint = exchange.getRequestURI().getPath().substring(BASE.length());
                if (!"POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, "");
                    return;
                }
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                JSONObject reply;
                boolean up;
                synchronized (LogicWebAdminServer.this) {
                    up = available;
                    reply = up ? answer(endpoint, request) : null;
                }
                if (!up) {
                    send(exchange, 503, "");
                } else if (reply == null) {
                    send(exchange, 404, "");
                } else {
                    send(exchange, 200, reply.toString());
                }
            } catch (JSONException e) {
                send(exchange, 400, "");
            } catch (RuntimeException e) {
                send(exchange, 500, "");
            }
        }
    }

    private JSONObject answer(String endpoint, JSONObject request) throws JSONException {
        switch (endpoint) {
            case "cloud/login":
                return login(request);
            case "signup":
                return signup(request);
            case "activate":
                return status(1, "The activation code is not valid");
            case "resend-activation-code":
                return status(0, "").put("email", account(request.optString("username")).email);
            case "forgotpwd":
                return status(0, "");
            case "changepwd":
                Account account = accounts.get(request.optString("username"));
                if (account == null || !account.password.equals(request.optString("currentPassword"))) {
                    return status(3, "Wrong current password");
                }
                account.password = request.optString("newPassword");
                return status(0, "");
            case "cloud/read":
            case "cloud/write":
            case "cloud/logout":
                return session(endpoint, request);
            default:
                return null;
        }
    }

    private JSONObject login(JSONObject request) throws JSONException {
        if (loginStatus != 0) return status(loginStatus, loginMessage);
        String username = request.optString("username");
        int provider = request.optInt("accountProvider");
        Account account = accounts.get(username);
        if (account == null) {
            if (provider != 0) return status(provider == 1 ? 20 : 21, "");
            account = account(username);
            account.password = request.optString("password");
        } else if (provider == 0 && !account.password.equals(request.optString("password"))) {
            return status(3, "Wrong username or password");
        }
        account.token = UUID.randomUUID().toString();
        JSONObject reply = status(0, "")
                .put("ssoId", username)
                .put("displayName", account.displayName.isEmpty() ? username : account.displayName)
                .put("email", account.email)
                .put("token", account.token)
                .put("accountType", 0)
                .put("isGoogleAdsEnable", false)
                .put("listCommandEnable", new JSONArray(listCommandEnable.toString()))
                .put("listExampleEnable", new JSONArray(listExampleEnable.toString()))
                .put("loginPopupDate", -1)
                .put("runOfflinePopupDate", -1)
                .put("piratedDetectionEnable", false)
                .put("listAdsDate", -1);
        for (String field : new String[]{"feedbackSMTPHost", "feedbackSMTPPort", "feedbackSenderAddr",
                "feedbackSenderPwd", "feedbackReceiverAddr"}) {
            reply.put(field, System.getProperty("logicwebadmin." + field, ""));
        }
        return reply;
    }

    private JSONObject signup(JSONObject request) throws JSONException {
        Account account = account(request.optString("ssoId"));
        account.password = request.optString("password");
        account.email = request.optString("email");
        account.displayName = request.optString("displayName");
        return status(0, "");
    }

    private JSONObject session(String endpoint, JSONObject request) throws JSONException {
        Account account = accounts.get(request.optString("username"));
        String token = request.optString("token");
        if (account == null || account.token == null || !account.token.equals(token)) {
            return status(401, "Invalid token, please login again");
        }
        JSONObject reply = status(0, "");
        int index = request.optInt("bufferIdx");
        if (endpoint.equals("cloud/read")) {
            String value = account.buffers.get(index);
            reply.put("value", value == null ? "" : value);
        } else if (endpoint.equals("cloud/write")) {
            account.buffers.put(index, request.optString("buffer"));
        } else if (endpoint.equals("cloud/logout")) {
            account.token = null;
        }
        return reply;
    }

    private Account account(String username) {
        Account account = accounts.get(username);
        if (account == null) {
            account = new Account();
            accounts.put(username, account);
        }
        return account;
    }

    private static JSONObject status(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
