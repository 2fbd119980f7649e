package EldeTec;

import java.text.MessageFormat;

/**
 * Builds the connector's configuration and input errors; "{0}" in a message is filled with the
 * arguments.
 */
public class Errors {
  public static ConnectorException configurationError(String message, Object... args) {
    return new ConnectorException("CONFIGURATION", format(message, args), null);
  }

  public static ConnectorException inputError(String message, Object... args) {
    return new ConnectorException("INPUT", format(message, args), null);
  }

  /**
   * Fills "{0}" and the like with the arguments; a single quote stays a quote.
   */
  static String format(String message, Object... args) {
    return MessageFormat.format(message.replace("'", "''"), args);
  }
}
