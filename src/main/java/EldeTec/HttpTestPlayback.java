package EldeTec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Replays an OAuth callback from the session's HTTP test file instead of a browser.
 */
public class HttpTestPlayback {
  /**
   * The verifier of the first callback the file recorded.
   */
  public static String readVerifier(HttpSession session, String url, String host, int port) throws ConnectorException {
    try {
      for (String line : Files.readAllLines(Paths.get(session.getHttpTestFile()), StandardCharsets.UTF_8)) {
        String[] fields = line.split("\t");
        if (fields[0].equals("CALLBACK"))
          return StringUtils.urlDecode(fields[2]);
      }
    } catch (IOException e) {
      throw new ConnectorException("HTTPTESTFILE", StringUtils.getErrorMessage(e), e);
    }
    throw new ConnectorException("HTTPTESTFILE", "The HTTP test file " + session.getHttpTestFile()
        + " has no OAuth callback for " + url, null);
  }
}
