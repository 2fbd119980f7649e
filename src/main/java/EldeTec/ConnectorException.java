package EldeTec;

/**
 * An error raised by the connector, with an optional code naming its source.
 */
public class ConnectorException extends Exception {
  private String code;

  public ConnectorException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
