/*
 * Keeps every issued code and token in memory for the life of the server and never expires any of
 * them, so the expires_in of 7200 in token answers is not enforced. A provider honoring that value
 * stops accepting the token after that many seconds.
 */
package EldeTec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for an OAuth provider (a sign-in service, not to be had here): one HTTP server on
 * 127.0.0.1 for one client and one user. It issues random codes and tokens and accepts only what
 * it issued.
 * OAuth 2.0: GET /authorize redirects to redirect_uri with a code and the state, as a person
 * approving would (with error=access_denied when approve is false); POST /token takes the grant
 * types authorization_code (PKCE S256 checked when a challenge was sent), refresh_token (answers
 * no new refresh token), password and client_credentials, the client credentials in HTTP Basic
 * or the form; GET /resource answers a bearer token it issued, else {"errors":[...]} with 401.
 * OAuth 1.0: /oauth1/request_token, /oauth1/authorize and /oauth1/access_token, checking
 * HMAC-SHA1 and PLAINTEXT signatures.
 */
public class OAuthProviderStub {
  /** The person's answer on the authorization page. */
  public volatile boolean approve = true;
  private final String clientId, clientSecret, user, password;
  private final HttpServer server;
  private final SecureRandom random = new SecureRandom();
  private final Map<String, String[]> codes = new ConcurrentHashMap<>();
  private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
  private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
  private final Map<String, String[]> oauth1Tokens = new ConcurrentHashMap<>();

  public OAuthProviderStub(int port, String clientId, String clientSecret, String user, String password) throws IOException {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.user = user;
    this.password = password;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    Map<String, String> q = form(ex.getRequestURI().getRawQuery());
    q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    String path = ex.getRequestURI().getPath();
    try {
      switch (path) {
        case "/authorize": authorize(ex, q); break;
        case "/token": token(ex, q); break;
        case "/resource": resource(ex); break;
        case "/oauth1/authorize": oauth1Authorize(ex, q); break;
        case "/oauth1/request_token": case "/oauth1/access_token": oauth1Token(ex, q, path); break;
        default: answer(ex, 404, "text/plain", "not found");
      }
    } catch (Exception e) {
      answer(ex, 500, "text/plain", String.valueOf(e));
    }
  }

