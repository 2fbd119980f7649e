/*
 * Runs a small HTTP or HTTPS server on this machine that the browser's OAuth redirect reaches, and
 * stores what arrives in the shared OAuth settings. For https, useSelfSignedCertificate must run
 * before listen so the key store holds a key. After listen starts, the server's handler thread
 * answers the redirect, while the caller loops on isWaiting and processEvents. It then reads
 * isAuthorized and calls stop. The waiting and authorized flags and the settings are the state the
 * two threads share.
 */
package EldeTec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Listens on this machine for the browser's OAuth callback. A code (or oauth_verifier) becomes the
 * settings' verifier and gets the success page; an error goes into the settings' error fields and
 * gets the failure page.
 */
public class LocalCallbackListener {
  /**
   * Locks the key entry in the in-memory store; listen must unlock it with the same password.
   */
  private static final char[] KEY_PASSWORD = "callback".toCharArray();
  private OAuthSettings settings;
  private String host = "127.0.0.1";
  private int port;
  private int protocol;
  private KeyStore keyStore;
  private X509Certificate certificate;
  private HttpServer server;
  private String successPage = "";
  private String failurePage = "";
  /**
   * Set on the server's handler thread and read on the caller's thread, so both flags are
   * volatile.
   */
  private volatile boolean waiting = true;
  private volatile boolean authorized;

  public LocalCallbackListener(OAuthSettings settings) {
    this.settings = settings;
  }

  public void setSuccessPage(String html) {
    successPage = html;
  }

  public void setFailurePage(String html) {
    failurePage = html;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  /**
   * 0 (the default) takes a free port when listening starts.
   */
  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  /**
   * 0 for http, 1 for https.
   */
  public int getProtocol() {
    return protocol;
  }

  public void setProtocol(int protocol) {
    this.protocol = protocol;
  }

  /**
   * The https certificate, or null.
   */
  public X509Certificate getCertificate() {
    return certificate;
  }

  /**
   * Makes a new RSA key and a certificate for it, signed by itself, for https.
   */
  public void useSelfSignedCertificate() throws ConnectorException {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      KeyPair pair = generator.generateKeyPair();
      X500Name name = new X500Name("CN=" + host);
      // The certificate is valid from now for 86400 seconds, one day, and its serial number is the
      // current time in milliseconds.
      Date from = new Date();
      certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
          BigInteger.valueOf(from.getTime()), from, StringUtils.addSeconds(from, 86400), name, pair.getPublic())
          .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
      keyStore = KeyStore.getInstance("PKCS12");
      // Loading with nulls creates an empty store, which must exist before setKeyEntry can add to
      // it.
      keyStore.load(null, null);
      keyStore.setKeyEntry("callback", pair.getPrivate(), KEY_PASSWORD, new Certificate[] { certificate });
    } catch (Exception e) {
      throw new ConnectorException("CALLBACK", "Could not make a certificate: " + StringUtils.getErrorMessage(e), e);
    }
  }

  public boolean isListening() {
    return server != null;
  }

  public void listen() throws ConnectorException {
    try {
      InetSocketAddress address = new InetSocketAddress(host, port);
      // Needs keyStore from useSelfSignedCertificate; the key manager unlocks the entry with
      // KEY_PASSWORD and serves that certificate over TLS.
      if (protocol == 1) {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(address, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        server = https;
      } else {
        server = HttpServer.create(address, 0);
      }
      server.createContext("/", this::handle);
      server.start();
      // Reads back the bound port, so a requested port of 0 becomes the port the system picked,
      // and getPort reports it for the redirect URL.
      port = server.getAddress().getPort();
    } catch (Exception e) {
      throw new ConnectorException("CALLBACK", "Could not listen on " + host + ":" + port + ": "
          + StringUtils.getErrorMessage(e), e);
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    Map<String, String> query = StringUtils.parseQuery(exchange.getRequestURI().getRawQuery());
    // When a request carries both, code wins over oauth_verifier.
    String verifier = query.containsKey("code") ? query.get("code") : query.get("oauth_verifier");
    String page = successPage;
    if (verifier != null) {
      settings.setVerifier(verifier);
      authorized = true;
    } else if (query.containsKey("error")) {
      settings.setError(query.get("error"));
      settings.setErrorDescription(query.get("error_description"));
      settings.setErrorUri(query.get("error_uri"));
      page = failurePage;
    } else {
      // Not the callback (a favicon, say): keep waiting.
      exchange.sendResponseHeaders(404, -1);
      // Returns without touching waiting, so a stray request never ends the wait.
      exchange.close();
      return;
    }
    byte[] body = page.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
    // Signals only after the page has been written, so the browser gets its answer before the
    // woken caller goes on and may stop the server.
    synchronized (this) {
      waiting = false;
      notifyAll();
    }
  }

  /**
   * True until the callback came.
   */
  public boolean isWaiting() {
    return waiting;
  }

  /**
   * Waits up to a tenth of a second for the callback.
   */
  public synchronized void processEvents() {
    try {
      // Checking waiting inside the lock keeps a notify sent before this call from being missed;
      // wait returns on notifyAll or after 100 ms, whichever comes first.
      if (waiting)
        wait(100);
    } catch (InterruptedException e) {
      // Restores the interrupt flag, so the caller's loop can still see the interruption.
      Thread.currentThread().interrupt();
    }
  }

  public boolean isAuthorized() {
    return authorized;
  }

  public void stop() {
    if (server != null)
      server.stop(0);
    // Clearing the field makes isListening false, and a second stop does nothing; stop(0) closes
    // without waiting for open exchanges.
    server = null;
  }
}
