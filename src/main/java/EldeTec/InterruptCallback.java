package EldeTec;

/**
 * The host's record of the interruptible operations now running.
 */
public interface InterruptCallback {
  void register(InterruptibleOperation operation);

  void unregister(InterruptibleOperation operation);
}
