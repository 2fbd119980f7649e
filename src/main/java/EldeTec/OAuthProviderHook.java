package EldeTec;

/**
 * Lets the connector's provider adjust the OAuth settings at a stage of the flow.
 */
public interface OAuthProviderHook {
  void apply(OAuthSettings settings, OAuthStage stage) throws ConnectorException;
}
