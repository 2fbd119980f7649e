package EldeTec;

/**
 * Parses the numeric arguments of SQL functions.
 */
public class NumberParser {
  /**
   * Puts the parsed value in result[0] and says whether the text was a number.
   */
  public static boolean tryParse(String text, double[] result) {
    try {
      result[0] = Double.parseDouble(text.trim());
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  public static void reportInvalid(String function, String text) throws ConnectorException {
    throw FunctionErrors.create(function, "The value '{0}' is not a valid number.", new Object[] { text });
  }
}
