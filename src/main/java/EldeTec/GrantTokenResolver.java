package EldeTec;

/**
 * Chooses the token a grant is made from: the refresh token for the refresh flow, otherwise the
 * current token (token exchange).
 */
public class GrantTokenResolver {
  public static String resolve(OAuthSettings settings) {
    return settings.isRefreshFlow() ? settings.getRefreshToken() : settings.getToken();
  }
}
