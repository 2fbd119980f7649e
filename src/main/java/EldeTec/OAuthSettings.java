/*
 * Keeps the state of one OAuth flow as plain fields behind getters and setters, read to build
 * requests and written with what the provider returns. A few members are derived rather than
 * stored: the grant type alone decides the direct, refresh and token-exchange checks, and the
 * request-token accessors share the token and token-secret fields, so in OAuth 1.0 storing the
 * access token replaces the request token. The custom parameter table is created empty and filled
 * through its getter or by loadCustomParams. The accessors do no checks, so an unset string reads
 * as null.
 */
package EldeTec;

import java.util.Hashtable;
import java.util.Map;

/**
 * The settings of one OAuth flow: the provider's URLs, the client, the grant, and what the flow
 * writes back (tokens, verifier, errors, the answer's parameters).
 */
public class OAuthSettings {
  /**
   * Protected so that OAuthClient can assign it directly in setHeaders; it starts null.
   */
  protected Hashtable<String, String> customHeaders;
  private HttpSession httpSession;
  /**
   * Created at construction so loadCustomParams and callers of getCustomParams can add to it at
   * once; with no setter, this one table lasts as long as the settings.
   */
  private Hashtable<String, String> customParams = new Hashtable<>();
  /**
   * token is the single slot behind both getToken and getRequestToken.
   */
  private String tokenUrl, token;
  private String version, returnUrl, callbackUrl, clientId, clientSecret, tokenPostOptions, signatureMethod;
  private String grantType, codeVerifier, authorizationUrl, requestTokenUrl;
  /**
   * tokenSecret likewise backs both setTokenSecret and the request-token secret accessors.
   */
  private String verifier, refreshToken, tokenSecret, scope, user, password, browserCommand;
  private String error, errorDescription, errorUri;
  private boolean pkceEnabled, stateSentAsParam;
  /**
   * Seconds, 60 until setTimeout changes it.
   */
  private int timeout = 60;
  /**
   * -1 until setExpiresIn is called, a value no non-negative expiry can take.
   */
  private int expiresIn = -1;
  private int lastStatusCode;
  private String lastResponse;
  private Hashtable<String, String> responseParams;
  private OAuthProviderHook providerHook;
  // Options the host may fill; nothing here sets them, and the request only stores them.
  private String signingCertificate, certificate, certificateType, certificateSubject, certificatePassword;
  private String certificateStore, realm, responseType, httpMethod, acceptHeader, requestOptions, customVerifier;
  private String tokenPostData, authMethod, sslCert, firewallServer, firewallType, firewallUser, firewallPassword;
  private String firewallPort, proxyAuto, proxyAuthScheme, proxySslType, proxyServer, proxyUser, proxyPassword;
  private String proxyPort, recordToFile;
  private Hashtable<String, String> extraHeaders;
  private boolean nonLocalCallbackAllowed;

  public HttpSession getHttpSession() {
    return httpSession;
  }

  public void setHttpSession(HttpSession httpSession) {
    this.httpSession = httpSession;
  }

  /**
   * "1.0" or "2.0".
   */
  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getReturnUrl() {
    return returnUrl;
  }

  public String getCallbackUrl() {
    return callbackUrl;
  }

  public void setCallbackUrl(String callbackUrl) {
    this.callbackUrl = callbackUrl;
  }

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  /**
   * How the token request sends the client credentials: "useBasicAuthToGetToken",
   * "sendAuthViaPostData" or "notIncludeCredentials"; unset sends them in the form body.
   */
  public String getTokenPostOptions() {
    return tokenPostOptions;
  }

  public void setTokenPostOptions(String tokenPostOptions) {
    this.tokenPostOptions = tokenPostOptions;
  }

  /**
   * OAuth 1.0: "HMAC-SHA1" (unset) or "PLAINTEXT".
   */
  public String getSignatureMethod() {
    return signatureMethod;
  }

  public void setSignatureMethod(String signatureMethod) {
    this.signatureMethod = signatureMethod;
  }

