package EldeTec;

/**
 * Base of the connector's SQL functions.
 */
public abstract class FunctionBase {
}
