package EldeTec;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The connection's properties, read from and committed back to its connection string
 * ("Name=Value;Name2=Value2", a value with ';' or '"' in double quotes). Keys ignore case. Objects
 * such as the "Connection" and the "logger" are held beside the strings.
 */
public class ConnectionProperties {
  private Map<String, String[]> values = new LinkedHashMap<>();
  private Hashtable<String, Object> objects = new Hashtable<>();
  private String connectionString;

  public ConnectionProperties(String connectionString) {
    this.connectionString = connectionString;
    int i = 0;
    while (i < connectionString.length()) {
      int eq = connectionString.indexOf('=', i);
      if (eq == -1)
        break;
      String key = connectionString.substring(i, eq).trim();
      StringBuilder value = new StringBuilder();
      i = eq + 1;
      if (i < connectionString.length() && connectionString.charAt(i) == '"') {
        for (i++; i < connectionString.length(); i++) {
          char c = connectionString.charAt(i);
          if (c == '"' && !connectionString.startsWith("\"\"", i))
            break;
          value.append(c);
          if (c == '"')
            i++;
        }
        i = connectionString.indexOf(';', i);
      } else {
        int end = connectionString.indexOf(';', i);
        value.append(connectionString, i, end == -1 ? connectionString.length() : end);
        i = end;
      }
      setProperty(key, value.toString().trim());
      i = i == -1 ? connectionString.length() : i + 1;
    }
  }

  public String getProperty(String key) {
    String[] entry = values.get(key.toLowerCase());
    return entry == null ? null : entry[1];
  }

  public String get(String key) {
    return getProperty(key);
  }

  public boolean getBoolean(String key, boolean fallback) {
    return StringUtils.toBoolean(getProperty(key), fallback);
  }

  public boolean isOAuthProxyEnabled() {
    return getBoolean("UseOAuthProxy", false);
  }

  /**
   * The properties whose keys start with the prefix, in any case, under their keys as set.
   */
  public Hashtable<String, String> getAll(String prefix) {
    Hashtable<String, String> found = new Hashtable<>();
    for (String[] entry : values.values())
      if (StringUtils.startsWith(entry[0], prefix, true) && entry[1] != null)
        found.put(entry[0], entry[1]);
    return found;
  }

  public void setProperty(String key, String value) {
    values.put(key.toLowerCase(), new String[] { key, value });
  }

  /**
   * Records the status of the last OAuth step as the Status and StatusMessage properties.
   */
  public void setStatus(String status, String message) {
    setProperty("Status", status);
    setProperty("StatusMessage", message);
  }

  public Object getObject(String key) {
    return objects.get(key.toLowerCase());
  }

  public void setObject(String key, Object value) {
    objects.put(key.toLowerCase(), value);
  }

  /**
   * The connection string as it was given, or as the last commit wrote it.
   */
  public String getConnectionString() {
    return connectionString;
  }

  /**
   * Writes the current properties back into the connection string.
   */
  public void commit() {
    StringBuilder sb = new StringBuilder();
    for (String[] entry : values.values()) {
      String value = StringUtils.coalesce(entry[1], "");
      if (value.contains(";") || value.contains("\""))
        value = "\"" + value.replace("\"", "\"\"") + "\"";
      sb.append(sb.length() == 0 ? "" : ";").append(entry[0]).append('=').append(value);
    }
    connectionString = sb.toString();
  }
}
