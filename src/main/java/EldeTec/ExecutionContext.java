package EldeTec;

import java.util.Hashtable;
import java.util.Stack;

/**
 * What the host hands an operation runner: the request, the operations by name (the built-in
 * ones too), headers and variables, attributes such as "interruptcallback", the processor that
 * takes the pushed output, and the response an info request is written to.
 */
public class ExecutionContext {
  public static class Request {
    /**
     * "info" asks for the operation's description instead of running it.
     */
    public String action;
  }

  public Request request = new Request();
  public Stack pathStack = new Stack();
  public StringBuilder response = new StringBuilder();
  private Hashtable<String, Operation> operations = new Hashtable<>();
  private Hashtable<String, Object> attributes = new Hashtable<>();
  private Headers headers = new Headers();
  private Headers responseHeaders = new Headers();
  private Headers variables = new Headers();
  private Headers inputVariables = new Headers();
  private HeadProcessor nextProcessor;

  public ExecutionContext() {
    for (BuiltinOperations operation : BuiltinOperations.values())
      setOperation(operation.name(), operation);
  }

  public void setOperation(String name, Operation operation) {
    operations.put(name.toLowerCase(), operation);
  }

  /**
   * The operation of that name, in any case.
   */
  public Operation getOperation(String name) throws ConnectorException {
    Operation operation = operations.get(name.toLowerCase());
    if (operation == null)
      throw Errors.inputError("Operation {0} could not be found.", name);
    return operation;
  }

  public Headers getHeaders() {
    return headers;
  }

  public Headers getResponseHeaders() {
    return responseHeaders;
  }

  public Headers getVariables() {
    return variables;
  }

  public Headers getInputVariables() {
    return inputVariables;
  }

  public HeadProcessor getNextProcessor() {
    return nextProcessor;
  }

  public void setNextProcessor(HeadProcessor nextProcessor) {
    this.nextProcessor = nextProcessor;
  }

  public Object getAttribute(String name) {
    return attributes.get(name);
  }

  public void setAttribute(String name, Object value) {
    attributes.put(name, value);
  }
}
