package EldeTec;

/**
 * An operation the host may interrupt while it runs; the runner registers it with the context's
 * "interruptcallback".
 */
public interface InterruptibleOperation extends Operation {
}
