package EldeTec;

import java.net.http.HttpResponse;
import java.util.Hashtable;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An HttpSession for a REST API: sends its authorization with each request, and reads a failed
 * JSON answer into a ConnectorException through the error paths.
 */
public class RestClient extends HttpSession {
  private String authorization;
  private Hashtable<String, String[]> errorPaths;

  public RestClient(String connectionString, Hashtable<String, String> sslOptions, Hashtable<String, String> proxyOptions)
      throws ConnectorException {
    super(connectionString, sslOptions, proxyOptions);
  }

  public void setAuthorization(String authorization) {
    this.authorization = authorization;
  }

  /**
   * "errormessagepath" and "errorcodepath" each list paths such as "/json/errors/longMessage";
   * the first that finds a value gives the message or code, an array giving its first element.
   */
  public void setErrorPaths(Hashtable<String, String[]> errorPaths) {
    this.errorPaths = errorPaths;
  }

  @Override
  public HttpResponse<String> send(String method, String url, Map<String, String> headers, String body, int timeout)
      throws ConnectorException {
    Hashtable<String, String> all = new Hashtable<>(headers);
    if (authorization != null)
      all.put("Authorization", authorization);
    HttpResponse<String> response = super.send(method, url, all, body, timeout);
    if (response.statusCode() >= 400 && errorPaths != null && response.body().trim().startsWith("{")) {
      JSONObject json = new JSONObject(response.body());
      String message = find(json, errorPaths.get("errormessagepath"));
      if (message != null)
        throw new ConnectorException(find(json, errorPaths.get("errorcodepath")), message, null);
    }
    return response;
  }

  private static String find(JSONObject json, String[] paths) {
    for (int i = 0; paths != null && i < paths.length; i++) {
      Object node = json;
      for (String name : paths[i].replaceFirst("^/json/", "").split("/")) {
        if (node instanceof JSONArray)
          node = ((JSONArray) node).opt(0);
        node = node instanceof JSONObject ? ((JSONObject) node).opt(name) : null;
      }
      if (node != null)
        return node.toString();
    }
    return null;
  }
}
