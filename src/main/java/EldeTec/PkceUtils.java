package EldeTec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Random;

/**
 * PKCE (RFC 7636): the code verifier and its S256 challenge.
 */
public class PkceUtils {
  /**
   * 32 random bytes, base64url-encoded. A persisted verifier (when an HTTP test file records or
   * replays the exchange) comes from a fixed seed, so a replay sends the recorded challenge.
   */
  public static String generateCodeVerifier(boolean persist) {
    byte[] bytes = new byte[32];
    (persist ? new Random(7636) : new SecureRandom()).nextBytes(bytes);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
  }

  public static String createCodeChallenge(OAuthSettings settings) throws ConnectorException {
    try {
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(settings.getCodeVerifier().getBytes(StandardCharsets.US_ASCII));
      return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    } catch (NoSuchAlgorithmException e) {
      throw new ConnectorException("PKCE", e.getMessage(), e);
    }
  }

  public static String getCodeChallengeMethod(OAuthSettings settings) {
    return "S256";
  }
}
