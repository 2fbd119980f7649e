package EldeTec;

/**
 * Starts error descriptions and builds the errors for invalid values and states; "{0}" in a
 * message is filled with the arguments.
 */
public class ErrorMessageBuilder {
  public static ErrorInfo.Builder builder(String message) {
    return new ErrorInfo.Builder().setMessage(message);
  }

  public static ConnectorException invalidValue(String message, Object... args) {
    return new ConnectorException("INVALID_VALUE", Errors.format(message, args), null);
  }

  public static ConnectorException invalidState(String message, Object... args) {
    return new ConnectorException("INVALID_STATE", Errors.format(message, args), null);
  }
}
