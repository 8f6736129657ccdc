/*
 * Stand-in for Aliyun OSS, served on the gateway stand-in's port, as the app's OSS SDK
 * (com.aliyun.dpa:oss-android-sdk) reaches it when its endpoint is http://127.0.0.1:<port>: the SDK
 * then addresses objects path-style, /<bucket>/<key>. It issues the temporary STS credentials that
 * /passport/oss-ticket hands out, accepts a PUT signed with them (OSS header signature:
 * "Authorization: OSS <AccessKeyId>:<signature>" plus x-oss-security-token), stores the bytes in memory
 * and serves them back on GET; anything else gets an OSS-style XML error.
 */
package gateway;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the OSS SDK's path-style requests from memory. issue() records each STS ticket by
 * AccessKeyId. put() checks a PUT against that ticket's token, expiry and HMAC-SHA1 header
 * signature, and any Content-MD5, before keeping the bytes under "bucket/key", where GET reads
 * them back. Unlike OSS, stored objects last only as long as this process.
 */
final class Oss {

    private final JSONObject conf;
    private final Map<String, Ticket> tickets = new HashMap<>();   // by AccessKeyId
    private final Map<String, Stored> objects = new HashMap<>();   // by "bucket/key"

    Oss(JSONObject conf) {
        this.conf = conf;
    }

    /** New temporary credentials, kept so that uploads can be checked against them. */
    synchronized JSONObject issue() {
        Ticket ticket = new Ticket("STS." + GatewayServer.randomText(24), GatewayServer.randomText(40),
                GatewayServer.randomText(96),
                Instant.now().plusSeconds(conf.getLongValue("ticket_valid_seconds")).truncatedTo(ChronoUnit.SECONDS));
        tickets.put(ticket.accessKeyId, ticket);
        return GatewayServer.obj("AccessKeyId", ticket.accessKeyId, "AccessKeySecret", ticket.secret,
                "SecurityToken", ticket.securityToken, "Expiration", ticket.expiration.toString());
    }

    /** The uploaded object with this key, in any bucket, or null. */
    synchronized Stored find(String key) {
        for (Stored stored : objects.values()) {
            if (stored.key.equals(key)) {
                return stored;
            }
        }
        return null;
    }

