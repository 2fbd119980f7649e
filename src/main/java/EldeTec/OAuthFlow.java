/*
 * Runs OAuth 1.0 and 2.0 client flows. It builds authorization URLs, captures the verifier through
 * a local callback listener and a launched browser, and exchanges verifiers, grant tokens or user
 * credentials for access tokens. OAuthSettings is the shared state: each step reads its inputs
 * from it and writes results back into it, such as the token, secret, verifier, callback URL and
 * response parameters. ConnectionProperties is written and committed only when a call is not in
 * init-URL mode. runGrantFlow is the entry point; the browser path calls runLocalCallbackFlow,
 * which builds the URL with buildAuthorizationUrl in init-URL mode, and then calls
 * requestAccessToken.
 */
package EldeTec;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * All members are static and the class has no fields, so every piece of state travels through the
 * OAuthSettings and ConnectionProperties arguments, which the methods read and change in place.
 */
public class OAuthFlow {

  /**
   * Configures an OAuthRequest from params and returns the browser authorization URL. For version
   * 1.0 it first fetches a request token, because that token has to be in the URL. For 2.0 it sets
   * the grant type and, with PKCE on, a code challenge. When onlyGetInitUrl is false and props is
   * non-null, the token, extra response parameters and URL are written to props and committed;
   * otherwise results come back only through params and the return value.
   */
  public static String buildAuthorizationUrl(OAuthSettings params, ConnectionProperties props, boolean onlyGetInitUrl) throws ConnectorException {
    OAuthRequest request = null;
    // Use the existing HTTP session if there is one, otherwise build the request from the connection properties
    if (params.getHttpSession() != null) {
      request = new OAuthRequest(params.getHttpSession());
    } else {
      request = new OAuthRequest(props);
    }

    // A missing version counts as 1.0. Any value other than 1.0 or 2.0 skips both branches below,
    // and only the URL is built.
    String oauthVersion = StringUtils.coalesce(params.getVersion(), "1.0");
    request.setVersion(oauthVersion);

    // A non-empty return URL takes precedence over the callback URL and skips the state check for
    // the hosted callback.
    if (!StringUtils.isNullOrEmpty(params.getReturnUrl())) {
      request.setCallbackUrl(params.getReturnUrl());
    } else {
      // checkCallbackState has to run before the callback URL is read on the next line, because it
      // may rewrite that URL in params by appending the encoded state.
      if ("https://oauth.vendor.example/oauth/".equals(params.getCallbackUrl()))
        checkCallbackState(params);
      request.setCallbackUrl(params.getCallbackUrl());
    }

    request.setClientId(params.getClientId());
    request.setClientSecret(params.getClientSecret());
    request.setTokenPostOptions(params.getTokenPostOptions());
    request.setSignatureMethod(params.getSignatureMethod());
    request.setSigningCertificate(params.getSigningCertificate());
    request.setCustomHeaders(params.getCustomHeaders());
    request.setCertificateType(params.getCertificateType());
    // A null or empty subject is passed as an empty string, so this setter always receives a
    // string.
    request.setCertificateSubject((!StringUtils.isNullOrEmpty(params.getCertificateSubject()) ? params.getCertificateSubject() : ""));
    request.setCertificatePassword(params.getCertificatePassword());
    request.setCertificateStore(params.getCertificateStore());
    // Copies proxy, firewall and certificate settings before any network call in the branches
    // below.
    applyProxySettings(request, params);

    if (oauthVersion.equals("1.0")) {

      request.setRealm(params.getRealm());

      // Add any custom parameters that were found in the config
      copyCustomParams(params, request);

      boolean hadError = false;

      try {
        // hadError is raised before the fetch and lowered only after it returns. If
        // fetchRequestToken throws, the finally block sees true and marks props with an error
        // status (in full mode with props), while the exception still propagates.
        hadError = true;
        request.fetchRequestToken(params.getRequestTokenUrl());
        hadError = false;

        // In init-URL mode the request token is not persisted to props, but it is still handed
        // back through params on the next lines.
        if (!onlyGetInitUrl && props != null) {
          props.setProperty("token", request.getToken());
          props.setProperty("token_secret", request.getTokenSecret());
        }
        params.setToken(request.getToken());
        params.setTokenSecret(request.getTokenSecret());
      } finally {

        // Status code and raw response are recorded whether the fetch succeeded or threw, so
        // callers can inspect them after an exception.
        params.setLastStatusCode(request.getStatusCode());
        params.setLastResponse(request.getLastResponse());

        // Copy the retrieved parameters to config settings map
        if (props != null) {

          // Collect the returned parameters in a hashtable if onlyGetInitUrl is true,
          // otherwise store them in the connection properties
          Hashtable<String, String> paramsHash = new Hashtable<String, String>();

          for (int i = 0; i < request.getParamCount(); i++) {
            // The name is lowercased only for the skip test. The stored key keeps its original
            // case behind a param: prefix, so a response parameter xoauth_Expires is stored as
            // param:xoauth_Expires.
            String key = request.getParamName(i).toLowerCase();

            // Don't re-copy the oauth params (in case of normal in/out context)
            if (key.equals("oauth_token") || key.equals("oauth_token_secret")) {
              continue;
            }

            if (onlyGetInitUrl) {
              paramsHash.put("param:" + request.getParamName(i), request.getParamValue(i));
            } else {
              props.setProperty("param:" + request.getParamName(i), request.getParamValue(i));
            }
          }

          // The collected table reaches params only in init-URL mode, and only when props is
          // non-null, because this whole block is skipped without props.
          if (onlyGetInitUrl) {
            params.setResponseParams(paramsHash);
          } else if (hadError) {
            props.setStatus("ERROR", "");
          }
        }
      }
    } else if (oauthVersion.equals("2.0")) {

      // A null grant type is sent as an empty string.
      request.setGrantType(StringUtils.coalesce(params.getGrantType(), ""));

      // Add any custom parameters that were found in the config
      copyCustomParams(params, request);

      // PKCE support
      if (params.isPkceEnabled()) {
        // A verifier is generated only when params has none, so an existing verifier is reused;
        // requestAccessToken later sends whatever verifier params holds.
        if (StringUtils.isNullOrEmpty(params.getCodeVerifier())) {
          String testFile = StringUtils.coalesce(props.getProperty("__httptestfile"), props.getProperty("__genhttptestfile"));
          String connectorName = "";
          if (params.getHttpSession() != null)
            connectorName = params.getHttpSession().getHttpTestFile();
          // persistCodeVerifier is true when either test-file property in props, or the session's
          // test file, is non-empty. It is the only input the verifier generator receives.
          boolean persistCodeVerifier = !StringUtils.isNullOrEmpty(testFile) || !StringUtils.isNullOrEmpty(connectorName);
          params.setCodeVerifier(PkceUtils.generateCodeVerifier(persistCodeVerifier));
        }

        // The challenge is derived from params, so it reflects the verifier that was just set on
        // them.
        request.setCodeChallenge(PkceUtils.createCodeChallenge(params));
        request.setCodeChallengeMethod(PkceUtils.getCodeChallengeMethod(params));
      }
    }

    // Get the authorization URL
    String authorizationUrl = request.getAuthorizationUrl(params, params.getAuthorizationUrl(), params.getResponseType());

    // Copy the retrieved parameters to config settings map
    if (!onlyGetInitUrl && props != null) {
      // Persisting the URL and committing happen only in full mode with props; the URL is returned
      // in both modes.
      props.setProperty("url", authorizationUrl);
      props.commit();
    }
    return authorizationUrl;
  }

