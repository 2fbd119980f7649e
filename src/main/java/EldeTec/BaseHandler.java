package EldeTec;

/**
 * Base of the host's handler interfaces.
 */
public interface BaseHandler {
}
