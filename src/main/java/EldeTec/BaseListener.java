package EldeTec;

/**
 * Base of the host's listener interfaces.
 */
public interface BaseListener {
}