  /**
   * Exchanges a verifier, an authorization code or a refresh/exchange grant token for an access
   * token, or in direct mode calls the token URL directly. On success, token and secret go into
   * params and, unless onlyGetInitUrl is true or props is null, into props, which is then
   * committed. applyTokenResponse copies status and response parameters whether the call succeeds
   * or throws.
   */
  public static void requestAccessToken(OAuthSettings params, ConnectionProperties props, boolean onlyGetInitUrl) throws ConnectorException {
    OAuthRequest request = null;
    // Use the existing HTTP session if there is one, otherwise build the request from the connection properties
    if (params.getHttpSession() != null) {
      request = new OAuthRequest(params.getHttpSession());
    } else {
      request = new OAuthRequest(props);
    }

    String oauthVersion = StringUtils.coalesce(params.getVersion(), "1.0");
    request.setVersion(oauthVersion);
    // In direct mode all version-specific setup below is skipped and a different request call is
    // made.
    request.setDirectTokenRequest(params.isDirectTokenRequest());
    request.setCallbackUrl(params.getCallbackUrl());
    request.setClientId(params.getClientId());
    request.setClientSecret(params.getClientSecret());
    request.setHttpMethod(params.getHttpMethod());
    request.setAcceptHeader(params.getAcceptHeader());
    request.setCustomHeaders(params.getCustomHeaders());
    request.setTokenPostOptions(params.getTokenPostOptions());
    request.setSignatureMethod(params.getSignatureMethod());
    request.setSigningCertificate(params.getSigningCertificate());
    request.setRequestOptions(params.getRequestOptions());
    request.setTimeout(params.getTimeout());
    applyProxySettings(request, params);

    if (!params.isDirectTokenRequest()) {
      if (oauthVersion.equals("1.0")) {
        request.setRequestToken(params.getRequestToken());
        request.setRequestTokenSecret(params.getRequestTokenSecret());
        request.setRealm(params.getRealm());

      } else if (oauthVersion.equals("2.0")) {

        request.setRefreshFlow(params.isRefreshFlow());
        request.setTokenExchange(params.isTokenExchange());

        // Refresh and token-exchange flows take their grant token from GrantTokenResolver. A
        // refresh flow also leaves out the grant type and the PKCE verifier.
        if (params.isTokenExchange() || params.isRefreshFlow()) {
          request.setGrantToken(GrantTokenResolver.resolve(params));
        }

        if (!params.isRefreshFlow()) {
          // If this isn't a refresh token flow, add the grant type.
          request.setGrantType(StringUtils.coalesce(params.getGrantType(), ""));

          // Send the PKCE code verifier
          if (params.isPkceEnabled()) {
            // Sends the verifier held in params, which is the one buildAuthorizationUrl derived
            // the code challenge from when it produced the URL.
            request.setCodeVerifier(params.getCodeVerifier());
          }
        }
      }
    }

    // Add any custom parameters that were found in the config
    copyCustomParams(params, request);

    // Copy the verifier into the request
    String verifier = params.getCustomVerifier();
    // A non-empty custom verifier also forces a form-encoded body; without one, the content type
    // is not touched here.
    if (!StringUtils.isNullOrEmpty(verifier)) {
      request.setVerifier(verifier);
      request.setContentType("application/x-www-form-urlencoded");
    }

    // ok becomes true only once the token call has returned. applyTokenResponse therefore gets
    // didFail as true whenever an exception escapes before that point.
    boolean ok = false;

    try {
      if (params.isDirectTokenRequest()) {
        request.requestDirectToken(params.getTokenUrl());
      } else {
        // The option is one value, compared exactly (and ignoring case only for
        // notIncludeCredentials), so at most one flag changes. For example, useBasicAuthToGetToken
        // gives useBasicAuth true, includeCredentials true and shouldEncryptSecret false, while
        // sendAuthViaPostData leaves every default as it is.
        String tokenPost = params.getTokenPostOptions();
        boolean shouldEncryptSecret = false;
        boolean useBasicAuth = false;
        boolean includeCredentials = true; // default behavior - will echo client id and secret
        if (!StringUtils.isNullOrEmpty(tokenPost)) {
          if (tokenPost.equals("shouldEncryptSecret"))
            shouldEncryptSecret = true;

          if (tokenPost.equals("useBasicAuthToGetToken"))
            useBasicAuth = true;

          if (tokenPost.equals("sendAuthViaPostData"))
            useBasicAuth = false;

          if (StringUtils.equalsIgnoreCase(tokenPost, "notIncludeCredentials"))
            includeCredentials = false;
        }

        // Certificate settings are applied only on this non-direct path.
        request.setCertificate(params.getCertificate());
        request.setCertificateType(params.getCertificateType());
        request.setCertificateSubject((!StringUtils.isNullOrEmpty(params.getCertificateSubject()) ? params.getCertificateSubject() : ""));
        request.setCertificatePassword(params.getCertificatePassword());
        request.setCertificateStore(params.getCertificateStore());

        request.requestAccessToken(params.getTokenUrl(), params.getVerifier(), params.getTokenPostData(), shouldEncryptSecret, useBasicAuth, includeCredentials, params.getExtraHeaders(), params.getCustomParams(), params.getAuthMethod());
      }

      ok = true;
      params.setToken(request.getToken());
      params.setTokenSecret(request.getTokenSecret());

      // Copy the retrieved parameters to config settings map
      if (!onlyGetInitUrl && props != null) {
        props.setProperty("token", request.getToken());
        props.setProperty("token_secret", request.getTokenSecret());
      }

    } finally {
      // Runs on both success and failure, so status, last response, expires_in and refresh_token
      // are captured even when the exchange throws.
      applyTokenResponse(params, props, request, onlyGetInitUrl, !ok);
    }

    // Reached only when no exception escaped, so a failed exchange leaves props uncommitted even
    // after the finally block has written an error status.
    if (!onlyGetInitUrl && props != null) {
      props.commit();
    }
  }

