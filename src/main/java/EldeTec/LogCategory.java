package EldeTec;

/**
 * What a log line is about.
 */
public enum LogCategory {
  OAUTH
}
