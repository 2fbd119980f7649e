package EldeTec;

import java.util.Hashtable;

/**
 * OAuth settings under the names a REST connector uses: the access token URL is the token URL,
 * the access token the token, the parameters the custom parameters, the HTTP client the session
 * and the headers the custom headers. Adds parameters sent only on the authorization URL.
 */
public class OAuthClient extends OAuthSettings {
  private Hashtable<String, String> authorizationParameters;
  private boolean useProxy;

  public void setAccessTokenUrl(String url) {
    setTokenUrl(url);
  }

  public String getAccessTokenUrl() {
    return getTokenUrl();
  }

  public String getAccessToken() {
    return getToken();
  }

  public Hashtable<String, String> getParameters() {
    return getCustomParams();
  }

  public void setHttpClient(RestClient client) {
    setHttpSession(client);
  }

  public void setHeaders(Hashtable<String, String> headers) {
    customHeaders = headers;
  }

  public Hashtable<String, String> getAuthorizationParameters() {
    return authorizationParameters;
  }

  public void setAuthorizationParameters(Hashtable<String, String> parameters) {
    authorizationParameters = parameters;
  }

  /**
   * Marks that the callback goes through the OAuth relay.
   */
  public void setUseProxy(boolean useProxy) {
    this.useProxy = useProxy;
  }
}
