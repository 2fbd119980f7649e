package EldeTec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Starts the OAuth provider stand-in for client1/secret1 and user alice/pw1 around a test class. */
abstract class ProviderTest {
  static OAuthProviderStub provider;

  @BeforeAll
  static void start() throws Exception {
    provider = new OAuthProviderStub(0, "client1", "secret1", "alice", "pw1");
  }

  @AfterAll
  static void stop() {
    provider.stop();
  }
}
