/*
 * Runs one OAuth round trip: the caller fills the fields through the setters and then calls one
 * request method. getAuthorizationUrl only builds a URL. fetchRequestToken, requestAccessToken,
 * requestDirectToken and requestPasswordToken each assemble a form. The OAuth 1.0 paths go through
 * sign for an Authorization header, and the 2.0 grants go through requestToken, which adds the
 * client credentials. Every request ends in send, which overwrites token, tokenSecret, statusCode,
 * lastResponse and the answer list, so the getters describe only the latest call; the token a 1.0
 * request-token call reads back is what getAuthorizationUrl later puts on the URL.
 */
package EldeTec;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONObject;

/**
 * One OAuth exchange with a provider over an HttpSession: builds the authorization URL, requests
 * OAuth 1.0 request and access tokens (signed HMAC-SHA1 or PLAINTEXT) and OAuth 2.0 tokens (form
 * body), and reads the JSON or form-encoded answer into its parameters.
 */
public class OAuthRequest {
  /**
   * Every request and every setConnectionProperty call goes through this session, so it must not
   * be null.
   */
  private HttpSession session;
  private String version, callbackUrl, clientId, clientSecret, tokenPostOptions, signatureMethod, realm;
  private String grantType, codeChallenge, codeChallengeMethod, httpMethod, acceptHeader, contentType;
  private String requestToken, requestTokenSecret, grantToken, codeVerifier, verifier;
  private boolean refreshFlow, tokenExchange;
  private int timeout;
  private Hashtable<String, String> customHeaders;
  /**
   * A LinkedHashMap keeps the extra parameters in the order added, so queries and forms come out
   * in a stable order, and adding a name again replaces its value in place.
   */
  private LinkedHashMap<String, String> params = new LinkedHashMap<>();
  /**
   * The name/value pairs of the latest answer only, cleared once a new answer arrives.
   */
  private ArrayList<ResponseParam> answer = new ArrayList<>();
  private String token, tokenSecret, lastResponse;
  private int statusCode;

  public OAuthRequest(HttpSession session) {
    this.session = session;
  }