  /**
   * Returns the table itself, null until OAuthClient's setHeaders assigns one.
   */
  public Hashtable<String, String> getCustomHeaders() {
    return customHeaders;
  }

  public String getRequestTokenUrl() {
    return requestTokenUrl;
  }

  public void setRequestTokenUrl(String requestTokenUrl) {
    this.requestTokenUrl = requestTokenUrl;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setTokenSecret(String tokenSecret) {
    this.tokenSecret = tokenSecret;
  }

  public void setLastStatusCode(int lastStatusCode) {
    this.lastStatusCode = lastStatusCode;
  }

  public void setLastResponse(String lastResponse) {
    this.lastResponse = lastResponse;
  }

  public void setResponseParams(Hashtable<String, String> responseParams) {
    this.responseParams = responseParams;
  }

  public String getGrantType() {
    return grantType;
  }

  public void setGrantType(String grantType) {
    this.grantType = grantType;
  }

  public boolean isPkceEnabled() {
    return pkceEnabled;
  }

  public void setPkceEnabled(boolean pkceEnabled) {
    this.pkceEnabled = pkceEnabled;
  }

  public String getCodeVerifier() {
    return codeVerifier;
  }

  public void setCodeVerifier(String codeVerifier) {
    this.codeVerifier = codeVerifier;
  }

  public String getAuthorizationUrl() {
    return authorizationUrl;
  }

  public void setAuthorizationUrl(String authorizationUrl) {
    this.authorizationUrl = authorizationUrl;
  }

  /**
   * The client credentials grant asks the token URL directly, with no authorization step.
   */
  public boolean isDirectTokenRequest() {
    // Matched without case, so "Client_Credentials" also counts; at most one of this and the next
    // two checks is true, since each compares the same field with a different word.
    return StringUtils.equalsIgnoreCase(grantType, "client_credentials");
  }

  /**
   * Grant type "refresh" exchanges the refresh token for a new token.
   */
  public boolean isRefreshFlow() {
    // The setting is "refresh", not the "refresh_token" that the token request sends as its
    // grant_type.
    return StringUtils.equalsIgnoreCase(grantType, "refresh");
  }

  /**
   * Grant type "token_exchange" exchanges the current token (RFC 8693).
   */
  public boolean isTokenExchange() {
    // Matched without case, like the two checks above.
    return StringUtils.equalsIgnoreCase(grantType, "token_exchange");
  }

  /**
   * Seconds to wait for the provider's answer and for the browser's callback.
   */
  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    // No range check: any value, negative included, is stored as given.
    this.timeout = timeout;
  }

  /**
   * OAuth 1.0: the request token is the token the flow holds until the access token replaces it.
   */
  public String getRequestToken() {
    // Shares the token field, so once an access token is stored this returns the access token.
    return token;
  }

  /**
   * Overwrites whatever token is held, access token included, so the request token must be stored
   * before the access token arrives.
   */
  public void setRequestToken(String requestToken) {
    this.token = requestToken;
  }

  public String getRequestTokenSecret() {
    return tokenSecret;
  }

  /**
   * Shares tokenSecret with setTokenSecret, so the two setters overwrite each other.
   */
  public void setRequestTokenSecret(String requestTokenSecret) {
    this.tokenSecret = requestTokenSecret;
  }

  public String getTokenUrl() {
    return tokenUrl;
  }

  public void setTokenUrl(String tokenUrl) {
    this.tokenUrl = tokenUrl;
  }

  public String getVerifier() {
    return verifier;
  }

  public void setVerifier(String verifier) {
    this.verifier = verifier;
  }

  /**
   * Parameters sent with every request of the flow; the flow also writes the answer's
   * parameters here when it keeps them out of the connection properties.
   */
  public Hashtable<String, String> getCustomParams() {
    // Returns the table itself, not a copy, so additions through the result are seen by every
    // holder of these settings.
    return customParams;
  }

