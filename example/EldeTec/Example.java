package EldeTec;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Plays the connector's host: starts the OAuth provider stand-in, prints the connector's script
 * names, and runs the operation that the GetOAuthAuthorizationURL and GetOAuthAccessToken scripts
 * push, by that name, through OperationRunner.
 */
public class Example {
  /**
   * The host's part of the operation caller: the OAuth client from EbayAnalyticsApi with its URLs
   * pointed at the provider, then OAuthFlow, then saveOAuthTokens.
   */
  static class HostOperation implements Operation {
    private ConnectionProperties props;
    private String providerUrl;

    HostOperation(ConnectionProperties props, String providerUrl) {
      this.props = props;
      this.providerUrl = providerUrl;
    }

    public void execute(OperationContext context) throws ConnectorException {
      OAuthClient client = EbayAnalyticsApi.buildOAuthRequest(context, props);
      client.setAccessTokenUrl(providerUrl + "/token");
      if (StringUtils.equalsIgnoreCase(context.getInput("operationname"), "GetOAuthAuthorizationURL")) {
        client.setAuthorizationUrl(providerUrl + "/authorize");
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

  public static void main(String[] args) throws Exception {
    OAuthProviderStub provider = new OAuthProviderStub(0, "example-client", "example-secret", "user", "password");
    try {
      System.out.println("Scripts: " + String.join(", ", EbayAnalyticsMetadata.getInstance().getScriptNames()));
      ConnectionProperties props = new ConnectionProperties(
          "OAuthClientId=example-client;OAuthClientSecret=example-secret;RuName=Example_RuName");
      ExecutionContext context = new ExecutionContext();
      context.pathStack.push("/");
      context.setOperation("ebayanalyticsadoProviderOperationCaller", new HostOperation(props, provider.getUrl()));
      Headers pushed = new Headers();
      context.setNextProcessor((c, head) -> {
        for (Item item : head.getAll("*", true))
          System.out.println("  " + item.getName() + " = " + item.getValue());
        pushed.addAll(head);
      });

      System.out.println("GetOAuthAuthorizationURL pushed:");
      new OperationRunner("ebayanalyticsadoProviderOperationCaller?OperationName=GetOAuthAuthorizationURL").run(context, false);
      // The person's browser opens the URL and, once approved, the provider redirects to the
      // RuName with the code.
      HttpResponse<String> answer = HttpClient.newHttpClient().send(
          HttpRequest.newBuilder(URI.create(pushed.get("URL"))).build(), HttpResponse.BodyHandlers.ofString());
      String location = answer.headers().firstValue("Location").orElseThrow();
      String code = StringUtils.parseQuery(location.substring(location.indexOf('?') + 1)).get("code");

      System.out.println("GetOAuthAccessToken pushed:");
      new OperationRunner("ebayanalyticsadoProviderOperationCaller?OperationName=GetOAuthAccessToken&Verifier="
          + StringUtils.urlEncode(code)).run(context, false);
    } finally {
      provider.stop();
    }
  }
}
