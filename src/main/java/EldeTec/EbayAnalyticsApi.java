/*
 * Static helpers for a connector to the sell analytics web API, covering sandbox and production
 * hosts. They build the service, authorize and token URLs, configure an OAuth 2.0 client for
 * either an authorization-code or a refresh grant, and write the resulting tokens to the
 * operation's output. buildOAuthRequest reads per-call settings through getOAuthSetting, which
 * prefers the operation input over the connection property, and finishes the authorization-code
 * path with applyCallbackUrl. getReportConfig maps a report name, through findReportType, to a
 * table of endpoint templates, response paths and filter rules.
 */
package EldeTec;

import java.util.Hashtable;

public class EbayAnalyticsApi {
  
  public static String getSellApiUrl(boolean useSandbox) {
    return useSandbox ? "https://api.sandbox.ebay.com/sell" : "https://api.ebay.com/sell";
  }
  
  /**
   * Built on the sell URL, so the sandbox flag switches both the same way.
   */
  public static String getAnalyticsApiUrl(boolean useSandbox) {
    return getSellApiUrl(useSandbox) + "/analytics/v1";
  }
  
  public static String getAuthorizeUrl(boolean useSandbox) {
    return useSandbox
      ? "https://auth.sandbox.ebay.com/oauth2/authorize"
      : "https://auth.ebay.com/oauth2/authorize";
  }
  
  public static String getTokenUrl(boolean useSandbox) {
    return useSandbox
      ? "https://api.sandbox.ebay.com/identity/v1/oauth2/token"
      : "https://api.ebay.com/identity/v1/oauth2/token";
  }
  
  public static String getAnalyticsScope() {
    return "https://api.ebay.com/oauth/api_scope/sell.analytics.readonly";
  }
  
  /**
   * A null or empty token raises an OAuth error instead of sending the request without
   * authorization.
   */
  public static void applyBearerAuth(String oauthAccessToken, RestClient request) throws ConnectorException {
    if (!StringUtils.isNullOrEmpty(oauthAccessToken)) {
      request.setAuthorization("Bearer " + oauthAccessToken);
      return;
    }
    
    throw OAuthErrors.create(
      "You must provide the OAuth credentials to connect. Refer to the help documentation to preform the OAuth authentication."
    );
  }
  
  /**
   * Paths into the JSON error body, with longMessage listed ahead of message for the error text.
   */
  public static Hashtable<String, String[]> getErrorMessagePaths() {
    Hashtable<String, String[]> paths = new Hashtable<>();
    paths.put("errormessagepath", new String[] { "/json/errors/longMessage", "/json/errors/message" });
    paths.put("errorcodepath", new String[] { "/json/errors/errorId" });
    return paths;
  }
  
