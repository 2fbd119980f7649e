/*
 * Tests OAuthFlow's OAuth 1.0 and 2.0 steps against the provider from ProviderTest. It covers
 * building authorization URLs, exchanging codes and verifiers for tokens, refresh, and the
 * password and client-credentials grants. It also covers token-post credential options, provider
 * error reporting, and the localhost check on a callback state. redirectQuery plays the browser by
 * fetching an authorization URL and reading its Location query, where the provider puts its code
 * or verifier. When a ConnectionProperties is passed, the tests read back what the flow stored
 * there, such as token, token_secret, param:* values and Status.
 */
package EldeTec;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import org.junit.jupiter.api.Test;

class OAuthFlowTest extends ProviderTest {
  /** Follows the provider's redirect no further and returns its query, as a browser would see it. */
  static Map<String, String> redirectQuery(String url) throws Exception {
    // HttpClient.newHttpClient follows no redirects by default, so the 3xx response comes back and
    // its Location can be read; orElseThrow fails the test if none is sent.
    HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
        HttpResponse.BodyHandlers.ofString());
    String location = r.headers().firstValue("Location").orElseThrow();
    return StringUtils.parseQuery(location.substring(location.indexOf('?') + 1));
  }

  static OAuthSettings settings2() {
    OAuthSettings s = new OAuthSettings();
    s.setVersion("2.0");
    s.setClientId("client1");
    s.setClientSecret("secret1");
    s.setGrantType("authorization_code");
    s.setAuthorizationUrl(provider.getUrl() + "/authorize");
    s.setTokenUrl(provider.getUrl() + "/token");
    // Nothing listens on port 1. Since redirectQuery never follows the redirect, this URL only
    // matters as the redirect_uri text.
    s.setCallbackUrl("http://127.0.0.1:1/cb");
    return s;
  }

  static OAuthSettings settings1() {
    OAuthSettings s = new OAuthSettings();
    s.setVersion("1.0");
    s.setClientId("client1");
    s.setClientSecret("secret1");
    // OAuth 1.0 settings add a request-token URL, which the 2.0 settings lack.
    s.setRequestTokenUrl(provider.getUrl() + "/oauth1/request_token");
    s.setAuthorizationUrl(provider.getUrl() + "/oauth1/authorize");
    s.setTokenUrl(provider.getUrl() + "/oauth1/access_token");
    s.setCallbackUrl("http://127.0.0.1:1/cb");
    return s;
  }

  @Test
  void authorizationUrl20CarriesClientCallbackStateScopeAndPkce() throws Exception {
    OAuthSettings s = settings2();
    s.setScope("read");
    s.setPkceEnabled(true);
    // A state custom param passes into the URL unchanged.
    s.getCustomParams().put("state", "xyz");
    ConnectionProperties props = new ConnectionProperties("");
    // With false and a props object, the flow stores its result in the props, so the built URL
    // shows up in the connection string.
    String url = OAuthFlow.buildAuthorizationUrl(s, props, false);
    Map<String, String> q = StringUtils.parseQuery(url.substring(url.indexOf('?') + 1));
    assertTrue(url.startsWith(provider.getUrl() + "/authorize?"));
    assertEquals("client1", q.get("client_id"));
    assertEquals("http://127.0.0.1:1/cb", q.get("redirect_uri"));
    assertEquals("xyz", q.get("state"));
    assertEquals("read", q.get("scope"));
    assertEquals("S256", q.get("code_challenge_method"));
    // The expected challenge is recomputed from the code verifier the flow stored in s, so it
    // matches only if that verifier was kept.
    assertEquals(PkceUtils.createCodeChallenge(s), q.get("code_challenge"));
    assertTrue(props.getConnectionString().contains("url="), "committed");
    // The code the provider issues for that URL, with the verifier, gives a token.
    s.setVerifier(redirectQuery(url).get("code"));
    OAuthFlow.requestAccessToken(s, null, true);
    assertNotNull(s.getToken());
  }

  @Test
  void pkceVerifierThatDoesNotMatchIsRefused() throws Exception {
    OAuthSettings s = settings2();
    s.setPkceEnabled(true);
    s.setVerifier(redirectQuery(OAuthFlow.buildAuthorizationUrl(s, new ConnectionProperties(""), true)).get("code"));
    // Swapping in a fresh verifier after the URL is built makes it disagree with the sent
    // challenge, so the provider answers invalid_grant.
    s.setCodeVerifier(PkceUtils.generateCodeVerifier(false));
    ConnectorException e = assertThrows(ConnectorException.class, () -> OAuthFlow.requestAccessToken(s, null, true));
    assertTrue(e.getMessage().contains("invalid_grant"), e.getMessage());
  }

  @Test
  void customParamReplacesStandardOne() throws Exception {
    OAuthSettings s = settings2();
    // A custom param with a standard name replaces the value the flow would send.
    s.getCustomParams().put("redirect_uri", "MyRuName");
    String url = OAuthFlow.buildAuthorizationUrl(s, new ConnectionProperties(""), true);
    assertEquals("MyRuName", StringUtils.parseQuery(url.substring(url.indexOf('?') + 1)).get("redirect_uri"));
  }

  @Test
  void oauth10RequestTokenThenAccessToken() throws Exception {
    OAuthSettings s = settings1();
    ConnectionProperties props = new ConnectionProperties("");
    String url = OAuthFlow.buildAuthorizationUrl(s, props, false);
    // Building a 1.0 URL first fetches a request token, which the URL carries. The props then hold
    // that token, its secret, and the provider's param:oauth_callback_confirmed.
    assertTrue(url.startsWith(provider.getUrl() + "/oauth1/authorize?oauth_token="));
    assertEquals("true", props.getProperty("param:oauth_callback_confirmed"));
    Map<String, String> callback = redirectQuery(url);
    assertEquals(props.getProperty("token"), callback.get("oauth_token"));

    OAuthSettings a = settings1();
    // A fresh settings object receives the request token, its secret and the verifier, as a later
    // separate call would.
    a.setRequestToken(props.getProperty("token"));
    a.setRequestTokenSecret(props.getProperty("token_secret"));
    a.setVerifier(callback.get("oauth_verifier"));
    ConnectionProperties out = new ConnectionProperties("");
    OAuthFlow.requestAccessToken(a, out, false);
    assertNotNull(out.getProperty("token_secret"));
    // The access token stored in out differs from the request token stored in props.
    assertNotEquals(props.getProperty("token"), out.getProperty("token"));
    assertTrue(out.getConnectionString().contains("token="), "committed");

    // The browser grant with the verifier in hand and no version or grant type set is OAuth 1.0.
    OAuthSettings b = settings1();
    ConnectionProperties bProps = new ConnectionProperties("");
    Map<String, String> bCallback = redirectQuery(OAuthFlow.buildAuthorizationUrl(b, bProps, false));
    b.setVersion(null);
    b.setRequestToken(bProps.getProperty("token"));
    b.setRequestTokenSecret(bProps.getProperty("token_secret"));
    b.setVerifier(bCallback.get("oauth_verifier"));
    OAuthFlow.runGrantFlow(b, new ConnectionProperties(""), true, 1);
    assertNotEquals(bProps.getProperty("token"), b.getToken());
  }

  @Test
  void oauth10PlaintextSignatureAndWrongSecret() throws Exception {
    OAuthSettings s = settings1();
    s.setSignatureMethod("PLAINTEXT");
    // PLAINTEXT signing still gets a request token, and null props are accepted when the third
    // argument is true.
    assertTrue(OAuthFlow.buildAuthorizationUrl(s, null, true).contains("oauth_token="));
    OAuthSettings bad = settings1();
    bad.setClientSecret("wrong");
    ConnectionProperties props = new ConnectionProperties("");
    // A wrong secret fails at the request-token step, and Status ERROR is recorded in props.
    assertThrows(ConnectorException.class, () -> OAuthFlow.buildAuthorizationUrl(bad, props, false));
    assertEquals("ERROR", props.getProperty("Status"));
  }

  @Test
  void authorizationCodeGrantThenRefresh() throws Exception {
    OAuthSettings s = settings2();
    s.setVerifier(redirectQuery(OAuthFlow.buildAuthorizationUrl(s, null, true)).get("code"));
    // Grant index 0 with a verifier exchanges the code, and the provider's expires_in lands in the
    // custom params.
    OAuthFlow.runGrantFlow(s, new ConnectionProperties(""), true, 0);
    String first = s.getToken();
    assertNotNull(s.getRefreshToken());
    assertNotNull(s.getCustomParams().get("expires_in"));
    // With no grant type and no callback URL set, grant type 0 is still the authorization code grant.
    OAuthSettings n = settings2();
    n.setVerifier(redirectQuery(OAuthFlow.buildAuthorizationUrl(n, null, true)).get("code"));
    n.setGrantType(null);
    n.setCallbackUrl(null);
    OAuthFlow.runGrantFlow(n, new ConnectionProperties(""), true, 0);
    assertNotNull(n.getToken());

    OAuthSettings r = settings2();
    // The refresh grant trades the first refresh token for a new token; expires_in is stored as
    // param:expires_in.
    r.setGrantType("refresh");
    r.setRefreshToken(s.getRefreshToken());
    ConnectionProperties props = new ConnectionProperties("");
    OAuthFlow.requestAccessToken(r, props, false);
    assertNotNull(props.getProperty("token"));
    assertNotEquals(first, props.getProperty("token"));
    assertEquals("7200", props.getProperty("param:expires_in"));
  }

  @Test
  void passwordGrantNeedsUserAndPassword() throws Exception {
    OAuthSettings s = settings2();
    s.setGrantType("password");
    // Grant index 3 without User and Password fails before any request; after they are set, it
    // returns a token and a refresh token.
    ConnectorException e = assertThrows(ConnectorException.class,
        () -> OAuthFlow.runGrantFlow(s, new ConnectionProperties(""), true, 3));
    assertEquals("The User and Password are required for the Password grant type.", e.getMessage());
    s.setUser("alice");
    s.setPassword("pw1");
    s.setTokenPostOptions("useBasicAuthToGetToken");
    OAuthFlow.runGrantFlow(s, new ConnectionProperties(""), true, 3);
    assertNotNull(s.getToken());
    assertNotNull(s.getRefreshToken());
  }

  @Test
  void directGrantAsksTheTokenUrl() throws Exception {
    OAuthSettings s = settings2();
    s.setGrantType("client_credentials");
    s.setAuthorizationUrl(null);
    // Grant index 4 with client_credentials needs only the token URL; with the token URL also
    // removed, the flow refuses with the asserted message.
    OAuthFlow.runGrantFlow(s, new ConnectionProperties(""), true, 4);
    assertNotNull(s.getToken());
    s.setTokenUrl(null);
    ConnectorException e = assertThrows(ConnectorException.class,
        () -> OAuthFlow.runGrantFlow(s, new ConnectionProperties(""), true, 4));
    assertEquals("No authorization URL specified.", e.getMessage());
  }

  @Test
  void credentialsGoAsTokenPostOptionsSay() throws Exception {
    for (String option : new String[] { null, "useBasicAuthToGetToken", "notIncludeCredentials" }) {
      OAuthSettings s = settings2();
      s.setTokenPostOptions(option);
      s.setVerifier(redirectQuery(OAuthFlow.buildAuthorizationUrl(s, null, true)).get("code"));
      // Options starting with "use" send the client credentials and succeed. notIncludeCredentials
      // sends none, so the provider answers invalid_client.
      if (option == null || option.startsWith("use")) {
        OAuthFlow.requestAccessToken(s, null, true);
        assertNotNull(s.getToken(), String.valueOf(option));
      } else {
        ConnectorException e = assertThrows(ConnectorException.class, () -> OAuthFlow.requestAccessToken(s, null, true));
        assertTrue(e.getMessage().contains("invalid_client"), e.getMessage());
      }
    }
  }

  @Test
  void refusedCodeCarriesProviderErrorAndKeepsParams() throws Exception {
    OAuthSettings s = settings2();
    s.setVerifier("not-issued");
    ConnectionProperties props = new ConnectionProperties("");
    // A code the provider never issued fails. The provider's error and description are joined into
    // the message, param:error and Status ERROR are stored in props, and the exception code is the
    // one asserted.
    ConnectorException e = assertThrows(ConnectorException.class, () -> OAuthFlow.requestAccessToken(s, props, false));
    assertEquals("Failed to retrieve OAuth token information. invalid_grant: The code is not valid.", e.getMessage());
    assertEquals("196612", e.getCode());
    assertEquals("invalid_grant", props.getProperty("param:error"));
    assertEquals("ERROR", props.getProperty("Status"));
  }

  @Test
  void throwOAuthErrorJoinsErrorDescriptionAndUri() {
    ConnectorException e = assertThrows(ConnectorException.class,
        () -> OAuthFlow.throwOAuthError(null, null, "access_denied", "No.", "http://help"));
    assertEquals("Failed to retrieve OAuth token information. access_denied: No. (more details at http://help)", e.getMessage());
    e = assertThrows(ConnectorException.class, () -> OAuthFlow.throwOAuthError(null, null, null, "Only text.", null));
    assertEquals("Failed to retrieve OAuth token information. Only text.", e.getMessage());
    e = assertThrows(ConnectorException.class, () -> OAuthFlow.throwOAuthError(new Exception("boom"), null, null, null, null));
    assertEquals("Failed to retrieve OAuth token information. boom", e.getMessage());
  }

  @Test
  void checkCallbackStateAcceptsOnlyLocalhost() throws Exception {
    OAuthSettings s = new OAuthSettings();
    s.getCustomParams().put("state", "http://localhost:33333");
    // Without stateSentAsParam, a localhost state becomes the query of a fixed callback URL,
    // encoded, and is removed from the custom params.
    OAuthFlow.checkCallbackState(s);
    assertEquals("https://oauth.vendor.example/oauth/?state=http%3A%2F%2Flocalhost%3A33333", s.getCallbackUrl());
    assertFalse(s.getCustomParams().containsKey("state"));

    s.setStateSentAsParam(true);
    s.getCustomParams().put("state", "http://127.0.0.1:5/");
    // With stateSentAsParam, a loopback state stays in the custom params in URL-encoded form.
    OAuthFlow.checkCallbackState(s);
    assertEquals("http%3A%2F%2F127.0.0.1%3A5%2F", s.getCustomParams().get("state"));

    s.getCustomParams().put("state", "http://evil.example/");
    // A non-local host is refused, and so is a missing state.
    assertThrows(ConnectorException.class, () -> OAuthFlow.checkCallbackState(s));
    s.getCustomParams().remove("state");
    assertThrows(ConnectorException.class, () -> OAuthFlow.checkCallbackState(s));
  }
}
