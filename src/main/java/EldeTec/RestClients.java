/*
 * Builds a RestClient from the connection string and its SSL and proxy options, with no
 * authorization set.
 */
package EldeTec;

/**
 * Builds the RestClient for a connection.
 */
public class RestClients {
  public static RestClient create(ConnectionProperties props) throws ConnectorException {
    return new RestClient(props.getConnectionString(), ConnectionOptions.getSslOptions(props),
        ConnectionOptions.getProxyOptions(props));
  }
}
