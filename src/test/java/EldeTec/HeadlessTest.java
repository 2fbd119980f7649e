/*
 * Checks that on a Unix system without XDG_CURRENT_DESKTOP, the authorization-code browser grant
 * fails with the browser-launch error. The first assertion stops the test from passing by accident
 * where that variable is set.
 */
package EldeTec;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Runs in its own surefire execution, without XDG_CURRENT_DESKTOP. */
class HeadlessTest {
  @Test
  void browserGrantOnUnixWithoutDesktopIsRefused() {
    assertNull(System.getenv("XDG_CURRENT_DESKTOP"));
    OAuthSettings s = new OAuthSettings();
    s.setVersion("2.0");
    s.setGrantType("authorization_code");
    ConnectorException e = assertThrows(ConnectorException.class,
        () -> OAuthFlow.runGrantFlow(s, new ConnectionProperties(""), true, 1));
    assertTrue(e.getMessage().startsWith("Unable to launch a browser to complete the OAuth process."), e.getMessage());
  }
}
