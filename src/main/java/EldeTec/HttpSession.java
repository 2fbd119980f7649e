package EldeTec;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

/**
 * Sends the connector's HTTP requests. Built from the connection string, whose __httptestfile
 * names a file to replay and __genhttptestfile one to record into. The SSL, proxy, firewall and
 * certificate options it is handed are kept for the host; nothing here uses them.
 */
public class HttpSession {
  private HttpClient client = HttpClient.newHttpClient();
  private String httpTestFile;
  private HttpTestFileWriter testFileWriter;
  private Hashtable<String, String> options = new Hashtable<>();
  private Logger logger;

  public HttpSession(String connectionString, Hashtable<String, String> sslOptions, Hashtable<String, String> proxyOptions)
      throws ConnectorException {
    ConnectionProperties props = new ConnectionProperties(StringUtils.coalesce(connectionString, ""));
    this.httpTestFile = props.getProperty("__httptestfile");
    if (!StringUtils.isNullOrEmpty(props.getProperty("__genhttptestfile")))
      testFileWriter = HttpTestFileWriter.open(props.getProperty("__genhttptestfile"),
          props.getProperty("__genhttptestfilestreamdir"), props.getProperty("__genhttptestfileparams"));
    if (sslOptions != null)
      options.putAll(sslOptions);
    if (proxyOptions != null)
      options.putAll(proxyOptions);
  }

  /**
   * Keeps an option for the host; null leaves it unset.
   */
  public void setOption(String name, String value) {
    if (value != null)
      options.put(name, value);
  }

  public String getHttpTestFile() {
    return httpTestFile;
  }

  public HttpTestFileWriter getTestFileWriter() {
    return testFileWriter;
  }

  public void setLogger(Logger logger) {
    this.logger = logger;
  }

  /**
   * The names whose values are masked where the session's URLs and settings are logged.
   */
  public ArrayList getSensitiveSettings() {
    return new ArrayList<>(Arrays.asList("client_secret", "password", "code_verifier", "access_token", "refresh_token"));
  }

  /**
   * Sends one request and returns the answer whatever its status; a timeout of 0 waits as long as
   * it takes.
   */
  public HttpResponse<String> send(String method, String url, Map<String, String> headers, String body, int timeout)
      throws ConnectorException {
    if (logger != null)
      logger.log(3, LogCategory.OAUTH, "[HTTP] {0} {1}", method, url);
    try {
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
          .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
      if (timeout > 0)
        request.timeout(Duration.ofSeconds(timeout));
      for (Map.Entry<String, String> header : headers.entrySet())
        request.header(header.getKey(), header.getValue());
      return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    } catch (Exception e) {
      if (e instanceof InterruptedException)
        Thread.currentThread().interrupt();
      throw new ConnectorException("HTTP", StringUtils.getErrorMessage(e) + " - " + url, e);
    }
  }
}
