/*
 * Unit tests for several small, independent helpers: the ATAN function, the static debug logger,
 * the 13-byte session packet, the bundled eBay Analytics scripts and views, the eBay URL and
 * report tables, and connection-string parsing. Each test builds its own objects. Only the
 * debug-log test changes shared static state and System.out, and it restores both in a finally
 * block so later tests see the defaults.
 */
package EldeTec;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

class SmallJobsTest {
  @Test
  void atan() throws Exception {
    // The function must return exactly the text that string concatenation gives for Math.atan(1),
    // so any change in number formatting breaks this.
    assertEquals("" + Math.atan(1), new AtanFunction().evaluate(new String[] { "1" }));
    ConnectorException e = assertThrows(ConnectorException.class, () -> new AtanFunction().evaluate(new String[] { "1", "2" }));
    assertEquals("ATAN: You must set one parameter.", e.getMessage());
    e = assertThrows(ConnectorException.class, () -> new AtanFunction().evaluate(new String[] { "abc" }));
    assertEquals("ATAN: The value 'abc' is not a valid number.", e.getMessage());
  }

  @Test
  void debugLogPrintsWhenOnAndHandsEveryMessageToTheSink() {
    assertEquals("null", DebugLog.formatArgs(null));
    assertEquals("[]", DebugLog.formatArgs(new Object[0]));
    assertEquals("[1, a]", DebugLog.formatArgs(new Object[] { 1, "a" }));
    List<String> received = new ArrayList<>();
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush is on, so each print lands in printed without an explicit flush.
    System.setOut(new PrintStream(printed, true));
    try {
      DebugLog.setLogger((message, args) -> received.add(message + DebugLog.formatArgs(args)));
      // With debug output off, the sink still receives the message and only the printing is
      // suppressed, as the two assertions after the block show.
      DebugLog.log("quiet", null);
      DebugLog.setDebugEnabled(true);
      DebugLog.log("loud", new Object[] { 2 });
    } finally {
      // Restoring the static flag, the sink and System.out here keeps a failing assertion from
      // leaking them into other tests.
      DebugLog.setDebugEnabled(false);
      DebugLog.setLogger(null);
      System.setOut(stdout);
    }
    assertEquals(Arrays.asList("quietnull", "loud[2]"), received);
    // The printed form is the message left-justified in 30 columns, then a comma, a space and the
    // formatted args: "loud" plus 26 spaces, ", [2]" and the line separator.
    assertEquals(String.format("%-30s, [2]%n", "loud"), printed.toString());
  }

  @Test
  void sessionPacketIsTypeTwoWithIdAndUnsignedFlags() {
    // A new packet serializes to three big-endian ints followed by one byte, 13 bytes in all; only
    // the first two ints are nonzero by default.
    assertArrayEquals(new byte[] { 0, 0, 0, 2, 0, 0, 0, 5, 0, 0, 0, 0, 0 }, new SessionPacket().toBytes());
    // (byte) 200 is stored as -56; the round trip checks that a flag byte above 127 survives
    // fromBytes and toBytes unchanged.
    byte[] data = ByteBuffer.allocate(13).putInt(2).putInt(5).putInt(77).put((byte) 200).array();
    SessionPacket packet = new SessionPacket();
    packet.fromBytes(data);
    assertArrayEquals(data, packet.toBytes());
  }

  @Test
  void metadataServesScriptsAndViews() throws Exception {
    EbayAnalyticsMetadata metadata = EbayAnalyticsMetadata.getInstance();
    assertEquals(13, metadata.getScriptNames().length);
    assertTrue(Arrays.asList(metadata.getScriptNames()).contains("GETOAUTHACCESSTOKEN.RSB"));
    // getScript needs the file name with its extension; the view title alone gives null.
    assertTrue(metadata.getScript("trafficReportByDay.rsd").contains("title=\"TrafficReportByDay\""));
    assertNull(metadata.getScript("TrafficReportByDay"));
    assertTrue(metadata.hasScript("sys_connect.rsd"));
    assertEquals(5, metadata.getViews().size());
    // Each view is a String[] whose third element is the view name.
    assertEquals("CustomerServiceMetricByCategory", metadata.getViews().get(0)[2]);
    assertTrue(EbayAnalyticsMetadata.isKnownConnector("ebayanalytics"));
    assertFalse(EbayAnalyticsMetadata.isKnownConnector("other"));
    // An unknown connector yields an empty instance rather than null or an exception.
    EbayAnalyticsMetadata other = EbayAnalyticsMetadata.forConnector("other");
    assertEquals(0, other.getScriptNames().length);
    assertTrue(other.getViews().isEmpty());
  }

