/*
 * Parses the single argument as a number and returns its arc tangent in radians as a string, for
 * example an argument of 1 gives "0.7853981633974483".
 */
package EldeTec;

public class AtanFunction extends FunctionBase implements ScalarFunction {
  @Override
  public String evaluate(String[] args) throws ConnectorException  {
    if (args.length != 1) {
      throw FunctionErrors.create("ATAN", "You must set one parameter.", new Object[0]);
    }
    // Single-element array that tryParse fills with the parsed value.
    double[] param = new double[1];
    if (!NumberParser.tryParse(args[0], param)) {
      NumberParser.reportInvalid("ATAN", args[0]);
    }
    return "" + Math.atan(param[0]);
  }
}
