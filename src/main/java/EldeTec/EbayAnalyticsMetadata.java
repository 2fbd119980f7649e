/*
 * Builds, once when the class loads, a fixed catalogue of RSBScript documents and view descriptors
 * for the EbayAnalytics connector. The static initializer first registers the view list. It then
 * builds each script with one reused StringBuilder and stores it under an upper-cased file name
 * ending in .RSD for data tables or .RSB for procedures. Both static registries are keyed by the
 * upper-cased connector name. forConnector and getInstance hand out instances whose scripts and
 * views fields point at those registry entries, and getScript, hasScript, getScriptNames and
 * getViews read through those fields.
 */
package EldeTec;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Instances come only from forConnector, because the constructor is private. Every instance for
 * the registered connector shares the same script map and view list held in the static registries,
 * which the static initializer fills exactly once per class load.
 */
public class EbayAnalyticsMetadata {
  /**
   * Maps an upper-cased connector name, here only EBAYANALYTICS, to a map from upper-cased script
   * file name, such as SELLERSTANDARDSPROFILE.RSD, to the full script text. Hashtable rejects null
   * keys and values, so every entry put here must be a real string.
   */
  private static Hashtable<String, Hashtable<String, String>> _scripts = new Hashtable<String, Hashtable<String, String>>();
  /**
   * Maps the same upper-cased connector name to its list of view descriptors. Each descriptor is a
   * String array whose first element is the kind, VIEW, followed by alternating attribute-name and
   * value pairs.
   */
  private static Hashtable<String, List<String[]>> _views = new Hashtable<String, List<String[]>>();

