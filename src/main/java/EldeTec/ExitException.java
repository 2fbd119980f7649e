package EldeTec;

/**
 * Ends the running script early; the operation runner passes it on unchanged.
 */
public class ExitException extends ConnectorException {
  public ExitException(String code, String message, Throwable cause) {
    super(code, message, cause);
  }
}
