/*
 * Drives the operation caller through OperationRunner as the host does, copying every pushed
 * output header set into a list. It checks the authorization URL's parameters, the RuName
 * requirement, and the access-token and refresh operations. It also checks a wrong client secret,
 * and bearer auth with error paths on a RestClient. The list called pushed grows across run calls
 * within one test, so a larger index picks a later push.
 */
package EldeTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class EbayOAuthTest extends ProviderTest {
  /**
   * The authorization and token URLs point at the test provider; some tests replace or change
   * props before calling run.
   */
  ConnectionProperties props = new ConnectionProperties("OAuthClientId=client1;OAuthClientSecret=secret1;RuName=My_RuName;"
      + "OAuthAuthorizationUrl=" + provider.getUrl() + "/authorize;OAuthAccessTokenUrl=" + provider.getUrl() + "/token");
  List<Map<String, String>> pushed = new ArrayList<>();

  /** Runs the connector's operation caller as the host does, with the URLs pointed at the provider. */
  List<Map<String, String>> run(String query) throws ConnectorException {
    ExecutionContext context = new ExecutionContext();
    context.pathStack.push("/");
    // Each push becomes one map holding every header, matched through the "*" pattern.
    context.setNextProcessor((c, head) -> {
      Map<String, String> item = new HashMap<>();
      for (Item i : head.getAll("*", true))
        item.put(i.getName(), i.getValue());
      pushed.add(item);
    });
    // The runner key's name before '?' matches this registration; OperationNames.parse turns the
    // query after it into input headers such as OperationName.
    context.setOperation("ebayanalyticsadoProviderOperationCaller", new EbayAnalyticsOperationCaller(props));
    new OperationRunner("ebayanalyticsadoProviderOperationCaller?" + query).run(context, false);
    return pushed;
  }

  String url(String query) throws Exception {
    // Takes the URL header of the latest push, which is the one this call added.
    String url = run("OperationName=GetOAuthAuthorizationURL" + query).get(pushed.size() - 1).get("URL");
    assertTrue(url.startsWith(provider.getUrl() + "/authorize?"), url);
    return url;
  }

  Map<String, String> authorizationUrl(String query) throws Exception {
    String url = url(query);
    return StringUtils.parseQuery(url.substring(url.indexOf('?') + 1));
  }

  @Test
  void authorizationUrlSendsRuNameScopeAndState() throws Exception {
    Map<String, String> q = authorizationUrl("&CallbackUrl=https%3A%2F%2Fapp.example%2Fcb&State=s1");
    // redirect_uri carries the RuName, not the CallbackUrl input.
    assertEquals("My_RuName", q.get("redirect_uri"));
    assertEquals(EbayAnalyticsApi.getAnalyticsScope(), q.get("scope"));
    assertEquals("s1", q.get("state"));
    assertEquals("client1", q.get("client_id"));
    // With a localhost callback, state is the callback URL even though State=s1 is given. With no
    // inputs at all, state falls back to a localhost default.
    assertEquals("http://localhost:8080/x", authorizationUrl("&CallbackUrl=http%3A%2F%2Flocalhost%3A8080%2Fx&State=s1").get("state"));
    assertEquals("http://localhost:33333", authorizationUrl("").get("state"));
  }

  @Test
  void authorizationUrlNeedsRuName() {
    // Without RuName the URL operation fails with this message. GetOAuthTokens fails with code
    // INPUT and a message naming the operation.
    props = new ConnectionProperties("OAuthClientId=client1;OAuthClientSecret=secret1");
    ConnectorException e = assertThrows(ConnectorException.class, () -> run("OperationName=GetOAuthAuthorizationURL"));
    assertEquals("Parameter RuName is missing from the connection string.", e.getMessage());
    e = assertThrows(ConnectorException.class, () -> run("OperationName=GetOAuthTokens"));
    assertEquals("INPUT", e.getCode());
    assertTrue(e.getMessage().contains("GetOAuthTokens"), e.getMessage());
  }

  @Test
  void accessTokenThenRefreshArePushed() throws Exception {
    // The provider's redirect for the built URL yields the code, which becomes the Verifier input.
    String code = OAuthFlowTest.redirectQuery(url("")).get("code");
    // Index 1 is this call's push, since url("") pushed index 0.
    Map<String, String> tokens = run("OperationName=GetOAuthAccessToken&Verifier=" + code).get(1);
    assertNotNull(tokens.get("OAuthAccessToken"));
    assertNotNull(tokens.get("OAuthRefreshToken"));
    assertEquals(provider.getUrl() + "/token", tokens.get("OAuthAccessTokenUrl"));
    assertEquals("7200", tokens.get("ExpiresIn"));
    // The URL header set by the first call no longer appears in this later push.
    assertFalse(tokens.containsKey("URL"), "cleared before the push");

    // Index 2 is the refresh push; the refresh token sent as input is echoed back unchanged.
    Map<String, String> refreshed = run("OperationName=RefreshOAuthAccessToken&OAuthRefreshToken="
        + tokens.get("OAuthRefreshToken")).get(2);
    assertNotEquals(tokens.get("OAuthAccessToken"), refreshed.get("OAuthAccessToken"));
    assertEquals(tokens.get("OAuthRefreshToken"), refreshed.get("OAuthRefreshToken"), "the input one comes back");

    // Here the refresh token comes from the connection properties rather than the input, and its
    // push is index 3.
    props.setProperty("OAuthRefreshToken", tokens.get("OAuthRefreshToken"));
    assertNotNull(run("OperationName=RefreshOAuthAccessToken").get(3).get("OAuthAccessToken"));
  }

  @Test
  void wrongSecretInTheBasicHeaderIsRefused() {
    // A wrong secret makes the token exchange fail with the provider's invalid_client error.
    props.setProperty("OAuthClientSecret", "wrong");
    ConnectorException e = assertThrows(ConnectorException.class,
        () -> run("OperationName=GetOAuthAccessToken&Verifier=abc"));
    assertTrue(e.getMessage().contains("invalid_client"), e.getMessage());
  }

  @Test
  void bearerAuthOnRestClient() throws Exception {
    OAuthSettings s = OAuthFlowTest.settings2();
    s.setGrantType("client_credentials");
    // A client-credentials token needs no browser step, which gives a valid bearer token for the
    // resource.
    OAuthFlow.requestAccessToken(s, null, true);
    RestClient client = RestClients.create(props);
    client.setErrorPaths(EbayAnalyticsApi.getErrorMessagePaths());
    EbayAnalyticsApi.applyBearerAuth(s.getToken(), client);
    assertEquals(200, client.send("GET", provider.getUrl() + "/resource", new Hashtable<>(), null, 10).statusCode());

    // For a token the provider never issued, RestClient.send reads the JSON error through the
    // error paths. The message and code then come from the response body.
    EbayAnalyticsApi.applyBearerAuth("not-issued", client);
    ConnectorException e = assertThrows(ConnectorException.class,
        () -> client.send("GET", provider.getUrl() + "/resource", new Hashtable<>(), null, 10));
    assertEquals("Invalid access token.", e.getMessage());
    assertEquals("1001", e.getCode());
    // An empty token is refused with the missing-credentials message.
    e = assertThrows(ConnectorException.class, () -> EbayAnalyticsApi.applyBearerAuth("", client));
    assertTrue(e.getMessage().startsWith("You must provide the OAuth credentials to connect."));
  }
}