    /**
     * Only PUT and GET on an object are served. A request on the bucket itself, such as the GET
     * that OSS answers with an object listing, gets 405 here, as does any other method such as
     * HEAD or DELETE.
     */
    void handle(HttpExchange ex, String host) throws IOException {
        String path = ex.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        byte[] body = ex.getRequestBody().readAllBytes();
        String line = "OSS " + ex.getRequestMethod() + " " + path;
        if (!conf.getJSONArray("buckets").contains(bucket)) {
            error(ex, host, line, 404, "NoSuchBucket", "The specified bucket does not exist.");
        } else if (key.isEmpty()) {
            error(ex, host, line, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        } else if (ex.getRequestMethod().equals("PUT")) {
            put(ex, host, line, bucket, key, body);
        } else if (ex.getRequestMethod().equals("GET")) {
            // GET checks no signature or ACL in this stub, so any object in a listed bucket can be
            // read, whereas OSS needs a signed request for objects in a private bucket.
            Stored stored;
            synchronized (this) {
                stored = objects.get(bucket + "/" + key);
            }
            if (stored == null) {
                error(ex, host, line, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            GatewayServer.log(line + " -> 200, " + stored.bytes.length + " bytes");
            ex.getResponseHeaders().set("Content-Type", stored.contentType);
            ex.getResponseHeaders().set("ETag", stored.etag);
            ex.getResponseHeaders().set("x-oss-request-id", requestId());
            ex.sendResponseHeaders(200, stored.bytes.length == 0 ? -1 : stored.bytes.length);
            ex.getResponseBody().write(stored.bytes);
            ex.close();
        } else {
            error(ex, host, line, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private void put(HttpExchange ex, String host, String line, String bucket, String key, byte[] body) throws IOException {
        Headers headers = ex.getRequestHeaders();
        String authorization = headers.getFirst("Authorization");
        int colon = authorization == null ? -1 : authorization.lastIndexOf(':');
        if (authorization == null || !authorization.startsWith("OSS ") || colon < 0) {
            error(ex, host, line, 403, "AccessDenied", "Anonymous access is forbidden for this operation.");
            return;
        }
        Ticket ticket;
        synchronized (this) {
            ticket = tickets.get(authorization.substring(4, colon));
        }
        if (ticket == null) {
            error(ex, host, line, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
        } else if (!ticket.securityToken.equals(headers.getFirst("x-oss-security-token"))) {
            error(ex, host, line, 403, "InvalidSecurityToken", "The security token you provided is invalid.");
        } else if (Instant.now().isAfter(ticket.expiration)) {
            error(ex, host, line, 403, "SecurityTokenExpired", "The security token you provided has expired.");
        } else if (!sign(ticket.secret, stringToSign(ex, "/" + bucket + "/" + key)).equals(authorization.substring(colon + 1))) {
            error(ex, host, line, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
        } else if (headers.getFirst("Content-MD5") != null
                && !headers.getFirst("Content-MD5").equals(Base64.getEncoder().encodeToString(md5(body)))) {
            error(ex, host, line, 400, "InvalidDigest", "The Content-MD5 you specified is not valid.");
        } else {
            String contentType = headers.getFirst("Content-Type");
            Stored stored = new Stored(bucket, key, contentType == null ? "application/octet-stream" : contentType, body);
            synchronized (this) {
                objects.put(bucket + "/" + key, stored);
            }
            GatewayServer.log(line + " " + body.length + " bytes -> 200");
            ex.getResponseHeaders().set("ETag", stored.etag);
            ex.getResponseHeaders().set("x-oss-request-id", requestId());
            ex.sendResponseHeaders(200, -1);
            ex.close();
        }
    }

    /**
     * The OSS header-signature string: VERB, Content-MD5, Content-Type and Date, each on its line, then
     * the x-oss-* headers (lower-case names, sorted, "name:value" lines), then /bucket/key.
     */
    private static String stringToSign(HttpExchange ex, String resource) {
        // The signed resource here is only /bucket/key, and the query string is left out, where
        // OSS also signs sub-resources such as ?acl. The Date header is signed but never checked
        // against the clock, whereas OSS rejects a request whose time is too far off.
        Headers headers = ex.getRequestHeaders();
        StringBuilder text = new StringBuilder(ex.getRequestMethod()).append('\n');
        for (String name : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            String value = headers.getFirst(name);
            text.append(value == null ? "" : value.trim()).append('\n');
        }
        Map<String, String> ossHeaders = new TreeMap<>();
        for (String name : headers.keySet()) {
            if (name.toLowerCase().startsWith("x-oss-")) {
                ossHeaders.put(name.toLowerCase(), headers.getFirst(name).trim());
            }
        }
        ossHeaders.forEach((name, value) -> text.append(name).append(':').append(value).append('\n'));
        return text.append(resource).toString();
    }

    private static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange ex, String host, String line, int status, String code, String message) throws IOException {
        String requestId = requestId();
        GatewayServer.log(line + " -> " + status + " " + code);
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>" + host + "</HostId>\n</Error>\n")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        ex.sendResponseHeaders(status, xml.length);
        ex.getResponseBody().write(xml);
        ex.close();
    }

    private static String requestId() {
        return GatewayServer.randomText(24).toUpperCase();
    }

    private static final class Ticket {
        final String accessKeyId;
        final String secret;
        final String securityToken;
        final Instant expiration;

        Ticket(String accessKeyId, String secret, String securityToken, Instant expiration) {
            this.accessKeyId = accessKeyId;
            this.secret = secret;
            this.securityToken = securityToken;
            this.expiration = expiration;
        }
    }

    static final class Stored {
        final String bucket;
        final String key;
        final String contentType;
        final byte[] bytes;
        final String etag;

        Stored(String bucket, String key, String contentType, byte[] bytes) {
            this.bucket = bucket;
            this.key = key;
            this.contentType = contentType;
            this.bytes = bytes;
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : md5(bytes)) {
                hex.append(String.format("%02X", b));
            }
            this.etag = hex.append('"').toString();
        }
    }
}