  static {
    // Java finishes this whole initializer before any static method of the class can run, so both
    // registries are complete before forConnector or isKnownConnector can read them.
    registerViews();

    // This key must equal the one registerViews computes, because forConnector reads both
    // registries with the same upper-cased name. Both sides turn "EbayAnalytics" into
    // EBAYANALYTICS.
    String connectorName = "EbayAnalytics".toUpperCase();
    // The map is put into _scripts before it is filled. The entries added below still appear
    // through the registry, because the registry holds this same map object rather than a
    // snapshot.
    Hashtable<String, String> connectorScripts = new Hashtable<String, String>();
    _scripts.put(connectorName, connectorScripts);

    // Carries each finished script from the builder to its put call and is overwritten for every
    // script.
    String sp = null;

    // CUSTOMERSERVICEMETRICBYCATEGORY
    StringBuilder sb = new StringBuilder();
    // Each data script has the same shape: an rsb:info block that lists the columns as attr
    // elements, then an inner rsb:script for GET that sets operationName to SelectOp and pushes
    // the ebayanalyticsadoProviderOperationCaller operation. Opening and closing tags sit in
    // separate append calls, so an edit that drops or reorders one of them leaves the stored XML
    // unbalanced.
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    sb.append("<rsb:info title=\"CustomerServiceMetricByCategory\" description=\"Returns a seller's performance and rating for the customer service metric by the primary proudct categories.\">");
    // Columns come in three kinds. Those with other:xPath read a path in the response, for example
    // /dimensionMetrics/dimension/value for CategoryId. Those with other:internalname name a
    // metric code, for example transaction_count. MetricType, further down, carries a fixed
    // other:staticvalue instead of either.
    sb.append("<attr name=\"CategoryId\" xs:type=\"string\" other:xPath=\"/dimensionMetrics/dimension/value\" desc=\"The primary category ID in which the items being rated were listed.\" />");
    sb.append("<attr name=\"CategoryName\" xs:type=\"string\" other:xPath=\"/dimensionMetrics/dimension/name\" desc=\"The primary category name in which the items being rated were listed.\" />");
    sb.append("<attr name=\"TransactionCount\" xs:type=\"integer\" other:internalname=\"transaction_count\" desc=\"The total number of transactions completed in the seller group for the MetricType in the given dimension during the associated evaluationCycle.\" />");
    sb.append("<attr name=\"Count\" xs:type=\"integer\" other:internalname=\"count\" desc=\"The total number of transactions the seller completed that meet the criteria of the MetricType for the given dimension that occurred during the evaluationCycle.\" />");
    sb.append("<attr name=\"DistributionsBasis\" xs:type=\"string\" other:xPath=\"/dimensionMetrics/metrics/distributions/basis\" desc=\"The overarching basis by which an array of seller data is grouped. Along with DistributionsData, they expand the total number of transactions in Count column grouped by a certain basis.\" />");
    sb.append("<attr name=\"DistributionsData\" xs:type=\"string\" other:xPath=\"/dimensionMetrics/metrics/distributions/data\" desc=\"Expands the Count column data via an aggregated list of name/value pairs, where the name indicates the distribution being rated and the value indicates the count of seller transactions that meet the distribution criteria.\" />");
    sb.append("<attr name=\"Rate\" xs:type=\"double\" other:internalname=\"rate\" desc=\"The rate of the customer service MetricType in the given dimension during the associated evaluationCycle. Specifically, it is the TransactionCount divided by the Count value.\" />");
    // The attr tag is cut mid-word across two appends. The builder only concatenates, so the
    // joined text reads <attr name= as usual, but any edit must keep both halves and keep them in
    // this order.
    sb.append("<attr na");
    sb.append("me=\"BenchmarkBasis\" xs:type=\"string\" other:xpath=\"/dimensionMetrics/metrics/benchmark/basis\" desc=\"The basis by which the benchmark is calculated for the MetricType.\" />");
    sb.append("<attr name=\"BenchmarkRating\" xs:type=\"string\" other:xpath=\"/dimensionMetrics/metrics/benchmark/rating\" desc=\"The seller's rating for the ServiceMetric. It represents the relative deviation between the seller's Rate metric value and the benchmark value for the specified ServiceMetric.\" />");
    sb.append("<attr name=\"BenchmarkAverage\" xs:type=\"double\" other:xpath=\"/dimensionMetrics/metrics/benchmark/metadata/average\" desc=\"The average value for the group, as defined by the specified BenchmarkBasis. When BenchmarkBasis is 'PEER_BENCHMARK', this is the benchmark value to which the seller's metric value is compared to determine the BenchmarkRating for the ServiceMetric.\" />");
    sb.append("<attr name=\"BenchmarkAdjustment\" xs:type=\"string\" other:xpath=\"/dimensionMetrics/metrics/benchmark/adjustment\" desc=\"The reason why the rating given to the seller was adjusted.\" />");
    sb.append("<attr name=\"EvaluationDate\" xs:type=\"datetime\" other:xpath=\"/evaluationCycle/evaluationDate\" desc=\"Date and time at which the seller was evaluated for this customer service metric rating.\" />");
    // In this table, EvaluationType and MarketplaceId are the only columns marked filterable, and
    // both allow only the = operator. EvaluationType also lists its permitted values, CURRENT and
    // PROJECTED, in other:values.
    sb.append("<attr name=\"EvaluationType\" xs:type=\"string\" other:xpath=\"/evaluationCycle/evaluationType\" other:filterable=\"true\" other:supportedoperators=\"=\" desc=\"This field specifies the transaction lookback period used for the evaluation. Supported values are: CURRENT, PROJECTED.\" other:values=\"CURRENT,PROJECTED\" />");
    sb.append("<attr name=\"StartDate\" xs:type=\"datetime\" other:xpath=\"/evaluationCycle/startDate\" desc=\"The start date and time of the transaction lookback range.\" />");
    sb.append("<attr name=\"EndDate\" xs:type=\"datetime\" other:xpath=\"/evaluationCycle/endDate\" desc=\"End date and time of the transaction lookback range.\" />");
    // The supportedoperators value is split across two appends. This part ends with the opening
    // quote, and the next one starts with = and the closing quote, so the joined text reads
    // supportedoperators="=".
    sb.append("<attr name=\"MarketplaceId\" xs:type=\"string\" other:xpath=\"/marketplaceId\" other:filterable=\"true\" other:supportedoperators=\"");
    sb.append("=\" desc=\"The eBay marketplace ID of the marketplace upon which the customer service metric evaluation is based.\" />");
    // MetricType has neither a path nor a metric code. other:staticvalue pins it to
    // ITEM_NOT_AS_DESCRIBED here, while the shipping-region script pins it to ITEM_NOT_RECEIVED.
    // Apart from the title, the description and the two dimension columns, this value is the only
    // difference between the two scripts' column lists.
    sb.append("<attr name=\"MetricType\" xs:type=\"string\" other:mirror=\"true\" other:staticvalue=\"ITEM_NOT_AS_DESCRIBED\" desc=\"The type of customer service metric.\" />");
    sb.append("</rsb:info>");
    // The set comes before the push inside this GET block, so operationName already holds SelectOp
    // when control passes to the operation caller.
    sb.append("<rsb:script method=\"GET\">");
    sb.append("<rsb:set attr=\"operationName\" value=\"SelectOp\" />");
    sb.append("<rsb:push op=\"ebayanalyticsadoProviderOperationCaller\" />");
    sb.append("</rsb:script>");
    sb.append("</rsb:script>");
    sp = sb.toString();
    // The key is the upper-cased table name plus .RSD. getScript upper-cases its argument, so
    // getScript("CustomerServiceMetricByCategory.rsd") becomes CUSTOMERSERVICEMETRICBYCATEGORY.RSD
    // and finds this text. getScript("CustomerServiceMetricByCategory") has no extension and
    // returns null.
    connectorScripts.put("CUSTOMERSERVICEMETRICBYCATEGORY" + ".RSD", sp);
    // Empties the builder so the next script starts from nothing. Without this, the next toString
    // would return this whole script followed by the next one, and that combined text would be
    // stored under the next key.
    sb.setLength(0);

    // CUSTOMERSERVICEMETRICBYSHIPPINGREGION
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Same columns and same GET block as the category script. Only the title, the description, the
    // two dimension columns and the MetricType static value differ.
    sb.append("<rsb:info title=\"CustomerServiceMetricByShippingRegion\" description=\"Returns a seller's performance and rating for the customer service metric by the established shipping corridors.\">");
    // These two columns read the same dimension paths as CategoryId and CategoryName in the
    // category script. The dimension's value and name therefore land in differently named columns
    // depending on which table is queried.
    sb.append("<attr name=\"ShippingRegionId\" xs:type=\"string\" other:xPath=\"/dimensionMetrics/dimension/value\" desc=\"The Id of the established shipping corridor.\" />");
    sb.append("<attr name=\"ShippingRegionName\" xs:type=\"string\" other:xPath=\"/dimensionMetrics/dimension/name\" desc=\"The Name of the established shipping corridor.\" />");
    sb.append("<attr name=\"TransactionCount\" xs:type=\"integer\" other:internalname=\"transaction_count\" desc=\"The total number of transactions completed in the seller group for the MetricType in the given dimension during the associated evaluationCycle.\" />");
    sb.append("<attr name=\"Count\" xs:type=\"integer\" other:internalname=\"count\" desc=\"The total number of transactions the seller completed that meet the criteria of the MetricType for the given dimension that occurred during the evaluationCycle.\" />");
    sb.append("<attr name=\"DistributionsBasis\" xs:type=\"string\" other:xPath=\"/dimensionMetrics/metrics/distributions/basis\" desc=\"The overarching basis by which an array of seller data is grouped. Along with DistributionsData, they expand the total number of transactions in Count column grouped by a certain basis.\" />");
    sb.append("<attr name=\"DistributionsData\" xs:type=\"string\" other:xPath=\"/dimensionMetrics/metrics/distributions/data\" desc=\"Expands the Count column data via an aggregated list of name/value pairs, where the name indicates the distribution being rated and the value indicates the count of seller transactions that meet the distribution criteria.\" />");
    sb.append("<attr name=\"Rate\" xs:type=\"double\" other:internalname=\"rate\" desc=\"The rate of the customer service MetricType in the given dimension during the associated evaluationCycle. Specifically, it is the TransactionCount divided by the Count value.\" />");
    // The attribute name xs:type is split as "xs" and ":type" across two appends. The pieces join
    // back into one attribute.
    sb.append("<attr name=\"BenchmarkBasis\" xs");
    sb.append(":type=\"string\" other:xpath=\"/dimensionMetrics/metrics/benchmark/basis\" desc=\"The basis by which the benchmark is calculated for the MetricType.\" />");
    sb.append("<attr name=\"BenchmarkRating\" xs:type=\"string\" other:xpath=\"/dimensionMetrics/metrics/benchmark/rating\" desc=\"The seller's rating for the ServiceMetric. It represents the relative deviation between the seller's Rate metric value and the benchmark value for the specified ServiceMetric.\" />");
    sb.append("<attr name=\"BenchmarkAverage\" xs:type=\"double\" other:xpath=\"/dimensionMetrics/metrics/benchmark/metadata/average\" desc=\"The average value for the group, as defined by the specified BenchmarkBasis. When BenchmarkBasis is 'PEER_BENCHMARK', this is the benchmark value to which the seller's metric value is compared to determine the BenchmarkRating for the ServiceMetric.\" />");
    sb.append("<attr name=\"BenchmarkAdjustment\" xs:type=\"string\" other:xpath=\"/dimensionMetrics/metrics/benchmark/adjustment\" desc=\"The reason why the rating given to the seller was adjusted.\" />");
    sb.append("<attr name=\"EvaluationDate\" xs:type=\"datetime\" other:xpath=\"/evaluationCycle/evaluationDate\" desc=\"Date and time at which the seller was evaluated for this customer service metric rating.\" />");
    sb.append("<attr name=\"EvaluationType\" xs:type=\"string\" other:xpath=\"/evaluationCycle/evaluationType\" other:filterable=\"true\" other:supportedoperators=\"=\" desc=\"This field specifies the transaction lookback period used for the evaluation. Supported values are: CURRENT, PROJECTED.\" other:values=\"CURRENT,PROJECTED\" />");
    sb.append("<attr name=\"StartDate\" xs:type=\"datetime\" other:xpath=\"/evaluationCycle/startDate\" desc=\"The start date and time of the transaction lookback range.\" />");
    sb.append("<attr name=\"EndDate\" xs:type=\"datetime\" other:xpath=\"/evaluationCycle/endDate\" desc=\"End date and time of the transaction lookback range.\" />");
    // The description text is cut inside a word here and continues in the next append. Only the
    // joined string is stored, so the cut changes nothing.
    sb.append("<attr name=\"MarketplaceId\" xs:type=\"string\" other:xpath=\"/marketplaceId\" other:filterable=\"true\" other:supportedoperators=\"=\" desc=\"The eBay mark");
    sb.append("etplace ID of the marketplace upon which the customer service metric evaluation is based.\" />");
    sb.append("<attr name=\"MetricType\" xs:type=\"string\" other:mirror=\"true\" other:staticvalue=\"ITEM_NOT_RECEIVED\" desc=\"The type of customer service metric.\" />");
    sb.append("</rsb:info>");
    sb.append("<rsb:script method=\"GET\">");
    sb.append("<rsb:set attr=\"operationName\" value=\"SelectOp\" />");
    sb.append("<rsb:push op=\"ebayanalyticsadoProviderOperationCaller\" />");
    sb.append("</rsb:script>");
    sb.append("</rsb:script>");
    sp = sb.toString();
    // Stored as CUSTOMERSERVICEMETRICBYSHIPPINGREGION.RSD, found through getScript by any letter
    // case of that name with its extension.
    connectorScripts.put("CUSTOMERSERVICEMETRICBYSHIPPINGREGION" + ".RSD", sp);
    sb.setLength(0);

    // SELLERSTANDARDSPROFILE
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Unlike the two customer-service scripts, this one marks Program and Cycle as OLAP dimension
    // attributes and the metric values as OLAPType Measure. Each measure is tied to a metric code
    // through other:internalname, for example MIN_TXN_COUNT for Transactions and MIN_GMV for
    // SalesAmount.
    sb.append("<rsb:info title=\"SellerStandardsProfile\" description=\"Returns the standards profiles for the associated seller.\">");
    // Program is the first of the two filterable columns here. It accepts only =, and other:values
    // lists the four programs it allows.
    sb.append("<attr name=\"Program\" xs:type=\"string\" other:xPath=\"/standardsProfiles/program\" other:OLAPType=\"DimensionAttribute\" other:DIMENSION_NAME=\"Program\" other:HIERARCHY_NAME=\"Program\" other:isdimension=\"true\" other:filterable=\"true\" other:supportedoperators=\"=\" other:values=\"PROGRAM_DE,PROGRAM_UK,PROGRAM_US,PROGRAM_GLOBAL\" desc=\"The program used to generate the profile data. Values can be PROGRAM_DE, PROGRAM_UK, PROGRAM_US, or PROGRAM_GLOBAL.\" />");
    sb.append("<attr name=\"DefaultProgram\" xs:type=\"boolean\" other:xPath=\"/standardsProfiles/defaultProgram\" desc=\"Boolean indicating if this is the default program for the seller.\" />");
    sb.append("<attr name=\"StandardsLevel\" xs:type=\"string\" other:xPath=\"/standardsProfiles/standardsLevel\" desc=\"The overall standards level of the seller, one of TOP_RATED, ABOVE_STANDARD, or BELOW_STANDARD.\" />");
    sb.append("<attr name=\"EvaluationReason\" xs:type=\"string\" other:xPath=\"/standardsProfiles/evaluationReason\" desc=\"Specifies how the overall seller level was calculated.\" />");
    // Cycle is the second filterable dimension, also limited to =. Its path reaches into the
    // nested cycle object, /standardsProfiles/cycle/cycleType, like EvaluationDate and
    // EvaluationMonth after it.
    sb.append("<attr name=\"Cycle\" xs:type=\"string\" other:xpath=\"/standardsProfiles/cycle/cycleType\" other:OLAPType=\"DimensionAttribute\" other:DIMENSION_NAME=\"Cycle\" other:HIERARCHY_NAME=\"Cycle\" other:isdimension=\"true\" other:filterable=\"true\" other:supportedoperators=\"=\" other:values=\"CURRENT,PROJECTED\" desc=\"The cycle type, either CURRENT or PROJECTED. CURRENT means the profile's metrics values are from the most recent official eBay monthly standards evaluation. PROJECTED means the profile values were determined when the profile was requested.\" />");
    sb.append("<attr name=\"EvaluationDate\" xs:type=\"datetime\" other:xpath=\"/standardsProfiles/cycle/evaluationDate\" desc=\"The date and time at which the standard compliance values were determined for the profile.\" />");
    // Another split of xs:type across two appends. The joined text is a single attribute.
    sb.append("<attr name=\"EvaluationMonth\" xs");
    sb.append(":type=\"string\" other:xpath=\"/standardsProfiles/cycle/evaluationMonth\" desc=\"The month in which the currently effective seller level was computed. The value is always formatted as YYYY-MM. If the cycle is CURRENT, this value is the month and year the of the last eBay compliance evaluation. If this is for a PROJECTED cycle, the value is the month and year of the next scheduled evaluation.\" />");
    // The measures and the two boolean seller flags carry only a metric code. The Level,
    // ThresholdLowerBound, ThresholdUpperBound, ThresholdMetaData and Lookback columns that follow
    // carry neither a path nor a code, so nothing in this script says where their values are read
    // from.
    sb.append("<attr name=\"MinimumDaysOnSite\" xs:type=\"integer\" other:OLAPType=\"Measure\" other:internalname=\"MIN_DAYS_ON_SITE\" desc=\"Minimum days on site.\" />");
    sb.append("<attr name=\"Transactions\" xs:type=\"integer\" other:OLAPType=\"Measure\" other:internalname=\"MIN_TXN_COUNT\" desc=\"The total Transactions count.\" />");
    sb.append("<attr name=\"SalesAmount\" xs:type=\"decimal\" other:OLAPType=\"Measure\" other:internalname=\"MIN_GMV\" desc=\"The total Sales amount.\" />");
    sb.append("<attr name=\"TransactionDefectRate\" xs:type=\"decimal\" other:OLAPType=\"Measure\" other:internalname=\"DEFECTIVE_TRANSACTION_RATE\" desc=\"Transaction defect rate.\" />");
    sb.append("<attr name=\"CasesClosedWithoutSellerResolution\" xs:type=\"decimal\" other:OLAPType=\"Measure\" other:internalname=\"CLAIMS_SAF_RATE\" desc=\"Total cases closed without seller resolution.\" />");
    sb.append("<attr name=\"LateShipmentRate\" xs:type=\"decimal\" other:OLAPType=\"Measure\" other:internalname=\"SHIPPING_MISS_RATE\" desc=\"Late shipment rate.\" />");
    sb.append("<attr name=\"TrackingUploadedOnTimeAndValidated\" xs:type=\"decimal\" other:OLAPType=\"Measure\" other:internalname=\"VALID_TRACKING_UPLOADED_WITHIN_HANDLING_RATE\" desc=\"Tracking uploaded on time and validated.\" />");
    // BusinessSeller and PowerSeller use the same internalname mechanism as the measures but are
    // typed boolean and have no OLAPType.
    sb.append("<attr name=\"BusinessSeller\" xs:type=\"boolean\" other:internalname=\"BUSINESS_SELLER\" desc=\"Business seller critera met.\" />");
    sb.append("<attr name=\"PowerSeller\" xs:type=\"boolean\" other:internalname=\"POWER_SELLER\" desc=\"Power seller criteria met.\" />");
    sb.append("<attr name=\"MinimumDaysOnSiteLevel\" xs:type=\"string\" desc=\"The seller level for the MinimumDaysOnSite metric, which indicates how well the seller is doing in meeting eB");
    sb.append("ay's standards for this metric. Possible values are TOP_RATED, ABOVE_STANDARD, and BELOW_STANDARD.\" />");
    sb.append("<attr name=\"TransactionsLevel\" xs:type=\"string\" desc=\"The seller level for the Transactions metric, which indicates how well the seller is doing in meeting eBay's standards for this metric. Possible values are TOP_RATED, ABOVE_STANDARD, and BELOW_STANDARD.\" />");
    sb.append("<attr name=\"SalesAmountLevel\" xs:type=\"string\" desc=\"The seller level for the SalesAmount metric, which indicates how well the seller is doing in meeting eBay's standards for this metric. Possible values are TOP_RATED, ABOVE_STANDARD, and BELOW_STANDARD.\" />");
    sb.append("<attr name=\"TransactionDefectRateLevel\" xs:type=\"string\" desc=\"The seller level for the TransactionDefectRate metric, which indicates how well the seller is doing in meeting eBay's standards for this metric. Possible values are TOP_RATED, ABOVE_STANDARD, and BELOW_STANDARD.\" />");
    sb.append("<attr name=\"CasesClosedWithoutSellerResolutionLevel\" xs:type=\"string\" desc=\"The seller level for the CasesClosedWithoutSellerResolution metric, which indicates how well the seller is doing in meeting eBay's standards for this metric. Possible values are TOP_RATED, ABOVE_STANDARD, and BELOW_STANDARD.\" />");
    sb.append("<attr name=\"LateShipmentRateLevel\" xs:type=\"string\" desc=\"The seller level for the LateShipmentRate metric, which indicates how well the seller is doing in meeting eBay's standards for this metric. Possible values are TOP_RATED, ABOVE_STANDARD, and BELOW_STANDARD.\" />");
    sb.append("<attr name=\"TrackingUploadedOnTimeAndValidatedLevel\" xs:type=\"string\" desc=\"The seller level for the TrackingUploadedOnTimeAndValidated metric, which indicates how well the seller is doing in meeting eBay's standards for this metric. Possible values are TOP_RATED, ABOVE_STANDARD, and BELOW_STANDARD.\" />");
    sb.append("<attr name=\"BusinessSellerLevel\" xs:type=\"string\" desc=\"The seller level for the BusinessSeller metric, which indicates how well the seller is doing in meeting eBay's standards for thi");
    sb.append("s metric. Possible values are TOP_RATED, ABOVE_STANDARD, and BELOW_STANDARD.\" />");
    sb.append("<attr name=\"PowerSellerLevel\" xs:type=\"string\" desc=\"The seller level for the PowerSeller metric, which indicates how well the seller is doing in meeting eBay's standards for this metric. Possible values are TOP_RATED, ABOVE_STANDARD, and BELOW_STANDARD.\" />");
    // Lower bounds are declared for six metrics and upper bounds for seven. MinimumDaysOnSite and
    // TrackingUploadedOnTimeAndValidated have no upper bound, and TransactionDefectRate,
    // CasesClosedWithoutSellerResolution and LateShipmentRate have no lower bound. A new metric
    // therefore has to be checked against both lists.
    sb.append("<attr name=\"MinimumDaysOnSiteThresholdLowerBound\" xs:type=\"integer\" desc=\"Specifies the lowest number value for the MinimumDaysOnSite metric can be and still qualify for the currently assigned seller level.\" />");
    sb.append("<attr name=\"TransactionsThresholdLowerBound\" xs:type=\"integer\" desc=\"Specifies the lowest number value for the Transactions metric can be and still qualify for the currently assigned seller level.\" />");
    sb.append("<attr name=\"SalesAmountThresholdLowerBound\" xs:type=\"decimal\" desc=\"Specifies the lowest number value for the SalesAmount metric can be and still qualify for the currently assigned seller level.\" />");
    sb.append("<attr name=\"TrackingUploadedOnTimeAndValidatedThresholdLowerBound\" xs:type=\"decimal\" desc=\"Specifies the lowest number value for the TrackingUploadedOnTimeAndValidated metric can be and still qualify for the currently assigned seller level.\" />");
    // The bound columns for the two seller flags are typed boolean, matching the flags themselves,
    // while the other bounds use integer or decimal like their metric.
    sb.append("<attr name=\"BusinessSellerThresholdLowerBound\" xs:type=\"boolean\" desc=\"Specifies the lowest number value for the BusinessSeller metric can be and still qualify for the currently assigned seller level.\" />");
    sb.append("<attr name=\"PowerSellerThresholdLowerBound\" xs:type=\"boolean\" desc=\"Specifies the lowest number value for the PowerSeller metric can be and still qualify for the currently assigned seller level.\" />");
    sb.append("<attr name=\"TransactionsThresholdUpperBound\" xs:type=\"integer\" desc=\"Specifies the highest number value for the Transactions metric can be and still qualify for the currently assigned seller level. \" />");
    sb.append("<attr name=\"SalesAmountThresholdUpperBound\" xs:type=\"decimal\" desc=\"Specifies the highest number value for the SalesAmount metric can be and still quali");
    sb.append("fy for the currently assigned seller level. \" />");
    sb.append("<attr name=\"TransactionDefectRateThresholdUpperBound\" xs:type=\"decimal\" desc=\"Specifies the highest number value for the TransactionDefectRate metric can be and still qualify for the currently assigned seller level. \" />");
    sb.append("<attr name=\"CasesClosedWithoutSellerResolutionThresholdUpperBound\" xs:type=\"decimal\" desc=\"Specifies the highest number value for the CasesClosedWithoutSellerResolution metric can be and still qualify for the currently assigned seller level. \" />");
    sb.append("<attr name=\"LateShipmentRateThresholdUpperBound\" xs:type=\"decimal\" desc=\"Specifies the highest number value for the LateShipmentRate metric can be and still qualify for the currently assigned seller level. \" />");
    sb.append("<attr name=\"BusinessSellerThresholdUpperBound\" xs:type=\"boolean\" desc=\"Specifies the highest number value for the BusinessSeller metric can be and still qualify for the currently assigned seller level. \" />");
    sb.append("<attr name=\"PowerSellerThresholdUpperBound\" xs:type=\"boolean\" desc=\"Specifies the highest number value for the PowerSeller metric can be and still qualify for the currently assigned seller level. \" />");
    // Metadata columns exist for the seven non-boolean metrics only, and each is a plain string.
    // By the rule in the description, an expression such as [10,20) includes 10 and excludes 20.
    sb.append("<attr name=\"MinimumDaysOnSiteThresholdMetaData\" xs:type=\"string\" desc=\"An expression that indicates the inclusive and exclusive characteristics of the upper and lower threshold boundaries for the MinimumDaysOnSite metric. The expression consists of two values separated by a comma, which are bounded by either a parenthesis or a square bracket. The parenthesis excludes the adjacent value, while the square bracket includes it.\" />");
    sb.append("<attr name=\"TransactionsThresholdMetaData\" xs:type=\"string\" desc=\"An expression that indicates the inclusive and exclusive characteristics of the upper and lower threshold boundaries for the Transactions metric. The expression consists of two values separated by a comma, which are bounded by either a parenthesis or a square bracket. The parenthesis excludes the adjacent value, while the square ");
    sb.append("bracket includes it.\" />");
    sb.append("<attr name=\"SalesAmountThresholdMetaData\" xs:type=\"string\" desc=\"An expression that indicates the inclusive and exclusive characteristics of the upper and lower threshold boundaries for the SalesAmount metric. The expression consists of two values separated by a comma, which are bounded by either a parenthesis or a square bracket. The parenthesis excludes the adjacent value, while the square bracket includes it.\" />");
    sb.append("<attr name=\"TransactionDefectRateThresholdMetaData\" xs:type=\"string\" desc=\"An expression that indicates the inclusive and exclusive characteristics of the upper and lower threshold boundaries for the TransactionDefectRate metric. The expression consists of two values separated by a comma, which are bounded by either a parenthesis or a square bracket. The parenthesis excludes the adjacent value, while the square bracket includes it.\" />");
    sb.append("<attr name=\"CasesClosedWithoutSellerResolutionThresholdMetaData\" xs:type=\"string\" desc=\"An expression that indicates the inclusive and exclusive characteristics of the upper and lower threshold boundaries for the CasesClosedWithoutSellerResolution metric. The expression consists of two values separated by a comma, which are bounded by either a parenthesis or a square bracket. The parenthesis excludes the adjacent value, while the square bracket includes it.\" />");
    sb.append("<attr name=\"LateShipmentRateThresholdMetaData\" xs:type=\"string\" desc=\"An expression that indicates the inclusive and exclusive characteristics of the upper and lower threshold boundaries for the LateShipmentRate metric. The expression consists of two values separated by a comma, which are bounded by either a parenthesis or a square bracket. The parenthesis excludes the adjacent value, while the square bracket includes it.\" />");
    sb.append("<attr name=\"TrackingUploadedOnTimeAndValidatedThresholdMetaData\" xs:type=\"string\" desc=\"An expression that indicates the inclusive and exclusive characteristics of the upper and lower threshold ");
    sb.append("boundaries for the TrackingUploadedOnTimeAndValidated metric. The expression consists of two values separated by a comma, which are bounded by either a parenthesis or a square bracket. The parenthesis excludes the adjacent value, while the square bracket includes it.\" />");
    // Lookback start and end dates exist for six metrics. MinimumDaysOnSite and the two boolean
    // flags have none.
    sb.append("<attr name=\"TransactionsLookbackStartDate\" xs:type=\"datetime\" desc=\"The start date and time when the seller was evaluated for the Transactions metric.\" />");
    sb.append("<attr name=\"SalesAmountLookbackStartDate\" xs:type=\"datetime\" desc=\"The start date and time when the seller was evaluated for the SalesAmount metric.\" />");
    sb.append("<attr name=\"TransactionDefectRateLookbackStartDate\" xs:type=\"datetime\" desc=\"The start date and time when the seller was evaluated for the TransactionDefectRate metric.\" />");
    sb.append("<attr name=\"CasesClosedWithoutSellerResolutionLookbackStartDate\" xs:type=\"datetime\" desc=\"The start date and time when the seller was evaluated for the CasesClosedWithoutSellerResolution metric.\" />");
    sb.append("<attr name=\"LateShipmentRateLookbackStartDate\" xs:type=\"datetime\" desc=\"The start date and time when the seller was evaluated for the LateShipmentRate metric.\" />");
    sb.append("<attr name=\"TrackingUploadedOnTimeAndValidatedLookbackStartDate\" xs:type=\"datetime\" desc=\"The start date and time when the seller was evaluated for the TrackingUploadedOnTimeAndValidated metric.\" />");
    sb.append("<attr name=\"TransactionsLookbackEndDate\" xs:type=\"datetime\" desc=\"The end date and time when the seller was evaluated for the Transactions metric.\" />");
    sb.append("<attr name=\"SalesAmountLookbackEndDate\" xs:type=\"datetime\" desc=\"The end date and time when the seller was evaluated for the SalesAmount metric.\" />");
    sb.append("<attr name=\"TransactionDefectRateLookbackEndDate\" xs:type=\"datetime\" desc=\"The end date and time when the seller was evaluated for the TransactionDefectRate metric.\" />");
    sb.append("<attr name=\"CasesClosedWithoutSellerResolutionLookbackEndDate\" xs:type=\"datetime\" desc=\"The end date and time when the seller was evaluated for the CasesClosedWithoutS");
    sb.append("ellerResolution metric.\" />");
    sb.append("<attr name=\"LateShipmentRateLookbackEndDate\" xs:type=\"datetime\" desc=\"The end date and time when the seller was evaluated for the LateShipmentRate metric.\" />");
    sb.append("<attr name=\"TrackingUploadedOnTimeAndValidatedLookbackEndDate\" xs:type=\"datetime\" desc=\"The end date and time when the seller was evaluated for the TrackingUploadedOnTimeAndValidated metric.\" />");
    // SalesAmountCurrency closes the column list. It has no path or code, like the derived columns
    // above it.
    sb.append("<attr name=\"SalesAmountCurrency\" xs:type=\"string\" desc=\"The sales amount currency.\" />");
    sb.append("</rsb:info>");
    sb.append("<rsb:script method=\"GET\">");
    sb.append("<rsb:set attr=\"operationName\" value=\"SelectOp\" />");
    sb.append("<rsb:push op=\"ebayanalyticsadoProviderOperationCaller\" />");
    sb.append("</rsb:script>");
    sb.append("</rsb:script>");
    sp = sb.toString();
    // Stored as SELLERSTANDARDSPROFILE.RSD. The builder is reset next, before SYS_CONNECT is built
    // without it.
    connectorScripts.put("SELLERSTANDARDSPROFILE" + ".RSD", sp);
    sb.setLength(0);

    //SYS_CONNECT

    sp="<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Connect\" " +
        "description=\"This is a system table that allows you to test a connection.\"></rsb:info>" +
        "<rsb:set attr=\"operationName\" value=\"testconnection\" />" +
        "<rsb:push op=\"ebayanalyticsadoProviderOperationCaller\" /></rsb:script>";

    // SYS_CONNECT is one concatenated literal and never touches the builder, which is already
    // empty from the reset above. It declares no columns and has no GET wrapper, so its set of
    // operationName to testconnection and its push sit directly in the outer script.
    connectorScripts.put("SYS_CONNECT" + ".RSD", sp);

    // TRAFFICREPORTBYDAY
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Day is the grouping dimension, read from /records/dimensionValues/value. Every metric column
    // is marked other:selectable and names its metric code through other:internalname.
    sb.append("<rsb:info title=\"TrafficReportByDay\" description=\"Returns a report that details the user traffic received by a seller's listings per day.\">");
    sb.append("<attr name=\"Day\" xs:type=\"date\" other:xpath=\"/records/dimensionValues/value\" desc=\"The Day (individual date) by which the metrics are grouped.\" />");
    // ClickThroughRate and SalesConversionRate are typed double, and the impression and view
    // counts are integer. The same metric columns, with the same codes, appear again in
    // TrafficReportByListing.
    sb.append("<attr name=\"ClickThroughRate\" xs:type=\"double\" other:internalname=\"CLICK_THROUGH_RATE\" other:selectable=\"true\" desc=\"The number of times an item displays on the search results page divided by the number of times buyers clicked through to its View Item page.\" />");
    sb.append("<attr name=\"ListingImpressionSearchResultsPage\" xs:type=\"integer\" other:internalname=\"LISTING_IMPRESSION_SEARCH_RESULTS_PAGE\" other:selectable=\"true\" desc=\"The number of times the seller's listings displayed on the search results page. Note, the listing might not have been visible to the buyer due to its position on the page.\" />");
    sb.append("<attr name=\"ListingImpressionStore\" xs:type=\"integer\" other:internalname=\"LISTING_IMPRESSION_STORE\" other:selectable=\"true\" desc=\"The number of times the seller's listings displayed on the seller's store. Note, the listing might not have been visible to the buyer due to its position on the page.\" />");
    sb.append("<attr name=\"ListingImpressionTotal\" xs:type=\"integer\" other:internalname=\"LISTING_IMPRESSION_TOTAL\" other:selectable=\"true\" desc=\"The total number of times the seller's listings displayed on the search results page OR in the seller's store. The item is counted each time it displays on either page. However, the listing might not have been visible to the buyer due to its position on the page. This is a combination of: ListingImpressionSearchResultsPage + ListingImpressionStore.\" />");
    sb.append("<attr name=\"ListingViewsSourceDirect\" xs:type=\"integer\" other:internalname=\"LISTING_VIEWS_SOURCE_DIRECT\" other:selectable=\"true\" desc=\"The number of times a View Item page was directly accessed, such as when a buyer");
    sb.append(" navigates to the page using a bookmark.\" />");
    sb.append("<attr name=\"ListingViewsSourceOffEbay\" xs:type=\"integer\" other:internalname=\"LISTING_VIEWS_SOURCE_OFF_EBAY\" other:selectable=\"true\" desc=\"The number of times a View Item page was accessed via a site other than eBay, such as when a buyer clicks on a link to the listing from a search engine page.\" />");
    sb.append("<attr name=\"ListingViewsSourceOtherEbay\" xs:type=\"integer\" other:internalname=\"LISTING_VIEWS_SOURCE_OTHER_EBAY\" other:selectable=\"true\" desc=\"The number of times a View Item page was accessed from an eBay page that is not either the search results page or the seller's store.\" />");
    sb.append("<attr name=\"ListingViewsSourceSearchResultsPage\" xs:type=\"integer\" other:internalname=\"LISTING_VIEWS_SOURCE_SEARCH_RESULTS_PAGE\" other:selectable=\"true\" desc=\"The number of times the item displayed on the search results page.\" />");
    sb.append("<attr name=\"ListingViewsSourceStore\" xs:type=\"integer\" other:internalname=\"LISTING_VIEWS_SOURCE_STORE\" other:selectable=\"true\" desc=\"The number of times a View Item page was accessed via the seller's store.\" />");
    sb.append("<attr name=\"ListingViewsTotal\" xs:type=\"integer\" other:internalname=\"LISTING_VIEWS_TOTAL\" other:selectable=\"true\" desc=\"Total number of listings viewed. This number sums: ListingViewsSourceDirect, ListingViewsSourceOffEbay, ListingViewsSourceOtherEbay, ListingViewsSourceSearchResultsPage, ListingViewsSourceStore.\" />");
    sb.append("<attr name=\"SalesConversionRate\" xs:type=\"double\" other:internalname=\"SALES_CONVERSION_RATE\" other:selectable=\"true\" desc=\"The number of completed transactions divided by the number of View Item page views. Equals: TransactionsCount/ListingViewsTotal.\" />");
    sb.append("<attr name=\"TotalImpressionTotal\" xs:type=\"integer\" other:internalname=\"TOTAL_IMPRESSION_TOTAL\" other:selectable=\"true\" desc=\"The total number of times the seller's listings have displayed on any page or flow. It matches the value on the Seller Hub performance/traffic page. It includes the impre");
    sb.append("ssions from the ListingImpressionTotal metric plus any other impressions including those listings that display on pages other than search result and store. The item is counted each time it displays on either page. However, the listing might not have been visible to the buyer due to its position on the page.\" />");
    sb.append("<attr name=\"TransactionsCount\" xs:type=\"integer\" other:internalname=\"TRANSACTION\" other:selectable=\"true\" desc=\"The total number of completed transactions.\" />");
    // UsageStartDate and UsageEndDate read /startDate and /endDate at the top of the response,
    // which is the range the data actually covers. ReportStartDate and ReportEndDate below hold
    // the requested range.
    sb.append("<attr name=\"UsageStartDate\" xs:type=\"datetime\" other:xpath=\"/startDate\" desc=\"The start date of the actual date range of the report data.\" />");
    sb.append("<attr name=\"UsageEndDate\" xs:type=\"datetime\" other:xpath=\"/endDate\" desc=\"The end date of the actual date range of the report data.\" />");
    sb.append("<attr name=\"LastUpdatedDate\" xs:type=\"datetime\" other:xpath=\"/lastUpdatedDate\" desc=\"The last time the data returned in the report was updated.\" />");
    // MarketplaceId and ListingId are declared as input elements rather than attr, so in this
    // table they accept = or IN as parameters instead of being columns of the result.
    // MarketplaceId has no xs:type.
    sb.append("<input name=\"MarketplaceId\" other:filterable=\"true\" other:supportedoperators=\"=,IN\" desc=\"The eBay marketplace ID of the marketplace upon which the seller report is limited.\" />");
    // ReportStartDate and ReportEndDate are filterable with = only and carry other:mirror, so the
    // requested date range is given as an equality filter on these two columns.
    sb.append("<attr name=\"ReportStartDate\" xs:type=\"date\" other:filterable=\"true\" other:supportedoperators=\"=\" other:mirror=\"true\" desc=\"The requested start date of the date range used to calculate the report.\" />");
    sb.append("<attr name=\"ReportEndDate\" xs:type=\"date\" other:filterable=\"true\" other:supportedoperators=\"=\" other:mirror=\"true\" desc=\"The requested end date of the date range used to calculate the report. If you specify an report end date that is beyond the lastUpdatedDate value, eBay returns a report that contains data only up to the LastUpdateDate. For this reason, the provided ReportStartDate and ReportEndDate values used to request the report might not match with the report's actual date range: ReportStartDate - ReportEndDate.\" />");
    // The ListingId input's description is split across two appends. The joined text is one
    // element.
    sb.append("<input name=\"ListingId\" xs:type=\"string\" other:filterable=\"true\" other:supportedoperators=\"=,IN\" desc=\"The Id of the Listing by");
    sb.append(" which the metrics are grouped. You can get your ListingId-s from the TrafficReportByListing view.\" />");
    sb.append("</rsb:info>");
    sb.append("<rsb:script method=\"GET\">");
    sb.append("<rsb:set attr=\"operationName\" value=\"SelectOp\" />");
    sb.append("<rsb:push op=\"ebayanalyticsadoProviderOperationCaller\" />");
    sb.append("</rsb:script>");
    sb.append("</rsb:script>");
    sp = sb.toString();
    // Stored as TRAFFICREPORTBYDAY.RSD, with the builder cleared right after.
    connectorScripts.put("TRAFFICREPORTBYDAY" + ".RSD", sp);
    sb.setLength(0);

    // TRAFFICREPORTBYLISTING
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // Unlike the by-day table, ListingId here is a real column read from the dimension path,
    // filterable with = or IN. ListingName has neither a path nor a code, and there is no
    // ListingId input.
    sb.append("<rsb:info title=\"TrafficReportByListing\" description=\"Returns a report that details the user traffic received by a seller's listings per listing.\">");
    sb.append("<attr name=\"ListingId\" xs:type=\"string\" other:xpath=\"/records/dimensionValues/value\" other:filterable=\"true\" other:supportedoperators=\"=,IN\" desc=\"The Id of the Listing by which the metrics are grouped.\" />");
    // ListingName is the only column in this script without xs:type details beyond string and
    // without any source attribute.
    sb.append("<attr name=\"ListingName\" xs:type=\"string\" desc=\"The Listing Name.\" />");
    sb.append("<attr name=\"ClickThroughRate\" xs:type=\"double\" other:internalname=\"CLICK_THROUGH_RATE\" other:selectable=\"true\" desc=\"The number of times an item displays on the search results page divided by the number of times buyers clicked through to its View Item page.\" />");
    sb.append("<attr name=\"ListingImpressionSearchResultsPage\" xs:type=\"integer\" other:internalname=\"LISTING_IMPRESSION_SEARCH_RESULTS_PAGE\" other:selectable=\"true\" desc=\"The number of times the seller's listings displayed on the search results page. Note, the listing might not have been visible to the buyer due to its position on the page.\" />");
    sb.append("<attr name=\"ListingImpressionStore\" xs:type=\"integer\" other:internalname=\"LISTING_IMPRESSION_STORE\" other:selectable=\"true\" desc=\"The number of times the seller's listings displayed on the seller's store. Note, the listing might not have been visible to the buyer due to its position on the page.\" />");
    sb.append("<attr name=\"ListingImpressionTotal\" xs:type=\"integer\" other:internalname=\"LISTING_IMPRESSION_TOTAL\" other:selectable=\"true\" desc=\"The total number of times the seller's listings displayed on the search results page OR in the seller's store. The item is counted each time it displays on either page. However, the listing might not have been visible to the buyer due to its position on the page. This is a combination of: ListingImpressionSearchResultsPage + ListingImpressionStore.\" />");
    sb.append("<attr name=\"ListingViewsSourceDirect\" xs:type=\"integer\" other:internalname=\"LISTING_VIEWS_SOURCE_DIRECT\" other:selectable=\"true\" desc=\"The number of times a View Item page was directly accessed, such as when a buyer navigates to the page using a bookmark.\" />");
    sb.append("<attr name=\"ListingViewsSourceOffEbay\" xs:type=\"integer\" other:internalname=\"LISTING_VIEWS_SOURCE_OFF_EBAY\" other:selectable=\"true\" desc=\"The number of times a View Item page was accessed via a site other than eBay, such as when a buyer clicks on a link to the listing from a search engine page.\" />");
    sb.append("<attr name=\"ListingViewsSourceOtherEbay\" xs:type=\"integer\" other:internalname=\"LISTING_VIEWS_SOURCE_OTHER_EBAY\" other:selectable=\"true\" desc=\"The number of times a View Item page was accessed from an eBay page that is not either the search results page or the seller's store.\" />");
    sb.append("<attr name=\"ListingViewsSourceSearchResultsPage\" xs:type=\"integer\" other:internalname=\"LISTING_VIEWS_SOURCE_SEARCH_RESULTS_PAGE\" other:selectable=\"true\" desc=\"The number of times the item displayed on the search results page.\" />");
    sb.append("<attr name=\"ListingViewsSourceStore\" xs:type=\"integer\" other:internalname=\"LISTING_VIEWS_SOURCE_STORE\" other:selectable=\"true\" desc=\"The number of times a View Item page was accessed via the seller's store.\" />");
    sb.append("<attr name=\"ListingViewsTotal\" xs:type=\"integer\" other:internalname=\"LISTING_VIEWS_TOTAL\" other:selectable=\"true\" desc=\"Total number of listings viewed. This number sums: ListingViewsSourceDirect, ListingViewsSourceOffEbay, ListingViewsSourceOtherEbay, ListingViewsSourceSearchResultsPage, ListingViewsSourceStore.\" />");
    sb.append("<attr name=\"SalesConversionRate\" xs:type=\"double\" other:internalname=\"SALES_CONVERSION_RATE\" other:selectable=\"true\" desc=\"The number of completed transactions divided by the number of View Item page views. Equals: TransactionsCount/ListingViewsTotal.\" />");
    sb.append("<attr name=\"TotalImpressionTotal\" xs:type=\"integer\" other:internalname=\"TOTAL_IMPRESSION_TOTAL\" other:selectable=\"true\" desc=\"The total number of tim");
    sb.append("es the seller's listings have displayed on any page or flow. It matches the value on the Seller Hub performance/traffic page. It includes the impressions from the ListingImpressionTotal metric plus any other impressions including those listings that display on pages other than search result and store. The item is counted each time it displays on either page. However, the listing might not have been visible to the buyer due to its position on the page.\" />");
    sb.append("<attr name=\"TransactionsCount\" xs:type=\"integer\" other:internalname=\"TRANSACTION\" other:selectable=\"true\" desc=\"The total number of completed transactions.\" />");
    sb.append("<attr name=\"UsageStartDate\" xs:type=\"datetime\" other:xpath=\"/startDate\" desc=\"The start date of the actual date range of the report data.\" />");
    sb.append("<attr name=\"UsageEndDate\" xs:type=\"datetime\" other:xpath=\"/endDate\" desc=\"The end date of the actual date range of the report data.\" />");
    sb.append("<attr name=\"LastUpdatedDate\" xs:type=\"datetime\" other:xpath=\"/lastUpdatedDate\" desc=\"The last time the data returned in the report was updated.\" />");
    sb.append("<input name=\"MarketplaceId\" other:filterable=\"true\" other:supportedoperators=\"=,IN\" desc=\"The eBay marketplace ID of the marketplace upon which the seller report is limited.\" />");
    // These two attributes quote other:mirror with single quotes. XML treats single- and
    // double-quoted attribute values the same, so the meaning matches the by-day script.
    sb.append("<attr name=\"ReportStartDate\" xs:type=\"date\" other:filterable=\"true\" other:supportedoperators=\"=\" other:mirror='true' desc=\"The requested start date of the date range used to calculate the report.\" />");
    sb.append("<attr name=\"ReportEndDate\" xs:type=\"date\" other:filterable=\"true\" other:supportedoperators=\"=\" other:mirror='true' desc=\"The requested end date of the date range used to calculate the report. If you specify an report end date that is beyond the lastUpdatedDate value, eBay returns a report that contains data only up to the LastUpdateDate. For this reason, the provided ReportStartDate and ReportEndDate values used to request the report might not match with the report's actual date range: ReportStartDate - ReportEndDat");
    sb.append("e.\" />");
    sb.append("</rsb:info>");
    sb.append("<rsb:script method=\"GET\">");
    sb.append("<rsb:set attr=\"operationName\" value=\"SelectOp\" />");
    sb.append("<rsb:push op=\"ebayanalyticsadoProviderOperationCaller\" />");
    sb.append("</rsb:script>");
    sb.append("</rsb:script>");

    // Everything from here to the end of the initializer is a procedure or system script. Only
    // this one and SYS_EXTENSIONCOLUMNS among the rest use the .RSD extension.
    sp = sb.toString();
    connectorScripts.put("TRAFFICREPORTBYLISTING" + ".RSD", sp);
    sb.setLength(0);

    //GETOAUTHACCESSTOKEN

    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info " +
        "title=\"GetOAuthAccessToken\" description=\"Gets the OAuth access token from eBay. \">");
    // Procedures declare input and output elements in rsb:info instead of attr columns, and their
    // keys end in .RSB, so getScript needs, for example, GetOAuthAccessToken.rsb.
    sb.append("<input name=\"Verifier\" description=\"The verifier token returned by EBay after " +
        "using the URL obtained with GetOAuthAuthorizationURL.\" />");
    sb.append("<input name=\"CallbackUrl\" description=\"The URL the user will be redirected to " +
        "after authorizing your application.\" />");
    sb.append("<input name=\"RuName\" description=\"The Redirect URL name of the OAuth App in " +
        "the 'Application access' section.\" />");
    // AuthMode lists APP and WEB as its values and names APP as the default.
    sb.append("<input name=\"AuthMode\" description=\"The type of authentication mode to use. " +
        "Select App for getting authentication tokens via a desktop app. Select Web for getting " +
        "authentication tokens via a Web app.\" values=\"APP,WEB\" default=\"APP\" />");
    sb.append("<input name=\"State\" description=\"An opaque value used by the client to " +
        "maintain state between the request and callback.\" />");
    // A wildcard input is declared next to the named ones. Each of the three OAuth procedures ends
    // its input list with it.
    sb.append("<input name=\"*\" />");
    // Three outputs are declared: the access token, the refresh token and ExpiresIn, whose
    // description gives the unit as seconds.
    sb.append("<output name=\"OAuthAccessToken\" description=\"The OAuth token.\" />");
    sb.append("<output name=\"OAuthRefreshToken\" description=\"The OAuth refresh token.\" />");
    sb.append("<output name=\"ExpiresIn\" description=\"The remaining lifetime for the access " +
        "token in seconds.\" />");
    sb.append("</rsb:info>");
    sb.append("<rsb:set attr=\"OperationName\" value=\"GetOAuthAccessToken\" />");
    // The call names its output item out, and the push nested inside the call pushes that item.
    // The data scripts, by contrast, use a bare push of the operation.
    sb.append("<rsb:call op=\"ebayanalyticsadoProviderOperationCaller\" out=\"out\"><rsb:push item=\"out\" /></rsb:call>");
    sb.append("</rsb:script>");