  /**
   * Without properties the session starts from an empty connection string.
   */
  public OAuthRequest(ConnectionProperties props) throws ConnectorException {
    // The SSL and proxy options are read from the same properties that give the connection string.
    this(props == null ? new HttpSession(null, null, null) : new HttpSession(props.getConnectionString(),
        ConnectionOptions.getSslOptions(props), ConnectionOptions.getProxyOptions(props)));
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setCallbackUrl(String callbackUrl) {
    this.callbackUrl = callbackUrl;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  public void setTokenPostOptions(String tokenPostOptions) {
    this.tokenPostOptions = tokenPostOptions;
  }

  public void setSignatureMethod(String signatureMethod) {
    this.signatureMethod = signatureMethod;
  }

  public void setRealm(String realm) {
    this.realm = realm;
  }

  public void setGrantType(String grantType) {
    this.grantType = grantType;
  }

  public void setCodeChallenge(String codeChallenge) {
    this.codeChallenge = codeChallenge;
  }

  public void setCodeChallengeMethod(String codeChallengeMethod) {
    this.codeChallengeMethod = codeChallengeMethod;
  }

  public void setHttpMethod(String httpMethod) {
    this.httpMethod = httpMethod;
  }

  public void setAcceptHeader(String acceptHeader) {
    this.acceptHeader = acceptHeader;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public void setCustomHeaders(Hashtable<String, String> customHeaders) {
    this.customHeaders = customHeaders;
  }

  /**
   * Seconds to wait for the answer; 0 waits as long as it takes.
   */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void setRequestToken(String requestToken) {
    this.requestToken = requestToken;
  }

  public void setRequestTokenSecret(String requestTokenSecret) {
    this.requestTokenSecret = requestTokenSecret;
  }

  public void setRefreshFlow(boolean refreshFlow) {
    this.refreshFlow = refreshFlow;
  }

  public void setTokenExchange(boolean tokenExchange) {
    this.tokenExchange = tokenExchange;
  }

  /**
   * The refresh token, or the token to exchange.
   */
  public void setGrantToken(String grantToken) {
    this.grantToken = grantToken;
  }

  public void setCodeVerifier(String codeVerifier) {
    this.codeVerifier = codeVerifier;
  }

  /**
   * The code (OAuth 2.0) or oauth_verifier (1.0) used when requestAccessToken is given none.
   */
  public void setVerifier(String verifier) {
    this.verifier = verifier;
  }

  public void setDirectTokenRequest(boolean direct) {
    setConnectionProperty("DirectTokenRequest", String.valueOf(direct));
  }

  public void setSigningCertificate(String value) {
    setConnectionProperty("SigningCertificate", value);
  }

  public void setCertificate(String value) {
    setConnectionProperty("Certificate", value);
  }

  public void setCertificateType(String value) {
    setConnectionProperty("CertificateType", value);
  }

  public void setCertificateSubject(String value) {
    setConnectionProperty("CertificateSubject", value);
  }

  public void setCertificatePassword(String value) {
    setConnectionProperty("CertificatePassword", value);
  }

  public void setCertificateStore(String value) {
    setConnectionProperty("CertificateStore", value);
  }

  public void setRequestOptions(String value) {
    setConnectionProperty("RequestOptions", value);
  }

  /**
   * Hands a connection option (certificate, firewall, proxy and the like) to the session.
   */
  public void setConnectionProperty(String name, String value) {
    // The setters above for the direct token request, certificates and request options all end
    // here as session options under fixed names.
    session.setOption(name, value);
  }

  /**
   * Sent with the token requests and, for OAuth 2.0, on the authorization URL, where it replaces a
   * standard parameter of the same name.
   */
  public void addParam(String name, String value) {
    params.put(name, value);
  }

  public String getAuthorizationUrl(OAuthSettings settings, String url, String responseType) {
    LinkedHashMap<String, String> query = new LinkedHashMap<>();
    // Only the exact string "1.0" picks OAuth 1.0; null or any other version builds the 2.0 query.
    if ("1.0".equals(version)) {
      // OAuth 1.0 sends just the token that an earlier fetchRequestToken read back, so that call
      // must come first; while token is null, encode drops it and nothing follows the separator.
      query.put("oauth_token", token);
    } else {
      // Unset values are dropped by encode, so without PKCE the two challenge parameters never
      // appear.
      query.put("client_id", clientId);
      query.put("redirect_uri", callbackUrl);
      query.put("response_type", StringUtils.coalesce(responseType, "code"));
      query.put("scope", settings.getScope());
      query.put("code_challenge", codeChallenge);
      query.put("code_challenge_method", codeChallengeMethod);
      // putAll on a LinkedHashMap replaces the values of names already present without moving
      // them, so an extra parameter named scope changes the value but scope still comes fourth;
      // new names go after the standard ones.
      query.putAll(params);
      // Authorization parameters exist only on OAuthClient settings and are applied last, so they
      // override both the standard names and addParam values; settings must be non-null here
      // because getScope was already called on it.
      if (settings instanceof OAuthClient && ((OAuthClient) settings).getAuthorizationParameters() != null)
        query.putAll(((OAuthClient) settings).getAuthorizationParameters());
    }
    // A URL already holding a query, such as one ending in "?tenant=a", gets "&client_id=..."
    // appended; otherwise "?" starts the query.
    return url + (url.contains("?") ? "&" : "?") + encode(query, "=", "&", "");
  }

  /**
   * OAuth 1.0: asks for a request token, naming the callback.
   */
  public void fetchRequestToken(String url) throws ConnectorException {
    LinkedHashMap<String, String> oauth = new LinkedHashMap<>();
    // The callback goes into the signed OAuth header, not the form.
    oauth.put("oauth_callback", callbackUrl);
    // The body carries a copy of the extra parameters, which the HMAC signature also covers; with
    // no token secret the key is the encoded client secret followed by a bare "&".
    send(url, new LinkedHashMap<>(params), null, sign(url, oauth, params, null), null);
  }

  /**
   * OAuth 1.0 exchanges the request token and verifier; OAuth 2.0 sends the grant: the refresh
   * token, the token to exchange, or the code with the callback and PKCE verifier.
   */
  public void requestAccessToken(String url, String verifier, String tokenPostData, boolean shouldEncryptSecret,
      boolean useBasicAuth, boolean includeCredentials, Hashtable<String, String> extraHeaders,
      Hashtable<String, String> customParams, String authMethod) throws ConnectorException {
    // An empty or null argument falls back to the verifier set earlier; this one value is the 1.0
    // oauth_verifier or the 2.0 code.
    String code = StringUtils.isNullOrEmpty(verifier) ? this.verifier : verifier;
    LinkedHashMap<String, String> form = new LinkedHashMap<>();
    if ("1.0".equals(version)) {
      LinkedHashMap<String, String> oauth = new LinkedHashMap<>();
      oauth.put("oauth_token", requestToken);
      oauth.put("oauth_verifier", code);
      // customParams are put after params, so a name in both takes the custom value, and the
      // signature covers both sets.
      form.putAll(params);
      if (customParams != null)
        form.putAll(customParams);
      // The access token call signs with the request token secret, so setRequestTokenSecret must
      // hold the secret that the request-token answer gave.
      send(url, form, extraHeaders, sign(url, oauth, form, requestTokenSecret), tokenPostData);
      return;
    }
    // The three 2.0 grants are tried in this order: refreshFlow wins over tokenExchange, and the
    // code grant runs only when both are false.
    if (refreshFlow) {
      form.put("grant_type", "refresh_token");
      form.put("refresh_token", grantToken);
    } else if (tokenExchange) {
      form.put("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
      form.put("subject_token", grantToken);
    } else {
      // A set grantType replaces only the grant_type value; code, redirect_uri and code_verifier
      // are still sent, and any null one is left out of the body by encode.
      form.put("grant_type", StringUtils.isNullOrEmpty(grantType) ? "authorization_code" : grantType);
      form.put("code", code);
      form.put("redirect_uri", callbackUrl);
      form.put("code_verifier", codeVerifier);
    }
    requestToken(url, form, useBasicAuth, includeCredentials, extraHeaders, customParams, tokenPostData);
  }

  /**
   * The client credentials grant.
   */
  public void requestDirectToken(String url) throws ConnectorException {
    LinkedHashMap<String, String> form = new LinkedHashMap<>();
    form.put("grant_type", "client_credentials");
    // Basic auth needs tokenPostOptions to equal "useBasicAuthToGetToken" exactly, case included,
    // while credentials are left out only for "notIncludeCredentials" in any case; for
    // "sendAuthViaPostData" basic auth is off and credentials are on, so the client id and secret
    // go in the form.
    requestToken(url, form, "useBasicAuthToGetToken".equals(tokenPostOptions),
        !StringUtils.equalsIgnoreCase(tokenPostOptions, "notIncludeCredentials"), null, null, null);
  }

  /**
   * The resource owner password grant.
   */
  public void requestPasswordToken(String url, String user, String password, String scope,
      Hashtable<String, String> customParams, boolean useBasicAuth) throws ConnectorException {
    LinkedHashMap<String, String> form = new LinkedHashMap<>();
    form.put("grant_type", "password");
    form.put("username", user);
    form.put("password", password);
    // A null scope is dropped from the body; credentials are always included here, as a Basic
    // header or as form fields depending on useBasicAuth.
    form.put("scope", scope);
    requestToken(url, form, useBasicAuth, true, null, customParams, null);
  }

  private void requestToken(String url, LinkedHashMap<String, String> form, boolean useBasicAuth,
      boolean includeCredentials, Hashtable<String, String> extraHeaders, Hashtable<String, String> customParams,
      String tokenPostData) throws ConnectorException {
    String authorization = null;
    // With Basic auth the header carries base64 of "id:secret", a missing secret giving "id:", and
    // the form gets no client fields; without credentials neither is sent.
    if (includeCredentials && useBasicAuth) {
      authorization = "Basic " + StringUtils.base64Encode(clientId + ":" + StringUtils.coalesce(clientSecret, ""));
    } else if (includeCredentials) {
      form.put("client_id", clientId);
      form.put("client_secret", clientSecret);
    }
    // params and then customParams are put after the grant fields, so either can replace
    // grant_type, client_id or any other standard name.
    form.putAll(params);
    if (customParams != null)
      form.putAll(customParams);
    send(url, form, extraHeaders, authorization, tokenPostData);
  }

  /**
   * Signs an OAuth 1.0 request and returns its Authorization header.
   */
  private String sign(String url, LinkedHashMap<String, String> oauth, Map<String, String> form, String secret)
      throws ConnectorException {
    // Only a case-insensitive "PLAINTEXT" skips HMAC; any other value, null included, signs with
    // HMAC-SHA1.
    boolean plain = "PLAINTEXT".equalsIgnoreCase(signatureMethod);
    // These fields are written into the caller's map, which comes back holding the full OAuth
    // header set.
    oauth.put("oauth_consumer_key", clientId);
    // A random UUID without its dashes gives a 32-hex-digit nonce; the timestamp is whole seconds
    // since the epoch.
    oauth.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
    oauth.put("oauth_signature_method", plain ? "PLAINTEXT" : "HMAC-SHA1");
    oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    oauth.put("oauth_version", "1.0");
    // The key is the encoded client secret and the encoded token secret joined by "&", either part
    // empty when unset; PLAINTEXT sends this key itself as the signature.
    String key = StringUtils.urlEncode(StringUtils.coalesce(clientSecret, "")) + "&"
        + StringUtils.urlEncode(StringUtils.coalesce(secret, ""));
    String signature = key;
    if (!plain) {
      // The base string covers the OAuth fields and the form together, null values left out and
      // names sorted after encoding; a name in both keeps only the form's value, since the form is
      // copied second.
      TreeMap<String, String> sorted = new TreeMap<>();
      for (Map<String, String> map : new Map[] { oauth, form })
        for (Map.Entry<String, String> e : map.entrySet())
          if (e.getValue() != null)
            sorted.put(StringUtils.urlEncode(e.getKey()), StringUtils.urlEncode(e.getValue()));
      StringJoiner pairs = new StringJoiner("&");
      sorted.forEach((name, value) -> pairs.add(name + "=" + value));
      // The method here must match the one send uses, and both fall back to POST the same way; the
      // pairs are encoded once more, so "a=1&b=2" becomes "a%3D1%26b%3D2".
      String base = StringUtils.coalesce(httpMethod, "POST") + "&" + StringUtils.urlEncode(url) + "&"
          + StringUtils.urlEncode(pairs.toString());
      try {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
      } catch (Exception e) {
        throw new ConnectorException("OAUTH", StringUtils.getErrorMessage(e), e);
      }
    }
    // The signature is added only after the base string is built, so it is never part of what it
    // signs.
    oauth.put("oauth_signature", signature);
    // The realm goes in quoted but not encoded, ahead of the pairs, giving a header like OAuth
    // realm="r", oauth_callback="...", oauth_consumer_key="...".
    return "OAuth " + (realm == null ? "" : "realm=\"" + realm + "\", ") + encode(oauth, "=\"", ", ", "\"");
  }

  /**
   * Joins the percent-encoded names and values, leaving out null values.
   */
  private static String encode(Map<String, String> values, String equals, String separator, String close) {
    // Example: {a: "1", b: null, c: "2"} with "=", "&", "" gives a=1&c=2, and with "=\"", ", ",
    // "\"" gives a="1", c="2".
    StringJoiner joined = new StringJoiner(separator);
    for (Map.Entry<String, String> e : values.entrySet())
      if (e.getValue() != null)
        joined.add(StringUtils.urlEncode(e.getKey()) + equals + StringUtils.urlEncode(e.getValue()) + close);
    return joined.toString();
  }

  /**
   * Sends the form, reads the answer's parameters, token and secret, and throws the provider's
   * error when the answer is a failure.
   */
  private void send(String url, Map<String, String> form, Hashtable<String, String> extraHeaders, String authorization,
      String tokenPostData) throws ConnectorException {
    String method = StringUtils.coalesce(httpMethod, "POST");
    String body = encode(form, "=", "&", "");
    // The extra post data is appended as given, not encoded, with a joining "&" only when the form
    // already produced text.
    if (!StringUtils.isNullOrEmpty(tokenPostData))
      body += (body.length() == 0 ? "" : "&") + tokenPostData;
    // Later puts win: custom headers can replace the default Content-Type, extra headers replace
    // those, and an Authorization built here replaces any header of that name.
    Hashtable<String, String> headers = new Hashtable<>();
    headers.put("Content-Type", StringUtils.coalesce(contentType, "application/x-www-form-urlencoded"));
    if (acceptHeader != null)
      headers.put("Accept", acceptHeader);
    if (customHeaders != null)
      headers.putAll(customHeaders);
    if (extraHeaders != null)
      headers.putAll(extraHeaders);
    if (authorization != null)
      headers.put("Authorization", authorization);
    // For GET the encoded body moves into the query string and no body is sent.
    if (method.equals("GET")) {
      url += (url.contains("?") ? "&" : "?") + body;
      body = null;
    }
    HttpResponse<String> response = session.send(method, url, headers, body, timeout);
    statusCode = response.statusCode();
    lastResponse = response.body();
    answer.clear();
    Map<String, String> values = new LinkedHashMap<>();
    // An answer starting with "{" is read as JSON with each top-level value turned into text, so a
    // numeric expires_in becomes "3600" and a nested object its JSON text; anything else is parsed
    // as form-encoded.
    if (lastResponse.trim().startsWith("{")) {
      JSONObject json = new JSONObject(lastResponse);
      for (String name : json.keySet())
        values.put(name, String.valueOf(json.get(name)));
    } else {
      values = StringUtils.parseQuery(lastResponse.trim());
    }
    for (Map.Entry<String, String> e : values.entrySet())
      answer.add(new ResponseParam(e.getKey(), e.getValue()));
    // access_token is preferred and oauth_token used otherwise; with neither, token becomes null,
    // replacing the previous call's value.
    token = values.containsKey("access_token") ? values.get("access_token") : values.get("oauth_token");
    tokenSecret = values.get("oauth_token_secret");
    // An "error" field counts as failure even with a 2xx status; status, answer text, parameters
    // and token are already stored, so callers can still read them after the error.
    if (statusCode >= 400 || values.containsKey("error")) {
      OAuthFlow.throwOAuthError(new Exception("HTTP " + statusCode + " " + lastResponse), null, values.get("error"),
          values.get("error_description"), values.get("error_uri"));
    }
  }

  public String getToken() {
    return token;
  }

  public String getTokenSecret() {
    return tokenSecret;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getLastResponse() {
    return lastResponse;
  }

  public int getParamCount() {
    return answer.size();
  }

  public String getParamName(int index) {
    // Indexes run from 0 to getParamCount() minus one; any other index makes the list throw.
    return answer.get(index).getName();
  }

  public String getParamValue(int index) {
    return answer.get(index).getValue();
  }

  /**
   * The live list itself is returned, so the next request clears and refills what the caller
   * holds.
   */
  public ArrayList<ResponseParam> getParams() {
    return answer;
  }
}
