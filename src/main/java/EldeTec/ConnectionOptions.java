package EldeTec;

import java.util.Hashtable;

/**
 * Picks the SSL and proxy options out of the connection properties.
 */
public class ConnectionOptions {
  public static Hashtable<String, String> getSslOptions(ConnectionProperties props) {
    return props.getAll("SSL");
  }

  public static Hashtable<String, String> getProxyOptions(ConnectionProperties props) {
    return props.getAll("Proxy");
  }
}
