package EldeTec;

import java.security.cert.X509Certificate;
import java.util.Hashtable;

/**
 * The host's HTTP connection as the OAuth flow sees it: its properties (names ignore case) and
 * the callback server it has running.
 */
public class HttpConnection {
  private Hashtable<String, Object> properties = new Hashtable<>();
  private CallbackServer callbackServer;

  public void startCallbackServer(String host, int port, int protocol, X509Certificate certificate) {
    callbackServer = new CallbackServer(host, port, protocol, certificate);
  }

  /**
   * Null when the callback server has stopped.
   */
  public void setCallbackServer(CallbackServer callbackServer) {
    this.callbackServer = callbackServer;
  }

  public String getProperty(String name) {
    Object value = properties.get(name.toLowerCase());
    return value == null ? null : value.toString();
  }

  public void setProperty(String name, Object value) {
    properties.put(name.toLowerCase(), value);
  }
}
