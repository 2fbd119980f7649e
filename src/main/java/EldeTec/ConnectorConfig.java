package EldeTec;

/**
 * The connector's configuration as the host hands it to error helpers.
 */
public class ConnectorConfig {
}
