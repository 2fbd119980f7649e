package EldeTec;

/**
 * Records an OAuth callback into an HTTP test file: "CALLBACK", host:port, the encoded verifier
 * and the authorization URL, tab-separated.
 */
public class HttpTestRecorder {
  public static void recordCallback(HttpTestFileWriter writer, String url, String verifier, String host, int port)
      throws ConnectorException {
    writer.write("CALLBACK\t" + host + ":" + port + "\t" + StringUtils.urlEncode(StringUtils.coalesce(verifier, ""))
        + "\t" + url);
  }
}
