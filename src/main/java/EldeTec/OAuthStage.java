package EldeTec;

/**
 * The points of the OAuth flow at which a provider hook may adjust the settings.
 */
public enum OAuthStage {
  AUTHORIZATION_GRANT
}
