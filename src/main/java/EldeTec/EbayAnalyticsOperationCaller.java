package EldeTec;

/**
 * The operation that the OAuth scripts push as ebayanalyticsadoProviderOperationCaller: the OAuth
 * client from EbayAnalyticsApi, then OAuthFlow, for the script named by the operationname input.
 */
public class EbayAnalyticsOperationCaller implements Operation {
  private ConnectionProperties props;

  public EbayAnalyticsOperationCaller(ConnectionProperties props) {
    this.props = props;
  }

  public void execute(OperationContext context) throws ConnectorException {
    String name = context.getInput("operationname");
    boolean authorize = StringUtils.equalsIgnoreCase(name, "GetOAuthAuthorizationURL");
    if (!authorize && !StringUtils.equalsIgnoreCase(name, "GetOAuthAccessToken")
        && !StringUtils.equalsIgnoreCase(name, "RefreshOAuthAccessToken")) {
      throw Errors.inputError("Operation {0} is not supported.", name);
    }
    OAuthClient client = EbayAnalyticsApi.buildOAuthRequest(context, props);
    // When set, these replace eBay's URLs.
    if (!StringUtils.isNullOrEmpty(props.get("OAuthAccessTokenUrl"))) {
      client.setAccessTokenUrl(props.get("OAuthAccessTokenUrl"));
    }
    if (!StringUtils.isNullOrEmpty(props.get("OAuthAuthorizationUrl"))) {
      client.setAuthorizationUrl(props.get("OAuthAuthorizationUrl"));
    }
    if (authorize) {
      context.setOutput("URL", OAuthFlow.buildAuthorizationUrl(client, props, true));
      context.push();
    } else {
      OAuthFlow.requestAccessToken(client, props, true);
      EbayAnalyticsApi.saveOAuthTokens(context, client);
    }
  }

  public String getContainer() {
    return null;
  }
}
