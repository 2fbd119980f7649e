package EldeTec;

/**
 * What a running operation sees: its input, and the output it fills and pushes.
 */
public interface OperationContext {
  /**
   * The input of that name, in any case, or null.
   */
  String getInput(String name) throws ConnectorException;

  Message getOutput();

  void setOutput(String name, String value);

  /**
   * Hands the output on to the next processor.
   */
  void push() throws ConnectorException;
}
