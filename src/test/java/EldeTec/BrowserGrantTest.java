/*
 * Runs OAuthFlow.runGrantFlow end to end, using a shell script as the browser command against the
 * provider shared from ProviderTest. It checks that a token arrives through a loopback HTTP
 * callback and through an HTTPS callback on a chosen port. It also checks that a provider refusal
 * and a timeout surface as ConnectorException messages, that a recorded callback replays, and that
 * sensitive values are masked.
 */
package EldeTec;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrowserGrantTest extends ProviderTest {
  static OAuthSettings settings(String callbackUrl) {
    OAuthSettings s = new OAuthSettings();
    s.setVersion("2.0");
    s.setClientId("client1");
    s.setClientSecret("secret1");
    s.setGrantType("authorization_code");
    s.setPkceEnabled(true);
    s.setAuthorizationUrl(provider.getUrl() + "/authorize");
    s.setTokenUrl(provider.getUrl() + "/token");
    s.setCallbackUrl(callbackUrl);
    // The script runs through sh by its absolute path, so the test does not depend on the working
    // directory.
    s.setBrowserCommand("sh " + new File("stubs/browser.sh").getAbsolutePath());
    s.setTimeout(20);
    return s;
  }

  static ConnectionProperties props(String connectionString) {
    ConnectionProperties props = new ConnectionProperties(connectionString);
    props.setObject("Connection", new HttpConnection());
    return props;
  }

  @Test
  void browserGrantOverHttp() throws Exception {
    OAuthSettings s = settings(null);
    OAuthFlow.runGrantFlow(s, props(""), true, 1);
    assertNotNull(s.getToken());
    // With no callback URL given, the flow chose one on the loopback address and stored it in the
    // settings.
    assertTrue(s.getCallbackUrl().startsWith("http://127.0.0.1:"));

    // OAuth 1.0 started without a verifier: the access-token step sends the request token it fetched.
    OAuthSettings o = OAuthFlowTest.settings1();
    o.setCallbackUrl(null);
    o.setBrowserCommand(s.getBrowserCommand());
    String[] requestToken = new String[1];
    // The hook keeps the token held when it is called; the assertNotEquals below shows that value
    // is not the final token.
    o.setProviderHook((settings, stage) -> requestToken[0] = settings.getToken());
    OAuthFlow.runGrantFlow(o, props(""), true, 1);
    assertNotNull(requestToken[0]);
    assertNotEquals(requestToken[0], o.getToken());
  }

  @Test
  void browserGrantOverHttpsWithSelfSignedCertificate() throws Exception {
    int port;
    // Binding port 0 gets a free port from the system; the socket is closed so the flow can listen
    // on that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    OAuthSettings s = settings("https://localhost:" + port + "/");
    OAuthFlow.runGrantFlow(s, props(""), true, 1);
    assertNotNull(s.getToken());
  }

  @Test
  void providerRefusalEndsInItsError() {
    // The provider refuses while this flag is false; the finally block restores it so later tests
    // see an approving provider.
    provider.approve = false;
    try {
      ConnectorException e = assertThrows(ConnectorException.class,
          () -> OAuthFlow.runGrantFlow(settings(null), props(""), true, 1));
      assertEquals("Failed to retrieve OAuth token information. access_denied: The person denied the request.", e.getMessage());
    } finally {
      provider.approve = true;
    }
  }

  @Test
  void noCallbackWithinTimeout() {
    OAuthSettings s = settings(null);
    // The command true exits without opening the URL, so no callback ever comes and the one-second
    // timeout ends the wait.
    s.setBrowserCommand("true");
    s.setTimeout(1);
    ConnectorException e = assertThrows(ConnectorException.class, () -> OAuthFlow.runGrantFlow(s, props(""), true, 1));
    assertEquals("Timeout. Please try again.", e.getMessage());
  }

  @Test
  void recordedCallbackReplaysWithoutListenerOrBrowser(@TempDir File dir) throws Exception {
    String file = new File(dir, "oauth.txt").getAbsolutePath();
    OAuthSettings recording = settings(null);
    ConnectionProperties props = props("__genhttptestfile=" + file);
    // The __genhttptestfile property makes the flow record the callback; the file starts with a
    // CALLBACK line naming the loopback address.
    assertTrue(OAuthFlow.runLocalCallbackFlow(recording, props));
    assertTrue(Files.readString(new File(file).toPath()).startsWith("CALLBACK\t127.0.0.1:"));

    OAuthSettings replay = settings(null);
    // The browser command false and a zero timeout mean the replay can succeed only by reading the
    // recorded file.
    replay.setBrowserCommand("false");
    replay.setTimeout(0);
    assertTrue(OAuthFlow.runLocalCallbackFlow(replay, props("__httptestfile=" + file)));
    // Equal verifiers show the replay took the recorded callback's values.
    assertEquals(recording.getVerifier(), replay.getVerifier());
  }

  @Test
  void sensitiveValuesAreMaskedInKeyValueText() throws Exception {
    SensitiveDataMasker masker = new SensitiveDataMasker();
    masker.setSensitiveSettings(new HttpSession(null, null, null).getSensitiveSettings());
    // The mask is case-insensitive and stops at '&' or ';'. So client_secret and PASSWORD are
    // hidden, while client_id and a keep their values.
    assertEquals("http://x/?client_id=c&client_secret=****&PASSWORD=****;a=1",
        masker.mask("http://x/?client_id=c&client_secret=s3&PASSWORD=pw;a=1", "key_value"));
  }
}
