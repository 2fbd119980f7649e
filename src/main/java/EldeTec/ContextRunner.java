package EldeTec;

/**
 * Runs its work in an execution context.
 */
public interface ContextRunner {
  void run(ExecutionContext context, boolean binary) throws ConnectorException;
}
