package EldeTec;

/**
 * Stops the running script; the operation runner passes it on unchanged.
 */
public class HaltException extends ConnectorException {
  public HaltException(String code, String message, Throwable cause) {
    super(code, message, cause);
  }
}
