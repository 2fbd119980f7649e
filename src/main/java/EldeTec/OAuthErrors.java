package EldeTec;

/**
 * Builds the error for missing or refused OAuth credentials.
 */
public class OAuthErrors {
  public static ConnectorException create(String message) {
    return new ConnectorException("OAUTH", message, null);
  }
}
