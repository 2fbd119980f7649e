package EldeTec;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A URL split into its parts; a malformed URL throws.
 */
public class ParsedUrl {
  private URI uri;

  public ParsedUrl(String url) throws URISyntaxException {
    uri = new URI(url);
  }

  public String getScheme() {
    return uri.getScheme();
  }
}