  /**
   * The operation name picks the grant type, and an empty string is used when no operation name is
   * given.
   */
  public static OAuthClient buildOAuthRequest(OperationContext connection, ConnectionProperties properties) throws ConnectorException {
    String operation = StringUtils.coalesce(connection.getInput("operationname"), "");
    boolean useSandbox = properties.getBoolean("UseSandbox", false);
    OAuthClient request = new OAuthClient();
    request.setVersion("2.0");
    request.setClientId(properties.get("OAuthClientId"));
    request.setClientSecret(properties.get("OAuthClientSecret"));
    request.setAccessTokenUrl(getTokenUrl(useSandbox));
    RestClient httpRequest = RestClients.create(properties);
    httpRequest.setErrorPaths(getErrorMessagePaths());
    request.setHttpClient(httpRequest);
    
    Hashtable<String, String> headers = new Hashtable<>();
    // The Basic credential is the base64 of "clientId:clientSecret", for example "abc:xyz" is
    // encoded as one string.
    headers.put(
      "Authorization",
      "Basic " + StringUtils.base64Encode(
        properties.get("OAuthClientId") + ":" + properties.get("OAuthClientSecret")
      )
    );
    request.setHeaders(headers);
    
    // A refresh returns here, so it skips the redirect name, scope, verifier and callback
    // settings.
    if (StringUtils.equalsIgnoreCase(operation, "refreshoauthaccesstoken")) {
      request.setGrantType("refresh");
      request.setRefreshToken(getOAuthSetting("oauthrefreshtoken", connection, properties));
      return request;
    }
    
    request.setGrantType("authorization_code");
    request.setAuthorizationUrl(getAuthorizeUrl(useSandbox));
    String ruName = getOAuthSetting("runame", connection, properties);
    Hashtable<String, String> parameters = new Hashtable<>();
    // The redirect name goes into both the token-request parameters and the authorization
    // parameters, and a missing one stops the build with a configuration error naming RuName.
    if (!StringUtils.isNullOrEmpty(ruName)) {
      request.getParameters().put("redirect_uri", ruName);
      parameters.put("redirect_uri", ruName);
      request.setAuthorizationParameters(parameters);
    } else {
      throw Errors.configurationError(
        "Parameter {0} is missing from the connection string.", "RuName"
      );
    }
    
    request.getParameters().put("scope", getAnalyticsScope());
    // The verifier comes from the operation input, otherwise from the oauthverifier property, and
    // is set only when it is non-empty.
    String verifier = StringUtils.coalesce(connection.getInput("verifier"), properties.get("oauthverifier"));
    if (!StringUtils.isNullOrEmpty(verifier)) {
      request.setVerifier(verifier);
    }
    
    applyCallbackUrl(request, connection, properties);
    return request;
  }
  
  public static void saveOAuthTokens(OperationContext connection, OAuthClient request) throws ConnectorException {
    // Clears every output value first, so the pushed row holds only the token fields set below.
    connection.getOutput().clear("*");
    connection.setOutput("OAuthAccessToken", request.getAccessToken());
    
    String refreshToken = request.getParameters().get("refresh_token");
    // If the response has no refresh_token, the refresh token passed in as input is written back,
    // so the output keeps a usable value.
    if (StringUtils.isNullOrEmpty(refreshToken)) {
      refreshToken = connection.getInput("OAuthRefreshToken");
    }
    connection.setOutput("OAuthRefreshToken", refreshToken);
    connection.setOutput("OAuthAccessTokenUrl", request.getAccessTokenUrl());
    connection.setOutput("ExpiresIn", request.getParameters().get("expires_in"));
    connection.push();
  }
  
  // Prefers the operation input and falls back to the connection property.
  public static String getOAuthSetting(
    String key,
    OperationContext connection,
    ConnectionProperties properties
  ) throws ConnectorException {
    // An empty input counts as absent: an input of "" for runame returns the runame connection
    // property.
    return StringUtils.isNullOrEmpty(connection.getInput(key))
      ? properties.get(key)
      : connection.getInput(key);
  }
  
  public static void applyCallbackUrl(OAuthClient request, OperationContext connection, ConnectionProperties properties)
    throws ConnectorException {
    String callbackUrl = getOAuthSetting("CallbackUrl", connection, properties);
    boolean callbackMissing = StringUtils.isNullOrEmpty(callbackUrl);
    // With the OAuth proxy enabled, the proxy callback is always used, even when a non-local
    // callback URL is configured.
    boolean useOAuthProxy = properties.isOAuthProxyEnabled();
    if (useOAuthProxy) {
      request.setUseProxy(true);
    }
    
    // Covers a missing callback, proxy mode, or a local http callback. In each case the client
    // uses the fixed proxy callback, and the real target travels in the state parameter, with a
    // default local address used when no callback was given.
    if (callbackMissing
      || useOAuthProxy
      || StringUtils.startsWith(callbackUrl, "http://localhost", true)
      || StringUtils.startsWith(callbackUrl, "http://127.0.0.1", true)) {
      request.setCallbackUrl("https://oauth.connector.example/oauth/");
      request.getParameters().put(
        "state",
        callbackMissing ? "http://localhost:33333" : callbackUrl
      );
    } else {
      // A non-local callback is used directly, and state is forwarded only when the operation
      // input supplies one.
      request.setCallbackUrl(callbackUrl);
      String state = connection.getInput("state");
      if (!StringUtils.isNullOrEmpty(state)) {
        request.getParameters().put("state", state);
      }
    }
  }
  
