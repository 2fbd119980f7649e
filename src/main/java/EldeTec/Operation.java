package EldeTec;

/**
 * An operation the host runs by name or as an instance through OperationRunner.
 */
public interface Operation {
  void execute(OperationContext context) throws ConnectorException;

  /**
   * The name of the message the output goes into, or null.
   */
  String getContainer();
}
