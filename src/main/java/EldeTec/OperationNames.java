package EldeTec;

import java.util.Map;

/**
 * Operation keys: from a name with a query ("name?a=1&b=2") or an instance, and as error sources.
 */
public class OperationNames {
  /**
   * Returns the name before '?' and puts the query's decoded values into the headers.
   */
  public static String parse(String name, Headers headers) {
    int query = name.indexOf('?');
    if (query == -1)
      return name;
    for (Map.Entry<String, String> e : StringUtils.parseQuery(name.substring(query + 1)).entrySet())
      headers.set(e.getKey(), e.getValue());
    return name.substring(0, query);
  }

  /**
   * An instance's key is its class name.
   */
  public static String of(Operation operation) {
    return operation.getClass().getName();
  }

  public static boolean isEmpty(String name) {
    return StringUtils.isNullOrEmpty(name);
  }

  /**
   * The error code of a failure in the operation: its key.
   */
  public static String toErrorSource(String key) {
    return isEmpty(key) ? "Operation" : key;
  }
}
