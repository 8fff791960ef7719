/*
 * Stand-in for the app's own web service, the server behind the app's AuthAPI, UserAPI and
 * MessageAPI (com.alrenor.alrenor.api), which can't be had here. It answers the same paths on a
 * local port with the JDK's HTTP server and keeps accounts, tokens and messages in memory: OAuth
 * password and refresh-token grants, lockout, profiles and avatars, password recovery (the codes
 * it would mail are printed), messages and search. Dates are ISO-8601 in UTC,
 * e.g. "2018-05-01T13:45:00Z".
 * Run it alone with: BackendStub [port], then point the app's setting alrenor.api.url at the
 * printed URL.
 */
package com.alrenor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {

    private static final int TOKEN_SECONDS = 24 * 60 * 60;
    private static final int MAX_FAILED_LOGINS = 5;
    private static final long LOCKOUT_MILLIS = 5 * 60 * 1000L;
    private static final int PAGE_SIZE = 10;

    private static class Account {
        int id;
        String name, email, subdomain, password, deviceToken, photoType;
        boolean verified, notifyEmail, notifyPush = true, notifySounds = true;
        boolean appearInSearch = true, allowAnonymousMessages = true;
        byte[] photo;
        int photoVersion, failedLogins;
        long lockedUntil;
        final Set<String> blocked = new HashSet<>();
    }

    private static class Message {
        int id, recipientId;
        Integer senderId;
        String senderKey, text;
        long date;
        boolean favorited, reported, deletedByRecipient, deletedBySender;
    }

    private static class Token {
        int accountId;
        long expires;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Map<String, Long> lastSent = new HashMap<>();
    private int messageGapSeconds = 30;
    private HttpServer server;

    public static BackendStub start(int port) throws IOException {
        final BackendStub stub = new BackendStub();
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        stub.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.serve(exchange);
            }
        });
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening at " + stub.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The reset code last mailed to this address and not used yet, or null.
     */
    public synchronized String mailedCode(String email) {
        return resetCodes.get(key(email));
    }

    /**
     * How long one sender must wait before writing to the same recipient again (30 s at start).
     */
    public synchronized void setMessageGapSeconds(int seconds) {
        messageGapSeconds = seconds;
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String route = method + " " + path;
            Account me = caller(ex);

            // Calls open to everyone.
            if (route.equals("POST /token")) {
                token(ex, form(new String(body, StandardCharsets.UTF_8)));
            } else if (route.equals("POST /account/validate-token")) {
                String token = form(new String(body, StandardCharsets.UTF_8)).get("token");
                sendStatus(ex, 200, token != null && account(lastWord(token)) != null);
            } else if (route.equals("GET /account/check-email")) {
                sendStatus(ex, 200, byEmail(query.get("email")) != null);
            } else if (route.equals("GET /account/check-subdomain")) {
                sendStatus(ex, 200, bySubdomain(query.get("subdomain")) != null);
            } else if (route.equals("POST /account/register")) {
                register(ex, json(body));
            } else if (route.equals("POST /account/forgot-password")) {
                forgotPassword(ex, form(new String(body, StandardCharsets.UTF_8)).get("email"));
            } else if (route.equals("POST /account/reset-password")) {
                resetPassword(ex, json(body));
            } else if (route.equals("GET /users")) {
                search(ex, query.get("query"), page(query));
            } else if (method.equals("GET") && path.startsWith("/users/")) {
                Account user = bySubdomain(path.substring("/users/".length()));
                if (user == null) {
                    send(ex, 404, obj("message", "No such user"));
                } else {
                    send(ex, 200, publicProfile(user));
                }
            } else if (method.equals("GET") && path.startsWith("/avatars/")) {
                avatar(ex, path);
            } else if (route.equals("POST /messages")) {
                sendMessage(ex, me, json(body));
            } else if (me == null) {
                send(ex, 401, obj("message", "Authorization has been denied for this request."));
            } else {
                // Calls that need a signed-in user.
                serveSignedIn(ex, me, method, path, route, query, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendStatus(ex, 500, false);
        } finally {
            ex.close();
        }
    }

    private void serveSignedIn(HttpExchange ex, Account me, String method, String path, String route,
                               Map<String, String> query, byte[] body) throws IOException {
        Matcher messageCall = Pattern.compile("/messages/(\\d+)(/\\w+)?").matcher(path);
        if (route.equals("GET /account/profile")) {
            send(ex, 200, currentUser(me));
        } else if (route.equals("PUT /account/profile")) {
            updateUser(ex, me, json(body));
        } else if (route.equals("POST /account/change-password")) {
            JsonObject request = json(body);
            boolean matches = me.password.equals(str(request, "oldPassword")) && str(request, "newPassword") != null;
            if (matches) {
                me.password = str(request, "newPassword");
            }
            sendStatus(ex, 200, matches);
        } else if (route.equals("POST /account/device-token")) {
            String token = form(new String(body, StandardCharsets.UTF_8)).get("token");
            me.deviceToken = token == null || token.isEmpty() ? null : token;
            sendStatus(ex, 200, true);
        } else if (route.equals("POST /account/avatar")) {
            uploadAvatar(ex, me, ex.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (route.equals("DELETE /account/avatar")) {
            me.photo = null;
            me.photoType = null;
            sendStatus(ex, 200, true);
        } else if (route.equals("GET /messages/received") || route.equals("GET /messages/favorited")
                || route.equals("GET /messages/sent")) {
            listMessages(ex, me, path.substring("/messages/".length()), page(query));
        } else if (messageCall.matches()) {
            messageAction(ex, me, method, Integer.parseInt(messageCall.group(1)), messageCall.group(2), query);
        } else {
            send(ex, 404, obj("message", "No such call"));
        }
    }

    // ---- accounts and tokens

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        String grantType = form.get("grant_type");
        if ("password".equals(grantType)) {
            String username = form.get("username");
            Account account = byEmail(username);
            if (account == null) {
                account = bySubdomain(username);
            }
            if (account == null) {
                tokenError(ex, "invalid_grant", "The user does not exist.");
            } else if (account.lockedUntil > System.currentTimeMillis()) {
                tokenError(ex, "invalid_grant", "Locked Out");
            } else if (!account.password.equals(form.get("password"))) {
                // The fifth wrong password in a row locks the account for a while.
                if (++account.failedLogins >= MAX_FAILED_LOGINS) {
                    account.failedLogins = 0;
                    account.lockedUntil = System.currentTimeMillis() + LOCKOUT_MILLIS;
                }
                tokenError(ex, "invalid_grant", "Invalid Credentials");
            } else {
                account.failedLogins = 0;
                send(ex, 200, newSession(account));
            }
        } else if ("refresh_token".equals(grantType)) {
            // A refresh token is good for one swap.
            Integer accountId = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (accountId == null) {
                tokenError(ex, "invalid_grant", "Invalid refresh token");
            } else {
                send(ex, 200, newSession(byId(accountId)));
            }
        } else {
            tokenError(ex, "unsupported_grant_type", "Unsupported grant type");
        }
    }

    private Map<String, Object> newSession(Account account) {
        Token token = new Token();
        token.accountId = account.id;
        token.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
        String accessToken = randomToken();
        String refreshToken = randomToken();
        accessTokens.put(accessToken, token);
        refreshTokens.put(refreshToken, account.id);
        return obj("access_token", accessToken, "token_type", "Bearer", "expires_in", TOKEN_SECONDS,
                "refresh_token", refreshToken);
    }

    private void tokenError(HttpExchange ex, String error, String description) throws IOException {
        send(ex, 400, obj("error", error, "error_description", description));
    }

    /**
     * The account of a valid, unexpired "Bearer token" Authorization header, or null.
     */
    private Account caller(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
            return null;
        }
        return account(lastWord(header));
    }

    private Account account(String accessToken) {
        Token token = accessTokens.get(accessToken);
        if (token == null || token.expires <= System.currentTimeMillis()) {
            return null;
        }
        return byId(token.accountId);
    }

    private void register(HttpExchange ex, JsonObject request) throws IOException {
        String email = str(request, "email");
        String subdomain = str(request, "subdomain");
        String password = str(request, "password");
        if (email == null || subdomain == null || password == null || email.isEmpty() || subdomain.isEmpty()
                || password.isEmpty() || byEmail(email) != null || bySubdomain(subdomain) != null) {
            sendStatus(ex, 400, false);
            return;
        }
        Account account = new Account();
        account.id = accounts.size() + 1;
        account.email = email;
        account.subdomain = subdomain;
        account.password = password;
        account.name = str(request, "name");
        account.notifyEmail = request.has("notifications") && request.get("notifications").getAsBoolean();
        accounts.add(account);
        sendStatus(ex, 200, true);
    }

    private void forgotPassword(HttpExchange ex, String email) throws IOException {
        Account account = byEmail(email);
        int status;
        if (account == null) {
            status = 0;
        } else if (resetCodes.containsKey(key(account.email))) {
            status = 2;
        } else {
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            resetCodes.put(key(account.email), code);
            // Where the service would send the mail.
            System.out.println("Mail to " + account.email + ": password reset code " + code);
            status = 1;
        }
        send(ex, 200, obj("status", status));
    }

    private void resetPassword(HttpExchange ex, JsonObject request) throws IOException {
        Account account = byEmail(str(request, "email"));
        String code = str(request, "code");
        String password = str(request, "password");
        if (account == null || code == null || password == null || !code.equals(resetCodes.get(key(account.email)))) {
            sendStatus(ex, 400, false);
            return;
        }
        resetCodes.remove(key(account.email));
        account.password = password;
        sendStatus(ex, 200, true);
    }

    // ---- profiles

    private Map<String, Object> publicProfile(Account account) {
        return obj("userID", account.id, "name", account.name, "subdomain", account.subdomain,
                "photoURL", photoUrl(account), "verified", account.verified);
    }

    private Map<String, Object> currentUser(Account account) {
        int messageCount = 0;
        for (Message message : messages) {
            if (message.recipientId == account.id && !message.deletedByRecipient) {
                messageCount++;
            }
        }
        Map<String, Object> user = publicProfile(account);
        user.putAll(obj("email", account.email, "messageCount", messageCount,
                "notifyEmail", account.notifyEmail, "notifyPush", account.notifyPush,
                "notifySounds", account.notifySounds, "appearInSearch", account.appearInSearch,
                "allowAnonymousMessages", account.allowAnonymousMessages));
        return user;
    }

    private String photoUrl(Account account) {
        return account.photo == null ? null : url() + "avatars/" + account.id + "/" + account.photoVersion;
    }

    /**
     * Fields left out of the request keep their values. 1 when the e-mail belongs to another
     * account.
     */
    private void updateUser(HttpExchange ex, Account me, JsonObject request) throws IOException {
        String email = str(request, "email");
        Account owner = byEmail(email);
        if (owner != null && owner != me) {
            send(ex, 200, obj("status", 1));
            return;
        }
        if (email != null) me.email = email;
        if (str(request, "name") != null) me.name = str(request, "name");
        if (bool(request, "notifyEmail") != null) me.notifyEmail = bool(request, "notifyEmail");
        if (bool(request, "notifyPush") != null) me.notifyPush = bool(request, "notifyPush");
        if (bool(request, "notifySounds") != null) me.notifySounds = bool(request, "notifySounds");
        if (bool(request, "appearInSearch") != null) me.appearInSearch = bool(request, "appearInSearch");
        if (bool(request, "allowAnonymousMessages") != null) {
            me.allowAnonymousMessages = bool(request, "allowAnonymousMessages");
        }
        send(ex, 200, obj("status", 0));
    }

    /**
     * Keeps the multipart part named "file".
     */
    private void uploadAvatar(HttpExchange ex, Account me, String contentType, byte[] body) throws IOException {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at >= 0) {
            String boundary = contentType.substring(at + "boundary=".length()).replace("\"", "");
            // ISO-8859-1 maps every byte to one char, so the file's bytes survive the round trip.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0 || !Pattern.compile("(?is).*;\\s*name=\"file\".*")
                        .matcher(part.substring(0, headersEnd)).matches()) {
                    continue;
                }
                byte[] file = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (file.length == 0) {
                    break;
                }
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headersEnd));
                String type = fileName.find() ? URLConnection.guessContentTypeFromName(fileName.group(1)) : null;
                me.photo = file;
                me.photoType = type != null ? type : "application/octet-stream";
                me.photoVersion++;
                sendStatus(ex, 200, true);
                return;
            }
        }
        sendStatus(ex, 400, false);
    }

    private void avatar(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        Account account = parts.length == 4 && parts[2].matches("\\d+") ? byId(Integer.parseInt(parts[2])) : null;
        if (account == null || account.photo == null || !parts[3].equals(String.valueOf(account.photoVersion))) {
            send(ex, 404, obj("message", "No such photo"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", account.photoType);
        ex.sendResponseHeaders(200, account.photo.length);
        OutputStream out = ex.getResponseBody();
        out.write(account.photo);
        out.close();
    }

    private void search(HttpExchange ex, String query, int page) throws IOException {
        String needle = key(query == null ? "" : query);
        List<Object> found = new ArrayList<>();
        for (Account account : accounts) {
            if (account.appearInSearch && (key(account.subdomain).contains(needle)
                    || (account.name != null && key(account.name).contains(needle)))) {
                found.add(publicProfile(account));
            }
        }
        send(ex, 200, page(found, page));
    }

    // ---- messages

    /**
     * 0 or 1 stored (0 from a visitor, 1 from a signed-in user), 2 refused, 3 no such recipient,
     * 4 too soon after the same sender's last message to this recipient.
     */
    private void sendMessage(HttpExchange ex, Account me, JsonObject request) throws IOException {
        String text = str(request, "text");
        Account recipient = request.has("recipientId") ? byId(request.get("recipientId").getAsInt()) : null;
        // A visitor is known by the address the request comes from.
        String senderKey = me != null ? "user:" + me.id
                : "visitor:" + ex.getRemoteAddress().getAddress().getHostAddress();
        long now = System.currentTimeMillis();
        Long last = recipient == null ? null : lastSent.get(senderKey + ">" + recipient.id);
        if (recipient == null || text == null || text.trim().isEmpty()) {
            send(ex, 200, obj("status", 3));
        } else if (recipient.blocked.contains(senderKey) || (me == null && !recipient.allowAnonymousMessages)) {
            send(ex, 200, obj("status", 2));
        } else if (last != null && now - last < messageGapSeconds * 1000L) {
            long wait = (last + messageGapSeconds * 1000L - now + 999) / 1000;
            send(ex, 200, obj("status", 4, "timeOutExpiresInSeconds", wait));
        } else {
            Message message = new Message();
            message.id = messages.size() + 1;
            message.recipientId = recipient.id;
            message.senderId = me != null ? me.id : null;
            message.senderKey = senderKey;
            message.text = text;
            message.date = now;
            messages.add(message);
            lastSent.put(senderKey + ">" + recipient.id, now);
            send(ex, 200, obj("status", me != null ? 1 : 0));
        }
    }

    private void listMessages(HttpExchange ex, Account me, String list, int page) throws IOException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Object> found = new ArrayList<>();
        // Newest first.
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            boolean received = message.recipientId == me.id && !message.deletedByRecipient;
            boolean listed = list.equals("received") ? received
                    : list.equals("favorited") ? received && message.favorited
                    : message.senderId != null && message.senderId == me.id && !message.deletedBySender;
            if (listed) {
                found.add(obj("messageID", message.id, "text", message.text,
                        "dateSent", dateFormat.format(new Date(message.date)), "favorited", message.favorited));
            }
        }
        send(ex, 200, page(found, page));
    }

    /**
     * favorite, report and block are for the message's recipient; delete takes the message out of
     * the caller's own received or sent list.
     */
    private void messageAction(HttpExchange ex, Account me, String method, int id, String action,
                               Map<String, String> query) throws IOException {
        Message message = id >= 1 && id <= messages.size() ? messages.get(id - 1) : null;
        boolean mine = message != null && message.recipientId == me.id && !message.deletedByRecipient;
        boolean sentByMe = message != null && message.senderId != null && message.senderId == me.id
                && !message.deletedBySender;
        if (method.equals("DELETE") && action == null && (mine || sentByMe)) {
            if (mine) {
                message.deletedByRecipient = true;
            } else {
                message.deletedBySender = true;
            }
        } else if (method.equals("POST") && "/favorite".equals(action) && mine) {
            message.favorited = Boolean.parseBoolean(query.get("value"));
        } else if (method.equals("POST") && "/report".equals(action) && mine) {
            message.reported = true;
        } else if (method.equals("POST") && "/block".equals(action) && message != null && message.recipientId == me.id) {
            // Also after the recipient deleted it: the app sends block and delete at once.
            me.blocked.add(message.senderKey);
        } else {
            sendStatus(ex, 404, false);
            return;
        }
        sendStatus(ex, 200, true);
    }

    // ---- helpers

    private Account byId(int id) {
        return id >= 1 && id <= accounts.size() ? accounts.get(id - 1) : null;
    }

    private Account byEmail(String email) {
        for (Account account : accounts) {
            if (email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private Account bySubdomain(String subdomain) {
        for (Account account : accounts) {
            if (subdomain != null && account.subdomain.equalsIgnoreCase(subdomain)) {
                return account;
            }
        }
        return null;
    }

    private static String key(String text) {
        return text.toLowerCase(Locale.ROOT);
    }

    private static String lastWord(String text) {
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    private String randomToken() {
        return new java.math.BigInteger(130, random).toString(32);
    }

    private static int page(Map<String, String> query) {
        String page = query.get("page");
        return page == null ? 0 : Integer.parseInt(page);
    }

    private static List<Object> page(List<Object> items, int page) {
        int from = Math.min(Math.max(page, 0) * PAGE_SIZE, items.size());
        return new ArrayList<>(items.subList(from, Math.min(from + PAGE_SIZE, items.size())));
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private JsonObject json(byte[] body) {
        JsonObject object = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        return object != null ? object : new JsonObject();
    }

    private static String str(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Boolean bool(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsBoolean();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void sendStatus(HttpExchange ex, int code, boolean status) throws IOException {
        send(ex, code, obj("status", status));
    }

    private void send(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
