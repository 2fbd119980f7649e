package EldeTec;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Plays the connector's host: starts the OAuth provider stand-in, prints the connector's script
 * names, registers EbayAnalyticsOperationCaller under the name that the GetOAuthAuthorizationURL
 * and GetOAuthAccessToken scripts push, and runs it through OperationRunner.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    OAuthProviderStub provider = new OAuthProviderStub(0, "example-client", "example-secret", "user", "password");
    try {
      System.out.println("Scripts: " + String.join(", ", EbayAnalyticsMetadata.getInstance().getScriptNames()));
      ConnectionProperties props = new ConnectionProperties(
          "OAuthClientId=example-client;OAuthClientSecret=example-secret;RuName=Example_RuName"
          + ";OAuthAuthorizationUrl=" + provider.getUrl() + "/authorize;OAuthAccessTokenUrl=" + provider.getUrl() + "/token");
      ExecutionContext context = new ExecutionContext();
      context.pathStack.push("/");
      context.setOperation("ebayanalyticsadoProviderOperationCaller", new EbayAnalyticsOperationCaller(props));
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
