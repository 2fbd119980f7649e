package EldeTec;

/**
 * Builds the errors of SQL functions, naming the function.
 */
public class FunctionErrors {
  public static ConnectorException create(String function, String message, Object[] args) {
    return new ConnectorException("FUNCTION", function + ": " + Errors.format(message, args), null);
  }
}