  /**
   * Copies a token response into params and props. expires_in and refresh_token are parsed into
   * dedicated params fields. Every parameter except the three token keys is also stored as a
   * custom value: in props under a param: prefix in full mode with props, otherwise in the custom
   * parameter table of params.
   */
  private static void applyTokenResponse(OAuthSettings params, ConnectionProperties props, OAuthRequest request, boolean onlyGetInitUrl, boolean didFail) throws ConnectorException {
    params.setLastStatusCode(request.getStatusCode());
    params.setLastResponse(request.getLastResponse());

    for (int i = 0; i < request.getParamCount(); i++) {
      String key = request.getParamName(i).toLowerCase();
      if (key.equals("expires_in")) {
        // StringUtils.toInt is given -1 as its fallback, so 3600 becomes 3600, while a value it
        // cannot convert becomes -1.
        params.setExpiresIn(StringUtils.toInt(request.getParamValue(i), -1));
      } else if (key.equals("refresh_token")) {
        params.setRefreshToken(request.getParamValue(i));
      }

      // Don't re-copy the oauth params (in case of normal in/out context)
      if (key.equals("oauth_token") || key.equals("oauth_token_secret") || key.equals("access_token")) {
        continue;
      }

      if (!onlyGetInitUrl && props != null) {
        String value = StringUtils.coalesce(request.getParamValue(i), "");
        props.setProperty("param:" + request.getParamName(i), value);
      } else {
        // Null values become empty strings before the put, because Hashtable rejects null values
        // with a NullPointerException.
        String value = StringUtils.coalesce(request.getParamValue(i), "");
        params.getCustomParams().put(request.getParamName(i), value);
      }
    }

    // The error status is set only in full mode with props. In init-URL mode, a failure surfaces
    // only as the propagating exception.
    if (didFail && !onlyGetInitUrl && props != null) {
      props.setStatus("ERROR", "");
    }
  }

  /**
   * Runs the OAuth flow for the given grant type.
   *
   * @throws ConnectorException
   */
  public static void runGrantFlow(OAuthSettings settings, ConnectionProperties props, boolean isCached, int grantType)
      throws ConnectorException {
    // Code 4 is tested first, so it wins even when the grant type in settings is password. Code 3,
    // or a password grant type in settings, selects the password grant; code 1 selects the browser
    // flow; every other code selects the authorization-code exchange.
    if (grantType == 4) {
      runDirectAuthFlow(settings, props, isCached);
    } else if (grantType == 3 || StringUtils.equalsIgnoreCase(settings.getGrantType(), "password")) {
      runPasswordGrant(settings, props, isCached);
    } else if (grantType == 1) {
      runBrowserGrant(settings, props, isCached);
    } else {
      runAuthCodeGrant(settings, props, isCached);
    }
  }

  /**
   * Puts the SSL certificate, firewall, proxy and recording settings on the request as named
   * connection properties. All three request-building paths here call it before sending.
   */
  private static void applyProxySettings(OAuthRequest request, OAuthSettings params) throws ConnectorException {
    // Set the proxy information which may need to be sent automatically
    request.setConnectionProperty("SSLCert", params.getSslCert());
    request.setConnectionProperty("firewall_server", params.getFirewallServer());
    request.setConnectionProperty("firewall_type", params.getFirewallType());
    request.setConnectionProperty("firewall_user", params.getFirewallUser());
    request.setConnectionProperty("firewall_password", params.getFirewallPassword());
    request.setConnectionProperty("firewall_port", params.getFirewallPort());
    request.setConnectionProperty("proxy_auto", params.getProxyAuto());
    request.setConnectionProperty("proxy_authscheme", params.getProxyAuthScheme());
    request.setConnectionProperty("proxy_ssltype", params.getProxySslType());
    request.setConnectionProperty("proxy_server", params.getProxyServer());
    request.setConnectionProperty("proxy_user", params.getProxyUser());
    request.setConnectionProperty("proxy_password", params.getProxyPassword());
    request.setConnectionProperty("proxy_port", params.getProxyPort());
    request.setConnectionProperty("recordtofile", params.getRecordToFile());
  }

  /**
   * If oauth failed, throw the oauth error(s) from prior responses of the oauth
   * flow.
   *
   * @param e
   * @param cfg
   * @param oAuthError
   * @param oAuthErrorDescription
   * @param oauthErrorUri
   * @throws ConnectorException
   */
  public static void throwOAuthError(Exception e, ConnectorConfig cfg, String oAuthError, String oAuthErrorDescription,
      String oauthErrorUri) throws ConnectorException {
    // The generic sentence always comes first. The OAuth error fields are appended when any of
    // them is non-empty; only when all are empty is the exception's message appended instead.
    String details = "Failed to retrieve OAuth token information.";

    String error = "";

    String errorCode = StringUtils.coalesce(oAuthError, "");
    String errorDescription = StringUtils.coalesce(oAuthErrorDescription, "");
    String errorUri = StringUtils.coalesce(oauthErrorUri, "");

    // error is built as the code, then ': ' and the description (the separator only if a code came
    // before), then the URI in parentheses. For example, invalid_grant with description expired
    // and no URI gives 'Failed to retrieve OAuth token information. invalid_grant: expired'.
    if (!errorCode.equals("")) {
      error += errorCode;
    }

    if (!errorDescription.equals("")) {
      if (!errorCode.equals(""))
        error += ": ";
      error += errorDescription;
    }

    if (!errorUri.equals("")) {
      error += " (more details at " + errorUri + ")";
    }

    // error is never null at this point, so the test only checks whether it is empty. With no
    // OAuth fields and a null exception, the generic sentence is thrown on its own.
    if (!StringUtils.isNullOrEmpty(error)) {
      details += " " + error;
    } else if (e != null) {
      details += " " + StringUtils.getErrorMessage(e);
    }

    // The detail entries receive the raw arguments, which may be null, rather than the coalesced
    // strings used in the message.
    throw ExceptionBuilder.create(
        ErrorMessageBuilder.builder(details).setCode(196612).addDetail("oauth.error", oAuthError)
            .addDetail("oauth.error.description", oAuthErrorDescription).addDetail("oauth.error.uri", oauthErrorUri).build());
  }