  public static enum ReportType {
    CustomerServiceMetricByCategory,
    CustomerServiceMetricByShippingRegion,
    SellerStandardsProfile,
    TrafficReportByDay,
    TrafficReportByListing,
  }
  
  /**
   * Matches the lowercased name exactly, so "TrafficReportByDay" and "trafficreportbyday" both
   * match, and an unknown name returns null.
   */
  public static ReportType findReportType(String reportName) {
    String report = reportName.toLowerCase();
    ReportType reportType = null;
    if (report.equals("customerservicemetricbycategory"))
      reportType = ReportType.CustomerServiceMetricByCategory;
    else if (report.equals("customerservicemetricbyshippingregion"))
      reportType = ReportType.CustomerServiceMetricByShippingRegion;
    else if (report.equals("sellerstandardsprofile"))
      reportType = ReportType.SellerStandardsProfile;
    else if (report.equals("trafficreportbyday"))
      reportType = ReportType.TrafficReportByDay;
    else if (report.equals("trafficreportbylisting"))
      reportType = ReportType.TrafficReportByListing;
    return reportType;
  }
  
  /**
   * The raw table mixes String[], String and Boolean values. Endpoints are templates with {Name}
   * placeholders, the repeat and metric entries are response paths, and "required" lists lowercase
   * input names.
   */
  public static Hashtable getReportConfig(String reportName) throws ConnectorException {
    Hashtable config = new Hashtable();
    ReportType reportType = findReportType(reportName);
    // Converts the null returned for an unknown name into an input error naming the report.
    if (reportType == null) {
      throw Errors.inputError("Report {0} could not be found.", reportName);
    }
    switch (reportType) {
      // Both customer-service reports share one layout and differ only in the metric segment,
      // ITEM_NOT_AS_DESCRIBED here and ITEM_NOT_RECEIVED below.
      case CustomerServiceMetricByCategory:
        config.put(
          "endpoint",
          new String[] { "/customer_service_metric/ITEM_NOT_AS_DESCRIBED/{EvaluationType}?evaluation_marketplace_id={MarketplaceId}" }
        );
        config.put("repeatelementxpath", new String[] { "/dimensionMetrics" });
        config.put("metricKey", "/dimensionMetrics/metrics/metricKey");
        config.put("metricValue", "/dimensionMetrics/metrics/value");
        config.put(
          "MarketplaceId",
          new String[] {
            "EBAY_AU", "EBAY_CA", "EBAY_FR", "EBAY_DE",
            "EBAY_GB", "EBAY_IT", "EBAY_ES", "EBAY_US"
          }
        );
        config.put("hasAggregates", Boolean.valueOf(true));
        config.put("required", new String[] { "evaluationtype", "marketplaceid" });
        break;
      case CustomerServiceMetricByShippingRegion:
        config.put(
          "endpoint",
          new String[] { "/customer_service_metric/ITEM_NOT_RECEIVED/{EvaluationType}?evaluation_marketplace_id={MarketplaceId}" }
        );
        config.put("repeatelementxpath", new String[] { "/dimensionMetrics" });
        config.put("metricKey", "/dimensionMetrics/metrics/metricKey");
        config.put("metricValue", "/dimensionMetrics/metrics/value");
        config.put(
          "MarketplaceId",
          new String[] {
            "EBAY_AU", "EBAY_CA", "EBAY_FR", "EBAY_DE",
            "EBAY_GB", "EBAY_IT", "EBAY_ES", "EBAY_US"
          }
        );
        config.put("hasAggregates", Boolean.valueOf(true));
        config.put("required", new String[] { "evaluationtype", "marketplaceid" });
        break;
      case SellerStandardsProfile:
        // Two endpoints, one returning every profile and one filtered by program and cycle. This
        // report has no "required" entry and instead sets rowbuffer. It also has two value paths,
        // for plain and nested metric values.
        config.put(
          "endpoint",
          new String[] { "/seller_standards_profile", "/seller_standards_profile/{program}/{cycle}" }
        );
        config.put(
          "repeatelementxpath",
          new String[] { "/standardsProfiles/", "/standardsProfiles/metrics" }
        );
        config.put("relativeelementxpath", "/standardsProfiles");
        config.put("relativepathfilters", new String[] { "program", "cycle" });
        config.put("metricKey", "/standardsProfiles/metrics/metricKey");
        config.put(
          "metricDetails",
          new String[] {
            "level", "lookbackStartDate", "lookbackEndDate",
            "thresholdMetaData", "thresholdLowerBound", "thresholdUpperBound", "currency"
          }
        );
        config.put("metricDetailsPath", "/standardsProfiles/metrics/");
        config.put(
          "metricValue",
          new String[] {
            "/standardsProfiles/metrics/value",
            "/standardsProfiles/metrics/value/value"
          }
        );
        config.put("rowbuffer", Boolean.valueOf(true));
        break;
      case TrafficReportByDay:
        // The second endpoint adds a listing filter to the required date range and marketplace.
        // hasselectablemetrics is stored as the string "true", unlike the Boolean flags used
        // elsewhere.
        config.put(
          "endpoint",
          new String[] {
            "/traffic_report?dimension=DAY&metric={metrics}&filter=date_range:[{ReportStartDate}..{ReportEndDate}],marketplace_ids:{MarketplaceId}",
            "/traffic_report?dimension=DAY&metric={metrics}&filter=date_range:[{ReportStartDate}..{ReportEndDate}],marketplace_ids:{MarketplaceId},listing_ids:{ListingId}"
          }
        );
        config.put("repeatelementxpath", new String[] { "/", "/records" });
        config.put("metricKey", "/header/metrics/key");
        config.put("metricValue", "/records/metricValues/value");
        config.put("MarketplaceId", new String[] { "EBAY_DE", "EBAY_GB", "EBAY_AU", "EBAY_US" });
        config.put("InCriteriaFilters", new String[] { "MarketplaceId", "ListingId" });
        config.put("hasselectablemetrics", "true");
        config.put("required", new String[] { "reportstartdate", "reportenddate", "marketplaceid" });
        break;
      case TrafficReportByListing:
        // Four endpoints cover each combination of the marketplace and listing filters, and only
        // the date range is required.
        config.put(
          "endpoint",
          new String[] {
            "/traffic_report?dimension=LISTING&metric={metrics}&filter=date_range:[{ReportStartDate}..{ReportEndDate}],marketplace_ids:{MarketplaceId},listing_ids:{ListingId}",
            "/traffic_report?dimension=LISTING&metric={metrics}&filter=date_range:[{ReportStartDate}..{ReportEndDate}],marketplace_ids:{MarketplaceId}",
            "/traffic_report?dimension=LISTING&metric={metrics}&filter=date_range:[{ReportStartDate}..{ReportEndDate}],listing_ids:{ListingId}",
            "/traffic_report?dimension=LISTING&metric={metrics}&filter=date_range:[{ReportStartDate}..{ReportEndDate}]",
          }
        );
        config.put("repeatelementxpath", new String[] { "/", "/records" });
        config.put("metricKey", "/header/metrics/key");
        config.put("metricValue", "/records/metricValues/value");
        config.put("dimensionKey", "/dimensionMetadata/metadataRecords/value/value");
        config.put("dimensionValue", "/dimensionMetadata/metadataRecords/metadataValues/value");
        config.put("MarketplaceId", new String[] { "EBAY_DE", "EBAY_GB", "EBAY_AU", "EBAY_US" });
        config.put("InCriteriaFilters", new String[] { "ListingId", "MarketplaceId" });
        config.put("hasselectablemetrics", "true");
        config.put("required", new String[] { "reportstartdate", "reportenddate" });
        break;
      default:
        throw Errors.inputError("Report {0} could not be found.", reportName);
    }
    
    return config;
  }
  
  /**
   * "DEFAULT" in any letter case becomes null, for example "default" becomes null while "EBAY_US"
   * is returned unchanged.
   */
  public static String nullIfDefault(String input) {
    return StringUtils.equalsIgnoreCase(input, "DEFAULT") ? null : input;
  }
}
