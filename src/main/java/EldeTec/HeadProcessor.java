package EldeTec;

/**
 * Takes each output an operation pushes.
 */
public interface HeadProcessor {
  void processHead(ExecutionContext context, Headers head) throws ConnectorException;
}
