package EldeTec;

/**
 * Turns an ErrorInfo into the ConnectorException to throw.
 */
public class ExceptionBuilder {
  public static ConnectorException create(ErrorInfo info) {
    return info.toException(null);
  }

  public static ConnectorException wrap(Exception cause, ErrorInfo info) {
    return info.toException(cause);
  }
}