  /**
   * Authorization-code path: normalizes a verifier that came through the hosted callback, then
   * exchanges it. isCached is passed as onlyGetInitUrl, so a cached run does not write to props.
   */
  private static void runAuthCodeGrant(OAuthSettings settings, ConnectionProperties props, boolean isCached)
      throws ConnectorException {
    sanitizeVerifier(settings);
    requestAccessToken(settings, props, isCached);
  }

  /**
   * Browser path: with no verifier it runs the local callback flow to get one; with a verifier
   * already set it only normalizes it and treats authorization as completed.
   */
  private static void runBrowserGrant(OAuthSettings settings, ConnectionProperties props, boolean isCached)
      throws ConnectorException {
    boolean completed = true;
    if (StringUtils.isNullOrEmpty(settings.getVerifier()))
      completed = runLocalCallbackFlow(settings, props);
    else
      sanitizeVerifier(settings);

    // When authorization did not complete, the error, description and URI held in settings are
    // thrown through throwOAuthError, with no exception and no config.
    if (completed) {
      // Custom parameters are reloaded from props before the scope check and the token exchange
      // read them.
      settings.loadCustomParams(props);

      // For the saml_1 grant type, use the general OAuth scope property
      // if no custom scope was specified
      if (!settings.getCustomParams().containsKey("scope") && !StringUtils.isNullOrEmpty(settings.getScope())
          && StringUtils.equalsIgnoreCase(settings.getGrantType(), "saml_1")) {
        // Only for saml_1, and only if no custom scope exists, the general scope is copied in. An
        // explicit custom scope is never overwritten.
        settings.getCustomParams().put("scope", settings.getScope());
      }

      // Let the provider adjust the settings after the authorization grant
      if (settings.getProviderHook() != null)
        settings.getProviderHook().apply(settings, OAuthStage.AUTHORIZATION_GRANT);

      // The exchange is skipped only for version 2.0 with an implicit or unknown grant type. A
      // null version counts as not 2.0, so it still proceeds to the token request.
      if (!"2.0".equals(settings.getVersion()) || !(StringUtils.equalsIgnoreCase(settings.getGrantType(), "implicit")
          || StringUtils.equalsIgnoreCase(settings.getGrantType(), "unknown")))
        requestAccessToken(settings, props, isCached);
    } else
      throwOAuthError(null, null, settings.getError(), settings.getErrorDescription(), settings.getErrorUri());
  }

