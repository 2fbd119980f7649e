package EldeTec;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * String, URL, date and platform helpers shared by the connector's classes.
 */
public class StringUtils {
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Returns the value, or the fallback when the value is null.
   */
  public static String coalesce(String value, String fallback) {
    return value != null ? value : fallback;
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
    return s != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static int toInt(String s, int fallback) {
    try {
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return fallback;
    }
  }

  public static boolean toBoolean(String s, boolean fallback) {
    return isNullOrEmpty(s) ? fallback : s.trim().equalsIgnoreCase("true");
  }

  public static String getErrorMessage(Exception e) {
    return coalesce(e.getMessage(), e.getClass().getName());
  }

  /**
   * Replaces the XML entities &lt; &gt; &quot; &apos; and &amp; with their characters.
   */
  public static String unescape(String s) {
    return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
        .replace("&amp;", "&");
  }

  /**
   * Percent-encodes as RFC 3986 does: only letters, digits and "-._~" stay as they are.
   */
  public static String urlEncode(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
  }

  public static String urlDecode(String s) {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  /**
   * The decoded names and values of "a=1&b=2" text.
   */
  public static LinkedHashMap<String, String> parseQuery(String query) {
    LinkedHashMap<String, String> values = new LinkedHashMap<>();
    for (String pair : coalesce(query, "").split("&")) {
      int eq = pair.indexOf('=');
      if (pair.length() > 0)
        values.put(urlDecode(eq == -1 ? pair : pair.substring(0, eq)), eq == -1 ? "" : urlDecode(pair.substring(eq + 1)));
    }
    return values;
  }

  public static String base64Encode(String s) {
    return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * "Windows", "Mac" or "Unix", from the os.name system property.
   */
  public static String getPlatform() {
    String os = getSystemProperty("os.name", "").toLowerCase();
    return os.startsWith("windows") ? "Windows" : os.startsWith("mac") ? "Mac" : "Unix";
  }

  public static String getSystemProperty(String name, String fallback) {
    return System.getProperty(name, fallback);
  }

  public static Date now() {
    return new Date();
  }

  public static Date addSeconds(Date date, int seconds) {
    return new Date(date.getTime() + seconds * 1000L);
  }

  /**
   * 1 when a is after b, -1 when it is before, 0 when they are the same.
   */
  public static int compare(Date a, Date b) {
    return Integer.signum(a.compareTo(b));
  }
}
