package EldeTec;

import java.security.cert.X509Certificate;

/**
 * Where the OAuth callback listener of a connection listens: host, port, protocol (0 http, 1
 * https) and, for https, its certificate.
 */
public class CallbackServer {
  private String host;
  private int port;
  private int protocol;
  private X509Certificate certificate;

  public CallbackServer(String host, int port, int protocol, X509Certificate certificate) {
    this.host = host;
    this.port = port;
    this.protocol = protocol;
    this.certificate = certificate;
  }
}
