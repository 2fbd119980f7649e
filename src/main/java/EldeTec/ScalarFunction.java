package EldeTec;

/**
 * A SQL function that turns its argument values into one value.
 */
public interface ScalarFunction {
  String evaluate(String[] args) throws ConnectorException;
}