  @Test
  void ebayUrlsScopeAndErrorPaths() {
    assertEquals("https://api.sandbox.ebay.com/sell/analytics/v1", EbayAnalyticsApi.getAnalyticsApiUrl(true));
    assertEquals("https://api.ebay.com/sell/analytics/v1", EbayAnalyticsApi.getAnalyticsApiUrl(false));
    assertEquals("https://auth.sandbox.ebay.com/oauth2/authorize", EbayAnalyticsApi.getAuthorizeUrl(true));
    assertEquals("https://auth.ebay.com/oauth2/authorize", EbayAnalyticsApi.getAuthorizeUrl(false));
    assertEquals("https://api.sandbox.ebay.com/identity/v1/oauth2/token", EbayAnalyticsApi.getTokenUrl(true));
    assertEquals("https://api.ebay.com/identity/v1/oauth2/token", EbayAnalyticsApi.getTokenUrl(false));
    assertEquals("https://api.ebay.com/oauth/api_scope/sell.analytics.readonly", EbayAnalyticsApi.getAnalyticsScope());
    Hashtable<String, String[]> paths = EbayAnalyticsApi.getErrorMessagePaths();
    assertEquals("/json/errors/longMessage", paths.get("errormessagepath")[0]);
    paths.clear();
    // Clearing the returned table does not affect the next call, which still returns two entries.
    assertEquals(2, EbayAnalyticsApi.getErrorMessagePaths().size());
  }

  @Test
  void reportConfigForEachReport() throws Exception {
    for (EbayAnalyticsApi.ReportType type : EbayAnalyticsApi.ReportType.values()) {
      // Every enum constant is found by its upper-cased name and has an endpoint entry.
      assertEquals(type, EbayAnalyticsApi.findReportType(type.name().toUpperCase()));
      assertNotNull(EbayAnalyticsApi.getReportConfig(type.name()).get("endpoint"));
    }
    // The all-lowercase report name is accepted, and the endpoint keeps its {EvaluationType} and
    // {MarketplaceId} placeholders as literal text.
    assertEquals("/customer_service_metric/ITEM_NOT_RECEIVED/{EvaluationType}?evaluation_marketplace_id={MarketplaceId}",
        ((String[]) EbayAnalyticsApi.getReportConfig("customerservicemetricbyshippingregion").get("endpoint"))[0]);
    assertEquals(4, ((String[]) EbayAnalyticsApi.getReportConfig("TrafficReportByListing").get("endpoint")).length);
    // A prefix of a report name does not match.
    assertNull(EbayAnalyticsApi.findReportType("Traffic"));
    ConnectorException e = assertThrows(ConnectorException.class, () -> EbayAnalyticsApi.getReportConfig("Nope"));
    assertEquals("Report Nope could not be found.", e.getMessage());
  }

  @Test
  void nullIfDefault() {
    // Only the literal "default" becomes null; any other text passes through.
    assertNull(EbayAnalyticsApi.nullIfDefault("default"));
    assertEquals("x", EbayAnalyticsApi.nullIfDefault("x"));
  }

  @Test
  void connectionStringRoundTripsQuotedValues() {
    ConnectionProperties props = new ConnectionProperties("A=1; b=\"x;\"\"y\"");
    // Keys match regardless of case, and the quoted value keeps its semicolon while the doubled
    // quote becomes a single quote.
    assertEquals("x;\"y", props.getProperty("B"));
    props.setProperty("c", "z");
    // setProperty is not yet reflected in getConnectionString; commit folds c=z in, as the reparse
    // below shows.
    assertEquals("A=1; b=\"x;\"\"y\"", props.getConnectionString());
    props.commit();
    ConnectionProperties again = new ConnectionProperties(props.getConnectionString());
    assertEquals("x;\"y", again.get("b"));
    assertEquals("z", again.get("C"));
  }
}