  /**
   * Gets the verifier interactively. It prepares the listener's success and failure pages,
   * resolves the callback URL and starts a callback server on it, builds the authorization URL,
   * opens a browser, and polls until the callback arrives or the deadline passes. Under an HTTP
   * test file it reads the verifier from the session instead and returns true. The outer finally
   * stops the listener if it is still listening.
   */
  public static boolean runLocalCallbackFlow(OAuthSettings settings, ConnectionProperties props)
      throws ConnectorException {
    boolean authorized = false;

    String html;

    // Runs before any listener or page is created, so a Unix system without a desktop fails before
    // anything starts.
    checkHeadlessSupport();

    boolean isVendorOAuth = StringUtils.toBoolean(props.getProperty("IsCDataOAuth"), false);
    // This connection object hosts the callback server; each start and stop of the listener is
    // mirrored on it.
    HttpConnection httpCon = (HttpConnection) props.getObject("Connection");
    LocalCallbackListener listener = new LocalCallbackListener(settings);

    // A non-empty custom success page in props is unescaped and replaces the built page. The
    // failure page below follows the same rule.
    if (!StringUtils.isNullOrEmpty(props.getProperty("OEMOAuthSuccess"))) {
      html = StringUtils.unescape(props.getProperty("OEMOAuthSuccess"));
      listener.setSuccessPage(html);
    } else {
      html = buildCallbackPage(settings.getSuccessTitle(), isVendorOAuth, "You may now close this window.", true);
      listener.setSuccessPage(html);
    }

    if (!StringUtils.isNullOrEmpty(props.getProperty("OEMOAuthFailure"))) {
      html = StringUtils.unescape(props.getProperty("OEMOAuthFailure"));
      listener.setFailurePage(html);
    } else {
      html = buildCallbackPage(settings.getFailureTitle(), isVendorOAuth,
          "Please check your user and connection details and try again." + "<br>" +
              "If issues persist, please contact support@vendor.example." + "<br><br>" +
              "You may now close this window.",
          false);
      listener.setFailurePage(html);
    }

    String url;
    try {
      String callbackUrl = settings.getCallbackUrl();
      boolean isOauthCdataWeb = false;

      if (StringUtils.isNullOrEmpty(callbackUrl)) {
        // Listening is skipped when the listener is already listening or a test file is set, since
        // the test-file path below returns without waiting for a real callback.
        if (!listener.isListening() && StringUtils.isNullOrEmpty(props.getProperty("__httptestfile"))) {
          listener.listen();
          httpCon.startCallbackServer(listener.getHost(), listener.getPort(), listener.getProtocol(), listener.getCertificate());
        }

        callbackUrl = "http://127.0.0.1:" + listener.getPort() + "/";
      } else {
        if (callbackUrl.equals("https://oauth.vendor.example/oauth/")) {
          isOauthCdataWeb = true;
          callbackUrl = decodeStateQuietly(settings.getCustomParams().get("state"));
          if (StringUtils.isNullOrEmpty(callbackUrl) || (!callbackUrl.toLowerCase().startsWith("http://localhost")
              && !callbackUrl.toLowerCase().startsWith("http://127.0.0.1"))) {
            throw ErrorMessageBuilder.invalidValue("Invalid URL. When using oauth.vendor.example, the state parameter must be specified as the actual callback and must be a localhost address.");
          }
        }

        // An https callback switches the listener to protocol 1 with a self-signed certificate.
        if (callbackUrl.startsWith("https://")) {
          listener.setProtocol(1);
          listener.useSelfSignedCertificate();
        }

        int schemeIndex = callbackUrl.indexOf("://");
        int portIndex = callbackUrl.indexOf(":", ((schemeIndex == -1) ? 0 : (schemeIndex + 3)));
        int slashIndex = callbackUrl.indexOf("/", ((schemeIndex == -1) ? 0 : (schemeIndex + 3)));

        // Without ://, no host start can be located, so the URL is rejected here.
        if (schemeIndex == -1)
          throw ErrorMessageBuilder.invalidValue("Invalid CallbackURL '{0}'. Protocol scheme must be specified.", callbackUrl);

        String hostName = null;
        if (portIndex == -1) {
          if (slashIndex == -1)
            hostName = callbackUrl.substring(schemeIndex + 3);
          else
            hostName = callbackUrl.substring(schemeIndex + 3, slashIndex);
        } else
          hostName = callbackUrl.substring(schemeIndex + 3, portIndex);

        listener.setHost(hostName);

        if (portIndex != -1) {
          int port = StringUtils.toInt(
              callbackUrl.substring(portIndex + 1, (slashIndex == -1) ? callbackUrl.length() : slashIndex), 0);
          if (port != 0)
            listener.setPort(port);

          if (!listener.isListening() && StringUtils.isNullOrEmpty(props.getProperty("__httptestfile"))) {
            listener.listen();
            httpCon.startCallbackServer(listener.getHost(), listener.getPort(), listener.getProtocol(), listener.getCertificate());
          }
        } else {
          if (!listener.isListening() && StringUtils.isNullOrEmpty(props.getProperty("__httptestfile"))) {
            listener.listen();
            httpCon.startCallbackServer(listener.getHost(), listener.getPort(), listener.getProtocol(), listener.getCertificate());
          }

          if (slashIndex == -1)
            callbackUrl += ":" + listener.getPort() + "/";
          else
            callbackUrl = callbackUrl.substring(0, slashIndex) + ":" + listener.getPort()
                + callbackUrl.substring(slashIndex);
        }
      }

      // The logger may be absent from props; logging is then skipped here and in
      // openAuthorizationBrowser.
      Logger log = (Logger) props.getObject("logger");
      if (log != null) {
        log.log(3, LogCategory.OAUTH, "[OAuth] Listening on: {0}:{1}", listener.getHost(), "" + listener.getPort());
      }

      // The hosted callback stays in settings so the authorization URL keeps pointing at it. Any
      // other callback is replaced by the resolved local URL that includes the port.
      if (!isOauthCdataWeb)
        settings.setCallbackUrl(callbackUrl);

      // Built in init-URL mode, so neither tokens nor the URL are written to props here.
      url = buildAuthorizationUrl(settings, props, true);

      // With an HTTP test file, take the verifier from the session instead of a browser
      if ((settings.getHttpSession() != null && !StringUtils.isNullOrEmpty(settings.getHttpSession().getHttpTestFile()))
          || !StringUtils.isNullOrEmpty(props.getProperty("__httptestfile"))) {
        // Test-file mode: a session is created from props when settings have none, and the
        // verifier for this URL, host and port is read from it instead of from a browser. The
        // inner finally stops the listener whether or not that read succeeds.
        try {
          HttpSession connector = settings.getHttpSession();
          if (connector == null)
            connector = new HttpSession(props.getConnectionString(), ConnectionOptions.getSslOptions(props),
                ConnectionOptions.getProxyOptions(props));
          connector.setLogger(log);
          settings.setVerifier(HttpTestPlayback.readVerifier(connector, url, listener.getHost(),
              listener.getPort()));
        } finally {
          if (listener.isListening()) {
            listener.stop();
            httpCon.setCallbackServer(null);
          }
        }
        return true;
      }

      // Only http and https URLs are opened in the browser
      ParsedUrl parsedUrl = null;
      // A URL that fails to parse and one whose scheme is not http or https both stop the listener
      // before throwing, so no callback server is left running.
      try {
        parsedUrl = new ParsedUrl(url);
      } catch (Exception e) {
        if (listener.isListening()) {
          listener.stop();
          httpCon.setCallbackServer(null);
        }
        throw ErrorMessageBuilder.invalidValue("Invalid URL. URL: {0}", url);
      }
      if (parsedUrl == null || !(StringUtils.equalsIgnoreCase(parsedUrl.getScheme(), "http") || StringUtils.equalsIgnoreCase(parsedUrl.getScheme(), "https"))) {
        if (listener.isListening()) {
          listener.stop();
          httpCon.setCallbackServer(null);
        }
        throw ErrorMessageBuilder.invalidValue("Invalid URL. URL: {0}", url);
      }
      openAuthorizationBrowser(settings, url, log);

      //validate that listening is done before waiting for the callback
      if (!listener.isListening()) {
        throw ErrorMessageBuilder.invalidState("The verifier property must be set before calling this method.");
      }

      // The deadline is the current time advanced by the timeout in settings through addSeconds.
      // The loop keeps processing listener events until the listener stops waiting or compare
      // reports the current time is past the deadline.
      Date timeout = StringUtils.addSeconds(StringUtils.now(), settings.getTimeout());
      boolean didTimeout = false;
      while (listener.isWaiting() && !didTimeout) {
        listener.processEvents();
        didTimeout = StringUtils.compare(StringUtils.now(), timeout) == 1;
      }

      listener.stop();
      httpCon.setCallbackServer(null);

      // authorized is read before the timeout check, but a timeout still throws, so a timed-out
      // wait never returns a result.
      authorized = listener.isAuthorized();

      if (didTimeout) {
        throw ExceptionBuilder.create(ErrorMessageBuilder.builder("Timeout. Please try again.").setCode(327681).build());
      }
    } finally {
      // Covers every exception path in the try; the isListening check prevents stopping a listener
      // that is already stopped.
      if (listener.isListening()) {
        listener.stop();
        httpCon.setCallbackServer(null);
      }
    }

    //Check if we are generating a test file
    String fileName = props.getProperty("__genhttptestfile");
    // Only a browser run reaches this point, since the test-file path returned earlier. The
    // callback is recorded when the session already has a writer or when props name a file to
    // generate.
    String outputFolder = props.getProperty("__genhttptestfilestreamdir");
    HttpTestFileWriter httpGen = null;

    // An existing session writer takes precedence over opening a new file.
    if (settings.getHttpSession() != null && settings.getHttpSession().getTestFileWriter() != null)
      httpGen = settings.getHttpSession().getTestFileWriter();
    else if (!StringUtils.isNullOrEmpty(fileName))
      httpGen = HttpTestFileWriter.open(fileName, outputFolder,
          props.getProperty("__genhttptestfileparams"));

    if (httpGen != null)
      HttpTestRecorder.recordCallback(httpGen, url, settings.getVerifier(), listener.getHost(), listener.getPort());

    return authorized;
  }

