package EldeTec;

/**
 * The core operations the connector's SYS_ scripts push, found by name like any other. The runner
 * runs them on its input items through setInput and run rather than execute.
 */
public enum BuiltinOperations implements Operation {
  // Named as the scripts push them.
  coreInstallLicense,
  coreClearMetadataCache;

  private static final String CACHE_TYPES = "All,Tables,Views,TableColumns,Procedures,ProcedureParameters";
  private static final Message[] inputs = new Message[2];

  /**
   * The built-in's number, or -1 for any other operation.
   */
  public static int indexOf(Operation operation) {
    return operation instanceof BuiltinOperations ? ((BuiltinOperations) operation).ordinal() : -1;
  }

  public static void setInput(Message input, int typeId) {
    inputs[typeId] = input;
  }

  /**
   * Installing a license always ends refused: there is no license server. Clearing the metadata
   * cache takes a CacheType of All (the default), Tables, Views, TableColumns, Procedures or
   * ProcedureParameters; this connector's metadata is built in, so there is nothing to drop and
   * the result reports success.
   */
  public static Item[] run(int typeId) throws ConnectorException {
    if (values()[typeId] == coreInstallLicense)
      throw new ConnectorException("LICENSE", "The license could not be installed: no license server is available.", null);
    String cacheType = StringUtils.coalesce(inputs[typeId].getHeaders().get("CacheType"), "All");
    if (!("," + CACHE_TYPES.toLowerCase() + ",").contains("," + cacheType.toLowerCase() + ","))
      throw Errors.inputError("CacheType must be one of {0}.", CACHE_TYPES);
    return new Item[] { new Item("Success", "true") };
  }

  @Override
  public void execute(OperationContext context) throws ConnectorException {
    throw new ConnectorException(name(), "The built-in operation " + name() + " runs through OperationRunner.", null);
  }

  @Override
  public String getContainer() {
    return null;
  }
}
