package EldeTec;

/**
 * Receives every message that DebugLog logs.
 */
public interface LogSink {
  void log(String message, Object[] args);
}