  /**
   * URL-decodes a verifier only when it arrived through the hosted callback. An empty verifier,
   * another callback URL, a decode failure, or a decoded value with any character below space or
   * above tilde leaves it unchanged. For example, abc%20def becomes abc def, while %0A, which
   * decodes to a newline, stays encoded.
   */
  private static void sanitizeVerifier(OAuthSettings settings) {
    String verifier = settings.getVerifier();
    if (StringUtils.isNullOrEmpty(verifier))
      return;

    if ("https://oauth.vendor.example/oauth/".equals(settings.getCallbackUrl())) {
      // Any exception from decoding is swallowed, which leaves the verifier as it was.
      try {
        String decoded = StringUtils.urlDecode(verifier);

        // Keep the verifier as it is if the decoded value has characters outside the range from space to tilde
        for (char c : decoded.toCharArray()) {
          if (c < 32 || c > 126)
            return;
        }

        // For SAML grant types, a decoded value that looks like xml keeps the original value
        boolean isSamlAuthFlow = StringUtils.equalsIgnoreCase(settings.getGrantType(), "saml_1") || StringUtils.equalsIgnoreCase(settings.getGrantType(), "saml_2");
        // For saml_1 and saml_2, a decoded value containing < is stored as the original encoded
        // verifier instead.
        if (isSamlAuthFlow && decoded.contains("<"))
          decoded = verifier;

        settings.setVerifier(decoded);

        return;
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Validates the state parameter as the real local callback for the hosted callback, then
   * URL-encodes it again. When state is sent as a parameter, it stays in the custom parameters in
   * encoded form. Otherwise it is appended to the hosted URL as ?state= and removed from the
   * custom parameters, so copyCustomParams does not send it a second time.
   */
  public static void checkCallbackState(OAuthSettings params) throws ConnectorException {
    // state is the callback url, verify that it's localhost
    boolean verifyLocalhost = !params.isNonLocalCallbackAllowed();

    // decodeStateQuietly returns its input unchanged if decoding throws, so a state that cannot be
    // decoded is validated as given.
    String url = decodeStateQuietly(params.getCustomParams().get("state"));
    if (StringUtils.isNullOrEmpty(url)) {
      throw ErrorMessageBuilder.invalidState(
          "Invalid URL. When using oauth.vendor.example, the state parameter must be specified as the actual callback and must be a localhost address.");
    } else if (verifyLocalhost && !url.toLowerCase().startsWith("http://localhost")
        && !url.toLowerCase().startsWith("http://127.0.0.1")) {
      throw ErrorMessageBuilder.invalidValue("Invalid URL. When using oauth.vendor.example, the state parameter "
          + "must be specified as the actual callback and must be a localhost address.");
    }

    if (params.isStateSentAsParam()) {
      params.getCustomParams().put("state", StringUtils.urlEncode(url));
    } else {
      params.setCallbackUrl("https://oauth.vendor.example/oauth/?state=" + StringUtils.urlEncode(url));
      params.getCustomParams().remove("state");
    }
  }

  /**
   * Returns the URL-decoded state, or the original argument unchanged if decoding throws.
   */
  private static String decodeStateQuietly(String state) {
    try {
      state = StringUtils.urlDecode(state);
    } catch (Exception ex) {
    }
    return state;
  }

  /**
   * Launches the browser command from settings, or the platform default when none is set, with the
   * URL. It then logs the URL after passing it through SensitiveDataMasker in key_value mode with
   * the session's sensitive settings; with no session that list is empty.
   */
  private static void openAuthorizationBrowser(OAuthSettings settings, String url, Logger log)
      throws ConnectorException {
    String browserCommand = "";
    if (!StringUtils.isNullOrEmpty(settings.getBrowserCommand())) {
      browserCommand = settings.getBrowserCommand();
    } else {
      browserCommand = defaultBrowserCommand();
    }
    // defaultBrowserCommand returns a non-empty command for every platform, so a launch is always
    // attempted.
    if (!StringUtils.isNullOrEmpty(browserCommand))
      executeBrowserCommand(browserCommand, url, log);

    ArrayList settingsList = new ArrayList<>();
    if (settings.getHttpSession() != null)
      settingsList = settings.getHttpSession().getSensitiveSettings();

    if (log != null) {
      SensitiveDataMasker filter = new SensitiveDataMasker();
      filter.setSensitiveSettings(settingsList);
      log.log(3, LogCategory.OAUTH, "[OAuth] Browser URL: {0}", filter.mask(url, "key_value"));
    }
  }

  /**
   * Needs at least one of the authorization URL and the token URL. For a cached run with an
   * authorization URL, it either flags an HTTP test connection for redirect or opens that URL in
   * the browser. It always ends with a token request in init-URL mode, so props are not updated.
   */
  private static void runDirectAuthFlow(OAuthSettings settings, ConnectionProperties props, boolean isCached)
      throws ConnectorException {
    if (StringUtils.isNullOrEmpty(settings.getAuthorizationUrl()) && StringUtils.isNullOrEmpty(settings.getTokenUrl())) {
      throw ErrorMessageBuilder.invalidState("No authorization URL specified.");
    }

    if (!StringUtils.isNullOrEmpty(settings.getAuthorizationUrl()) && isCached) {
      HttpConnection httpCon = (HttpConnection) props.getObject("connection");
      if (httpCon != null && !StringUtils.isNullOrEmpty(httpCon.getProperty("HTTPTestFile"))) {
        httpCon.setProperty("_TO_REDIRECT", "true");
      } else {
        Logger log = (Logger) props.getObject("logger");
        openAuthorizationBrowser(settings, settings.getAuthorizationUrl(), log);
      }
    }

    requestAccessToken(settings, props, true);
  }

  /**
   * Password grant: requires both user and password, always uses version 2.0, and honours only the
   * useBasicAuthToGetToken option. Status and raw response are recorded even when the request
   * throws. Unlike the other token paths, it never writes or commits props.
   */
  private static void runPasswordGrant(OAuthSettings settings, ConnectionProperties props, boolean isCached)
      throws ConnectorException {
    if (StringUtils.isNullOrEmpty(settings.getUser()) || StringUtils.isNullOrEmpty(settings.getPassword()))
      throw ExceptionBuilder.create(ErrorMessageBuilder.builder("The User and Password are required for the Password grant type.")
          .setCode(327683).build());

    OAuthRequest request = null;
    if (settings.getHttpSession() != null) {
      request = new OAuthRequest(settings.getHttpSession());
    } else {
      request = new OAuthRequest(props);
    }
    request.setVersion("2.0");
    request.setRequestOptions(settings.getRequestOptions());
    applyProxySettings(request, settings);
    String tokenPost = settings.getTokenPostOptions();
    boolean useBasicAuth = false;
    if (!StringUtils.isNullOrEmpty(tokenPost)) {
      if (tokenPost.equals("useBasicAuthToGetToken"))
        useBasicAuth = true;
    }

    request.setClientId(settings.getClientId());
    request.setClientSecret(settings.getClientSecret());
    try {
      request.requestPasswordToken(settings.getTokenUrl(), settings.getUser(), settings.getPassword(), settings.getScope(), settings.getCustomParams(), useBasicAuth);
    } finally {
      settings.setLastStatusCode(request.getStatusCode());
      settings.setLastResponse(request.getLastResponse());
    }

    // On success, every response parameter goes into the response table of settings under its
    // original name.
    Hashtable<String, String> paramsHash = new Hashtable<String, String>();
    for (ResponseParam item : request.getParams()) {
      paramsHash.put(item.getName(), item.getValue());
    }
    settings.setResponseParams(paramsHash);

    settings.setToken(request.getToken());
    settings.setTokenSecret(request.getTokenSecret());

    // The table keys keep the response's case, so these lookups are case-sensitive, unlike
    // applyTokenResponse, which lowercases names before matching.
    if (paramsHash.containsKey("expires_in"))
      settings.setExpiresIn(StringUtils.toInt(paramsHash.get("expires_in"), -1));

    if (paramsHash.containsKey("refresh_token"))
      settings.setRefreshToken(paramsHash.get("refresh_token"));
  }

  /**
   * Maps the platform name to a launcher: Windows uses cmd start, Mac uses open, and any other
   * platform uses xdg-open.
   */
  private static String defaultBrowserCommand() {
    String pref = "";
    String os = StringUtils.getPlatform();
    if ("Windows".equals(os))
      pref = "cmd.exe /C start";
    else if ("Mac".equals(os))
      pref = "open";
    else
      pref = "xdg-open";
    return pref;
  }

  /**
   * Appends the URL to the launcher after a space and runs the result as one string, which
   * Runtime.exec splits on whitespace into the command and its arguments.
   */
  private static void executeBrowserCommand(String pref, String url, Logger log) throws ConnectorException {

    String userOS = StringUtils.getSystemProperty("os.name", "").toLowerCase();

    String command = pref;
    try {
      // Escape the characters that cmd on Windows treats as special, such as the '&' command separator.
      if (userOS.indexOf("win") >= 0)
        url = url.replaceAll("([\\^&|<>()%!\"])", "^$1");

      command += " " + url;

      Runtime.getRuntime().exec(command);
      if (log != null) {
        log.log(3, LogCategory.OAUTH, "[OAuth] Browser Command: {0}", pref);
      }
    } catch (Exception e) {
      // Any launch failure is rethrown with the full command text, URL included, appended to the
      // message.
      throw ExceptionBuilder.wrap(e,
          new ErrorInfo.Builder().setMessage(StringUtils.getErrorMessage(e) + " - " + command).setCode(196612).build());
    }
  }

  /**
   * Adds every entry of the custom parameter table as a request parameter; a null or empty table
   * adds nothing. Hashtable key enumeration has no defined order, so the order of the added
   * parameters is not fixed.
   */
  private static void copyCustomParams(OAuthSettings params, OAuthRequest request) throws ConnectorException {
    Hashtable<String, String> customParams = params.getCustomParams(); // If the user specified custom auth parameters, grab
                                                                       // them

    if (customParams != null && customParams.size() > 0) {
      Enumeration e = customParams.keys();
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        request.addParam(name, customParams.get(name));
      }
    }
  }

  private static String buildCallbackPage(String title, boolean useCovalentUI, String subtitle,
      boolean isSuccess) {
    StringBuffer html = new StringBuffer();
    // The year is read once and used only by the optional footer.
    final int year = ProductInfo.getInstance().getCopyrightYear();

    html.append("<html>\n");
    html.append("<head>\n");
    html.append("  <meta charset='UTF-8'>\n");
    html.append("  <title>OAuth status</title>\n");
    html.append(
        "  <link rel='stylesheet' href='https://fonts.googleapis.com/css2?family=DM+Sans:wght@400;500;600&display=swap'>\n");
    html.append("  <style>\n");
    html.append("    * { box-sizing: border-box; }\n");
    html.append("    html, body { margin: 0; padding: 0; height: 100%; }\n");
    html.append("    body {\n");
    html.append("      background-color: #F7F6F3;\n");
    html.append("      font-family: 'DM Sans', Helvetica, Arial, sans-serif;\n");
    html.append("      display: flex;\n");
    html.append("      flex-direction: column;\n");
    html.append("      min-height: 100vh;\n");
    html.append("    }\n");
    html.append("    .oauth-container {\n");
    html.append("      flex: 1;\n");
    html.append("      display: flex;\n");
    html.append("      align-items: center;\n");
    html.append("      justify-content: center;\n");
    html.append("      padding: 24px;\n");
    html.append("    }\n");
    html.append("    .oauth-card {\n");
    html.append("      background-color: #FFFFFF;\n");
    html.append("      border-radius: 5px;\n");
    html.append("      box-shadow: 0 4px 24px rgba(21, 21, 28, 0.08);\n");
    html.append("      padding: 48px 40px;\n");
    html.append("      max-width: 475px;\n");
    html.append("      width: 100%;\n");
    html.append("      text-align: center;\n");
    html.append("    }\n");
    html.append("    .oauth-wordmark { margin-bottom: 32px; }\n");
    html.append("    .oauth-icon { margin-bottom: 24px; }\n");
    html.append("    .oauth-title {\n");
    html.append("      margin: 0;\n");
    html.append("      font-weight: 600;\n");
    html.append("      font-size: 24.5px;\n");
    html.append("      line-height: 100%;\n");
    html.append("      letter-spacing: 0;\n");
    html.append("      color: #15151C;\n");
    html.append("    }\n");
    html.append("    .oauth-subtitle {\n");
    html.append("      margin: 16px 0 0;\n");
    html.append("      font-weight: 400;\n");
    html.append("      font-size: 14px;\n");
    html.append("      line-height: 150%;\n");
    html.append("      letter-spacing: 0;\n");
    html.append("      color: #6E6E72;\n");
    html.append("    }\n");
    html.append("    .oauth-footer {\n");
    html.append("      border-top: 1px solid #E5E4E1;\n");
    html.append("      padding: 16px 24px;\n");
    html.append("      font-weight: 500;\n");
    html.append("      font-size: 14px;\n");
    html.append("      line-height: 150%;\n");
    html.append("      letter-spacing: 0;\n");
    html.append("      color: #6E6E72;\n");
    html.append("    }\n");
    html.append("  </style>\n");
    html.append("</head>\n");
    html.append("<body>\n");
    html.append("  <div class='oauth-container'>\n");
    html.append("    <div class='oauth-card'>\n");
    html.append("      <div class='oauth-wordmark'>\n");
    html.append(
        "        <svg width=\"147\" height=\"28\" viewBox=\"0 0 147 28\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n");
    html.append(
        "          <path d=\"M48.6248 0.0463257C56.3715 0.0463257 62.6463 6.30828 62.6463 14.0228C62.6463 21.7373 56.3642 27.9992 48.6248 27.9992H33.2551V0.0463257H48.6248ZM39.3411 22.7138H48.624C53.2341 22.7138 56.976 18.6221 56.976 14.0236C56.976 9.42506 53.2373 5.31882 48.624 5.31882H39.3411V22.7138Z\" fill=\"#15151C\"/>\n");
    html.append(
        "          <path d=\"M94.987 27.9992H88.4331L86.6862 22.7129H70.9227L69.1986 27.9992H62.6447L72.4247 0.0463257H85.1183L94.987 27.9992ZM72.6623 17.4275H84.9345L80.9387 5.31801H76.5979L72.6623 17.4275Z\" fill=\"#15151C\"/>\n");
    html.append(
        "          <path d=\"M146.455 27.9992H139.901L138.154 22.7129H122.391L120.667 27.9992H114.113L123.893 0.0463257H136.587L146.455 27.9992ZM124.131 17.4275H136.403L132.407 5.31801H128.066L124.13 17.4275H124.131Z\" fill=\"#15151C\"/>\n");
    html.append(
        "          <path d=\"M118.045 5.31791H107.646V27.9529H101.47V5.31791H91.0715V0H118.044V5.31791H118.045Z\" fill=\"#15151C\"/>\n");
    html.append(
        "          <path d=\"M13.6033 5.3188H28.0577V0.0325165H0V28H28.0577V22.7137H13.6033C8.78327 22.7137 4.87779 18.8192 4.87779 14.0163C4.87779 9.21336 8.78409 5.3188 13.6033 5.3188Z\" fill=\"#15151C\"/>\n");
    html.append("        </svg>\n");
    html.append("      </div>\n");
    if (isSuccess) {
      html.append("      <div class='oauth-icon'>\n");
      html.append(
          "        <svg width=\"88\" height=\"88\" viewBox=\"0 0 88 88\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n");
      html.append(
          "          <path d=\"M44 88C19.7656 88 0 68.2344 0 44C0 19.7656 19.7656 0 44 0C68.2344 0 88 19.7656 88 44C88 68.2344 68.2344 88 44 88ZM44 2.75C21.1406 2.75 2.75 21.1406 2.75 44C2.75 66.8594 21.1406 85.25 44 85.25C66.8594 85.25 85.25 66.8594 85.25 44C85.25 21.1406 66.8594 2.75 44 2.75ZM63.7656 28.0156L62.9062 29.2188L39.7031 61.3594L38.6719 62.5625L24.2344 48.125L26.125 46.2344L38.3281 58.4375L60.6719 27.5L61.5312 26.4688L63.7656 28.0156Z\" fill=\"#002660\"/>\n");
      html.append("        </svg>\n");
      html.append("      </div>\n");
    } else {
      html.append("      <div class='oauth-icon'>\n");
      html.append(
          "        <svg width=\"88\" height=\"88\" viewBox=\"0 0 88 88\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n");
      html.append(
          "          <path d=\"M44 88C19.7656 88 0 68.2344 0 44C0 19.7656 19.7656 0 44 0C68.2344 0 88 19.7656 88 44C88 68.2344 68.2344 88 44 88ZM44 2.75C21.1406 2.75 2.75 21.1406 2.75 44C2.75 66.8594 21.1406 85.25 44 85.25C66.8594 85.25 85.25 66.8594 85.25 44C85.25 21.1406 66.8594 2.75 44 2.75ZM46.0625 65.3125H41.9375V61.1875H46.0625V65.3125ZM45.375 55H42.625L41.25 22H46.75L45.375 55Z\" fill=\"#002660\"/>\n");
      html.append("        </svg>\n");
      html.append("      </div>\n");
    }
    html.append("      <p class='oauth-title'>" + title + "</p>\n");
    html.append("      <p class='oauth-subtitle'>" + subtitle + "</p>\n");
    html.append("    </div>\n");
    html.append("  </div>\n");
    if (useCovalentUI) {
      html.append("  <div class='oauth-footer'>&copy; " + year + " Vendor Corp. All rights reserved.</div>\n");
    }
    html.append("</body>\n");
    html.append("</html>\n");

    return html.toString();
  }

  /**
   * Rejects Unix when XDG_CURRENT_DESKTOP is unset or empty, since the browser launch needs a
   * desktop there; every other platform passes.
   */
  private static void checkHeadlessSupport() throws ConnectorException {
    String platform = StringUtils.getPlatform();
    if ("Unix".equals(platform) && StringUtils.isNullOrEmpty(System.getenv("XDG_CURRENT_DESKTOP")))
      throw ExceptionBuilder.create(ErrorMessageBuilder.builder("Unable to launch a browser to "
          + "complete the OAuth process. Please see documentation for using Headless OAuth.").setCode(196612).build());
  }
}