  public void setExpiresIn(int expiresIn) {
    this.expiresIn = expiresIn;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  /**
   * Reads the "param:" properties an earlier step wrote back into the custom parameters.
   */
  public void loadCustomParams(ConnectionProperties props) {
    // The first six characters, the length of "param:", are cut from each key, so "param:tenant"
    // becomes the parameter "tenant"; an existing parameter of that name is overwritten, and props
    // must not be null.
    for (Map.Entry<String, String> entry : props.getAll("param:").entrySet())
      customParams.put(entry.getKey().substring("param:".length()), entry.getValue());
  }

  public String getScope() {
    return scope;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  public OAuthProviderHook getProviderHook() {
    return providerHook;
  }

  public void setProviderHook(OAuthProviderHook providerHook) {
    this.providerHook = providerHook;
  }

  public String getError() {
    return error;
  }

  public void setError(String error) {
    this.error = error;
  }

  public String getErrorDescription() {
    return errorDescription;
  }

  public void setErrorDescription(String errorDescription) {
    this.errorDescription = errorDescription;
  }

  public String getErrorUri() {
    return errorUri;
  }

  public void setErrorUri(String errorUri) {
    this.errorUri = errorUri;
  }

  /**
   * Constant text, the same for every flow; changing it means overriding this method.
   */
  public String getSuccessTitle() {
    return "Authorization Successful";
  }

  public String getFailureTitle() {
    return "Authorization Failed";
  }

  public boolean isNonLocalCallbackAllowed() {
    return nonLocalCallbackAllowed;
  }

  /**
   * With the relay callback, whether the real callback goes as the state parameter rather than
   * inside the callback URL.
   */
  public boolean isStateSentAsParam() {
    return stateSentAsParam;
  }

  public void setStateSentAsParam(boolean stateSentAsParam) {
    this.stateSentAsParam = stateSentAsParam;
  }

  /**
   * The command that opens the authorization URL, which is appended to it.
   */
  public String getBrowserCommand() {
    return browserCommand;
  }

  public void setBrowserCommand(String browserCommand) {
    this.browserCommand = browserCommand;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * These option getters return the fields as stored, each reading as null while unset.
   */
  public String getSigningCertificate() {
    return signingCertificate;
  }

  public String getCertificate() {
    return certificate;
  }

  public String getCertificateType() {
    return certificateType;
  }

  public String getCertificateSubject() {
    return certificateSubject;
  }

  public String getCertificatePassword() {
    return certificatePassword;
  }

  public String getCertificateStore() {
    return certificateStore;
  }

  public String getRealm() {
    return realm;
  }

  public String getResponseType() {
    return responseType;
  }

  public String getHttpMethod() {
    return httpMethod;
  }

  public String getAcceptHeader() {
    return acceptHeader;
  }

  public String getRequestOptions() {
    return requestOptions;
  }

  public String getCustomVerifier() {
    return customVerifier;
  }

  public String getTokenPostData() {
    return tokenPostData;
  }

  /**
   * Returns the table itself, or null while unset.
   */
  public Hashtable<String, String> getExtraHeaders() {
    return extraHeaders;
  }

  public String getAuthMethod() {
    return authMethod;
  }

  public String getSslCert() {
    return sslCert;
  }

  public String getFirewallServer() {
    return firewallServer;
  }

  public String getFirewallType() {
    return firewallType;
  }

  public String getFirewallUser() {
    return firewallUser;
  }

  public String getFirewallPassword() {
    return firewallPassword;
  }

  public String getFirewallPort() {
    return firewallPort;
  }

  public String getProxyAuto() {
    return proxyAuto;
  }

  public String getProxyAuthScheme() {
    return proxyAuthScheme;
  }

  public String getProxySslType() {
    return proxySslType;
  }

  public String getProxyServer() {
    return proxyServer;
  }

  public String getProxyUser() {
    return proxyUser;
  }

  public String getProxyPassword() {
    return proxyPassword;
  }

  public String getProxyPort() {
    return proxyPort;
  }

  public String getRecordToFile() {
    return recordToFile;
  }
}