    sp = sb.toString();
    // Stored as GETOAUTHACCESSTOKEN.RSB.
    connectorScripts.put("GETOAUTHACCESSTOKEN" + ".RSB", sp);
    sb.setLength(0);

    // GETOAUTHAUTHORIZATIONURL
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info " +
        "title=\"GetOAuthAuthorizationURL\" description=\"Gets the eBay authorization URL. " +
        "Access the URL returned in the output in an Internet browser. This requests the " +
        "access token that can be used as part of the connection string to eBay Analytics.\">");
    // The inputs are CallbackUrl, RuName, State and the wildcard, and the only output is URL. Its
    // description points to GetOAuthAccessToken as the next step, taking the verifier obtained
    // through that URL.
    sb.append("<input name=\"CallbackUrl\" description=\"The URL that eBay will return to after " +
        "the user has authorized your app.\" />");
    sb.append("<input name=\"RuName\" description=\"The Redirect URL name of the OAuth App in " +
        "the 'Application access' section.\" />");
    sb.append("<input name=\"State\" description=\"An opaque value used by the client to " +
        "maintain state between the request and callback.\" />");
    sb.append("<input name=\"*\" />");
    sb.append("<output name=\"URL\" description=\"The URL to be entered into a Web browser " +
        "to obtain the verifier token, which you will need to submit back with the " +
        "GetOAuthAccessToken stored procedure. \" />");
    sb.append("</rsb:info>");
    // Sets operationName to this procedure's own name, then calls the operation caller in the same
    // call-and-push form as GetOAuthAccessToken.
    sb.append("<rsb:set attr=\"operationName\" value=\"GetOAuthAuthorizationURL\" />");
    sb.append("<rsb:call op=\"ebayanalyticsadoProviderOperationCaller\" out=\"out\"><rsb:push item=\"out\" /></rsb:call>");
    sb.append("</rsb:script>");

    sp = sb.toString();
    connectorScripts.put("GETOAUTHAUTHORIZATIONURL" + ".RSB", sp);
    sb.setLength(0);

    // REFRESHOAUTHACCESSTOKEN
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info " +
        "title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used " +
        "for authentication with EBay.\">");
    // The descriptions here are quoted with single quotes inside the double-quoted Java string.
    // Either quote style is valid XML.
    sb.append("<input name=\"OAuthRefreshToken\" description='The refresh token used to get a " +
        "new OAuth Access Token.' />");
    sb.append("<input name=\"*\" />");
    sb.append("<output name=\"OAuthAccessToken\" description='The authentication token returned " +
        "from EBay.' />");
    sb.append("<output name=\"ExpiresIn\" description='The remaining lifetime on the access " +
        "token.' />");
    sb.append("</rsb:info>");
    sb.append("<rsb:set attr=\"operationName\" value=\"RefreshOAuthAccessToken\" />");
    // Unlike the other two OAuth procedures, this call has no out attribute and its nested push
    // names no item.
    sb.append("<rsb:call op=\"ebayanalyticsadoProviderOperationCaller\"><rsb:push /></rsb:call>");
    sb.append("</rsb:script>");

    sp = sb.toString();
    connectorScripts.put("REFRESHOAUTHACCESSTOKEN" + ".RSB", sp);
    sb.setLength(0);

    // SYS_ACTIVATELICENSE
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // The hidden system procedures have an empty description and push a core operation directly,
    // without setting operationName. This key is written as a single literal with .RSB already
    // attached, which gives the same form as name plus extension.
    sb.append("<rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">");
    // Both inputs are marked required, unlike any input of the OAuth procedures.
    sb.append("<input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" />");
    sb.append("<input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" />");
    sb.append("</rsb:info>");
    sb.append("<rsb:push op=\"coreInstallLicense\" />");
    sb.append("</rsb:script>");
    sp = sb.toString();
    // Stored as SYS_ACTIVATELICENSE.RSB.
    connectorScripts.put("SYS_ACTIVATELICENSE.RSB", sp);
    sb.setLength(0);

    // SYS_CLEARMETADATACACHE
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    sb.append("<rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">");
    // CacheType lists six accepted values, and neither CacheType nor Name is marked required.
    sb.append("<input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />");
    sb.append("<input name=\"Name\" desc=\"The table or procedure name.\" />");
    sb.append("</rsb:info>");
    // Pushes coreClearMetadataCache, the only script here that uses this operation.
    sb.append("<rsb:push op=\"coreClearMetadataCache\" />");
    sb.append("</rsb:script>");
    sp = sb.toString();
    connectorScripts.put("SYS_CLEARMETADATACACHE.RSB", sp);
    sb.setLength(0);

    // SYS_INSTALLTRIALLICENSE
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // This script pushes the same coreInstallLicense operation as SYS_ACTIVATELICENSE. The two
    // differ only in their declared inputs: here Name, Email and FileLocation, all required.
    sb.append("<rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">");
    sb.append("<input name=\"Name\" required=\"true\" desc=\"The user name.\" />");
    sb.append("<input name=\"Email\" required=\"true\" desc=\"The user email address.\" />");
    sb.append("<input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" />");
    sb.append("</rsb:info>");
    sb.append("<rsb:push op=\"coreInstallLicense\" />");
    sb.append("</rsb:script>");
    sp = sb.toString();
    connectorScripts.put("SYS_INSTALLTRIALLICENSE.RSB", sp);
    sb.setLength(0);

    // SYS_EXTENSIONCOLUMNS
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    // The title is lower-case, but the key below is upper-cased like every other, so getScript
    // finds it under any letter case. The script is marked internal and has an info block only,
    // with no script body to run.
    sb.append("<rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">");
    // The only extension column, NextPageToken, gets a fixed columnsize of 255 and is tagged
    // other:extension api_call.
    sb.append("<attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />");
    sb.append("</rsb:info>");
    sb.append("</rsb:script>");
    sp = sb.toString();
    // This entry brings the EBAYANALYTICS map to thirteen scripts: seven ending in .RSD and six
    // ending in .RSB.
    connectorScripts.put("SYS_EXTENSIONCOLUMNS" + ".RSD", sp);
    sb.setLength(0);

  }

/**
 * The constructor body is empty, but the field initializers still run, so a fresh instance starts
 * with an empty script map and an empty view list until forConnector replaces them.
 */
private EbayAnalyticsMetadata() {
}

/**
 * Returns null for a null or empty name, and for any name not in this instance's map. Otherwise it
 * upper-cases the name and reads the shared map. For example, "trafficreportbylisting.rsd" becomes
 * TRAFFICREPORTBYLISTING.RSD and returns that script, while "TrafficReportByListing" without .rsd
 * returns null.
 */
public String getScript(String name) {
    String script = null;
    if (name != null && name.length() > 0){
      // Upper-casing is what makes the lookup case-insensitive, because every stored key was
      // written in upper case.
      String scriptName = name.toUpperCase();
      if (this.scripts.containsKey(scriptName))
        script = this.scripts.get(scriptName);
    }
    return script;
  }

  /**
   * Returns the same list object stored in _views, so changes a caller makes to it are seen by
   * every instance for that connector. An instance for an unknown connector returns its own empty
   * list.
   */
  public List<String[]> getViews(){
    return this.views;
  }

  /**
   * Follows getScript's rules exactly, so a null, empty, unknown or extension-less name gives
   * false.
   */
  public boolean hasScript(String name) {
    return (getScript(name) != null);
  }

  /**
   * Declared here among the methods, but Java runs field initializers at construction regardless
   * of their position, which is why each new instance starts with an empty map.
   */
  private Hashtable<String, String> scripts = new Hashtable<String, String>();

  /**
   * Sizes the array from size() and fills it from the key enumeration. The names come out
   * upper-cased with their extensions and in Hashtable's internal order, not the order in which
   * they were registered. Nothing writes to the map after the static initializer, so the count and
   * the enumeration agree.
   */
  public String[] getScriptNames() {
    Enumeration<String> keys = this.scripts.keys();
    String[] names = new String[this.scripts.size()];
    // n advances once per key, and the loop ends when the enumeration is exhausted. For
    // EBAYANALYTICS this yields thirteen names, and for an unknown connector an empty array.
    for (int n = 0; keys.hasMoreElements(); ++n)
      names[n] = keys.nextElement();
    return names;
  }

  /**
   * Starts empty. forConnector swaps it for the registry's list when the connector is known.
   */
  private List<String[]> views = new ArrayList<String[]>();

  /**
   * Shorthand for forConnector("EbayAnalytics"), which always matches the entry the static
   * initializer registers.
   */
  public static EbayAnalyticsMetadata getInstance() throws ConnectorException {
    return forConnector("EbayAnalytics");
  }

  /**
   * Case-insensitive: "ebayanalytics" and "EBAYANALYTICS" both return true. A null name throws
   * NullPointerException from toUpperCase.
   */
  public static boolean isKnownConnector(String name) {
    String connectorName = name.toUpperCase();
    return _scripts.containsKey(connectorName);
  }

  /**
   * Returns a new instance on every call and never returns null. For a known name, the instance
   * reads the shared registry entries. For an unknown name, it keeps its empty map and list, so
   * getScript returns null and getScriptNames returns an empty array. A null name throws
   * NullPointerException from toUpperCase.
   */
  public static EbayAnalyticsMetadata forConnector(String name) throws ConnectorException {
    String connectorName = name.toUpperCase();

    EbayAnalyticsMetadata metadata = new EbayAnalyticsMetadata();
    // Only _scripts is checked. The view list is then taken from _views with the same key, which
    // registerViews filled for EBAYANALYTICS, so views is never null for the one registered
    // connector.
    if (!_scripts.containsKey(connectorName)) {
      return metadata;
    }
    else{
      // Assigns the registry's map itself, not a copy, so all instances for one connector share
      // one map.
      metadata.scripts = _scripts.get(connectorName);
      metadata.views = _views.get(connectorName);
    }

    return metadata;
  }

  /**
   * Registers the list before filling it. addDefaultViews fills the same object, so the filled
   * entries are visible through _views afterwards.
   */
  private static void registerViews() {
    String connectorName = "EbayAnalytics".toUpperCase();
    List<String[]> connectorViews = new ArrayList<String[]>();
    _views.put(connectorName, connectorViews);
    addDefaultViews(connectorViews);
  }

  /**
   * Adds five descriptors, one per data table, and none for SYS_CONNECT or SYS_EXTENSIONCOLUMNS.
   * Each array holds eleven strings: VIEW, then five name-value pairs for title, description,
   * isInsertable, isUpdateable and isDeletable. All three flags are false, so every view is
   * read-only.
   */
  private static void addDefaultViews(List<String[]> connectorViews) {
    // The title and description are copied from the rsb:info of the matching script, letter for
    // letter, so an edit to one should be repeated in the other.
    connectorViews.add(new String[]{"VIEW", "title", "CustomerServiceMetricByCategory",
        "description", "Returns a seller's performance and rating for the customer service metric by the primary proudct categories.",
        "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
    connectorViews.add(new String[]{"VIEW", "title", "CustomerServiceMetricByShippingRegion",
        "description", "Returns a seller's performance and rating for the customer service metric by the established shipping corridors.",
        "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
    connectorViews.add(new String[]{"VIEW", "title", "SellerStandardsProfile",
        "description", "Returns the standards profiles for the associated seller.",
        "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
    connectorViews.add(new String[]{"VIEW", "title", "TrafficReportByDay",
        "description", "Returns a report that details the user traffic received by a seller's listings per day.",
        "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
    connectorViews.add(new String[]{"VIEW", "title", "TrafficReportByListing",
        "description", "Returns a report that details the user traffic received by a seller's listings per listing.",
        "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
  }
}