  /**
   * response_type and scope are never read, so any request from the known client gets a code,
   * whereas RFC 6749 has the server answer an unsupported response_type with an error.
   */
  private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
    if (!clientId.equals(q.get("client_id"))) {
      answer(ex, 400, "text/plain", "unknown client_id");
      return;
    }
    String redirect = q.get("redirect_uri") + (q.get("redirect_uri").contains("?") ? "&" : "?");
    if (approve) {
      String code = newValue();
      codes.put(code, new String[] { q.get("redirect_uri"), q.get("code_challenge") });
      redirect += "code=" + enc(code);
    } else {
      redirect += "error=access_denied&error_description=" + enc("The person denied the request.");
    }
    ex.getResponseHeaders().set("Location", redirect + (q.containsKey("state") ? "&state=" + enc(q.get("state")) : ""));
    answer(ex, 302, "text/plain", "");
  }

  private void token(HttpExchange ex, Map<String, String> q) throws Exception {
    String id = q.get("client_id"), secret = q.get("client_secret");
    String basic = ex.getRequestHeaders().getFirst("Authorization");
    if (basic != null && basic.startsWith("Basic ")) {
      String[] pair = new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
      id = pair[0];
      secret = pair.length > 1 ? pair[1] : "";
    }
    if (!clientId.equals(id) || !clientSecret.equals(secret)) {
      error(ex, 401, "invalid_client", "The client credentials are wrong.");
      return;
    }
    String grant = String.valueOf(q.get("grant_type"));
    boolean withRefresh = true;
    if (grant.equals("authorization_code")) {
      String[] issued = codes.remove(String.valueOf(q.get("code")));
      if (issued == null || (q.containsKey("redirect_uri") && !q.get("redirect_uri").equals(issued[0]))) {
        error(ex, 400, "invalid_grant", "The code is not valid.");
        return;
      }
      if (issued[1] != null && !issued[1].equals(s256(q.get("code_verifier")))) {
        error(ex, 400, "invalid_grant", "The code verifier does not match the challenge.");
        return;
      }
    } else if (grant.equals("refresh_token")) {
      if (!refreshTokens.contains(String.valueOf(q.get("refresh_token")))) {
        error(ex, 400, "invalid_grant", "The refresh token is not valid.");
        return;
      }
      withRefresh = false;
    } else if (grant.equals("password")) {
      if (!user.equals(q.get("username")) || !password.equals(q.get("password"))) {
        error(ex, 400, "invalid_grant", "The user or password is wrong.");
        return;
      }
    } else if (grant.equals("client_credentials")) {
      withRefresh = false;
    } else {
      error(ex, 400, "unsupported_grant_type", "Grant type " + grant + " is not supported.");
      return;
    }
    JSONObject json = new JSONObject().put("access_token", newValue()).put("token_type", "Bearer").put("expires_in", 7200);
    accessTokens.add(json.getString("access_token"));
    if (withRefresh) {
      json.put("refresh_token", newValue());
      refreshTokens.add(json.getString("refresh_token"));
    }
    answer(ex, 200, "application/json", json.toString());
  }

  private void resource(HttpExchange ex) throws IOException {
    String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
    if (auth.startsWith("Bearer ") && accessTokens.contains(auth.substring(7))) {
      answer(ex, 200, "application/json", new JSONObject().put("status", "ok").toString());
    } else {
      JSONObject err = new JSONObject().put("errorId", 1001).put("longMessage", "Invalid access token.");
      answer(ex, 401, "application/json", new JSONObject().put("errors", new JSONArray().put(err)).toString());
    }
  }

  private void oauth1Authorize(HttpExchange ex, Map<String, String> q) throws IOException {
    String[] token = oauth1Tokens.get(String.valueOf(q.get("oauth_token")));
    if (token == null || token[1] == null) {
      answer(ex, 400, "text/plain", "unknown oauth_token");
      return;
    }
    token[2] = newValue();
    String callback = token[1] + (token[1].contains("?") ? "&" : "?");
    ex.getResponseHeaders().set("Location", callback + "oauth_token=" + enc(q.get("oauth_token")) + "&oauth_verifier=" + enc(token[2]));
    answer(ex, 302, "text/plain", "");
  }

  /**
   * oauth1Tokens holds, for each token it issued: its secret, the callback (null once it is an
   * access token) and the verifier given at authorization.
   */
  private void oauth1Token(HttpExchange ex, Map<String, String> body, String path) throws Exception {
    Map<String, String> oauth = new HashMap<>();
    String header = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
    for (String part : header.replaceFirst("^OAuth ", "").split(",\\s*")) {
      int eq = part.indexOf('=');
      if (eq > 0)
        oauth.put(part.substring(0, eq).trim(), dec(part.substring(eq + 1).replace("\"", "")));
    }
    boolean access = path.endsWith("access_token");
    String[] token = access ? oauth1Tokens.get(String.valueOf(oauth.get("oauth_token"))) : null;
    // oauth_timestamp and oauth_nonce only enter the signature base and are never checked for
    // reuse, though RFC 5849 has the server reject a nonce, timestamp and token combination
    // already used.
    if (!clientId.equals(oauth.get("oauth_consumer_key")) || (access && (token == null || token[2] == null))) {
      answer(ex, 401, "text/plain", "oauth_problem=token_rejected");
      return;
    }
    String key = enc(clientSecret) + "&" + (access ? enc(token[0]) : "");
    TreeMap<String, String> all = new TreeMap<>();
    for (Map<String, String> m : java.util.List.of(oauth, body))
      m.forEach((k, v) -> { if (!k.equals("oauth_signature") && !k.equals("realm")) all.put(enc(k), enc(v)); });
    StringBuilder params = new StringBuilder();
    all.forEach((k, v) -> params.append(params.length() == 0 ? "" : "&").append(k).append('=').append(v));
    String base = ex.getRequestMethod() + "&" + enc("http://" + ex.getRequestHeaders().getFirst("Host") + path) + "&" + enc(params.toString());
    String expected = key;
    // Any method other than HMAC-SHA1, including RSA-SHA1 or an unknown name, is checked as
    // PLAINTEXT against the key string; RFC 5849 verifies RSA-SHA1 with the client's public key
    // instead.
    if ("HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
      expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
    }
    if (!expected.equals(oauth.get("oauth_signature")) || (access && !token[2].equals(oauth.get("oauth_verifier")))) {
      answer(ex, 401, "text/plain", "oauth_problem=signature_invalid");
      return;
    }
    if (access)
      oauth1Tokens.remove(oauth.get("oauth_token"));
    String issued = newValue(), secret = newValue();
    oauth1Tokens.put(issued, new String[] { secret, access ? null : oauth.get("oauth_callback"), null });
    answer(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + issued + "&oauth_token_secret=" + secret
        + (access ? "" : "&oauth_callback_confirmed=true"));
  }

  private void error(HttpExchange ex, int status, String error, String description) throws IOException {
    answer(ex, status, "application/json", new JSONObject().put("error", error).put("error_description", description).toString());
  }

  private static void answer(HttpExchange ex, int status, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  private String newValue() {
    byte[] bytes = new byte[18];
    random.nextBytes(bytes);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
  }

  private static String s256(String verifier) throws Exception {
    byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII));
    return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
  }

  private static Map<String, String> form(String text) {
    Map<String, String> values = new HashMap<>();
    if (text != null && !text.isEmpty())
      for (String pair : text.split("&")) {
        String[] kv = pair.split("=", 2);
        values.put(dec(kv[0]), kv.length > 1 ? dec(kv[1]) : "");
      }
    return values;
  }

  private static String enc(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
  }

  private static String dec(String s) {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }
}
