/*
 * Runs one operation inside an execution context and acts as the head processor for it. The
 * operation is either given directly or looked up by a key parsed from an input name, and that
 * parse also fills the request headers. execute merges the context headers, lets a lazily created
 * Responder parse them, wraps the input, output and variables in Messages, sets "_path" for the
 * duration of the call, and normalizes the exceptions it rethrows. processHead forwards head
 * processing to the next processor that execute captured.
 */
package EldeTec;

public class OperationRunner implements HeadProcessor, ContextRunner {
  private String name;
  private String operationKey;
  private String inputName = "";
  private String suffix = "";
  private Headers headers = new Headers();
  private Operation operation;
  private Responder responder = null;
  private HeadProcessor nextProcessor = null;
  public OperationRunner(String inputArg) throws ConnectorException {
    inputName = inputArg;
    // The key parse also fills headers from the input name. The key doubles as the display name,
    // while a directly supplied operation gets the fixed name "RSBOperation".
    operationKey = OperationNames.parse(inputName, headers);
    name = operationKey;
  }
  public OperationRunner(Operation operationArg) throws ConnectorException {
    operation = operationArg;
    operationKey = OperationNames.of(operation);
    name = "RSBOperation";
  }
  @Override
  public void run(ExecutionContext context, boolean binary) throws ConnectorException {
    // Fresh headers on each run, so values from an earlier run do not carry over.
    headers = new Headers();
    Operation runOperation = operation;
    // A name-built runner resolves its operation from the context on each run and reparses its
    // name into the new headers.
    if (runOperation == null) {
      runOperation = context.getOperation(operationKey);
      OperationNames.parse(inputName + suffix, headers);
    }
    execute(runOperation, context);
  }
  private void invoke(Operation operationArg, OperationCall contextArg) throws ConnectorException {
    // -1 means the operation is not built in. Otherwise the input headers become the built-in's
    // input, and each result item is added to the output and pushed as a separate row.
    int typeId = BuiltinOperations.indexOf(operationArg);
    // Built-in operations run on the input items and push each result item.
    if (typeId != -1) {
      Item[] columns;
      Item[] contentColumns = contextArg.getInput().getHeaders().getAll("*", true);
      BuiltinOperations.setInput(new Message(contentColumns), typeId);
      columns = BuiltinOperations.run(typeId);
      for (int i = 0; i < columns.length; i++) {
        contextArg.getOutput().add(columns[i]);
        contextArg.push();
      }
    }
    else {
      InterruptCallback callback = null;
      // An interruptible operation is registered with the context's callback only while it
      // executes, and the finally block unregisters it even when it throws.
      if (operationArg instanceof InterruptibleOperation && contextArg.getAttribute("interruptcallback") != null) {
        callback = (InterruptCallback)contextArg.getAttribute("interruptcallback");
        callback.register((InterruptibleOperation)operationArg);
      }
      try {
        operationArg.execute(contextArg);
      }
      finally {
        if (callback != null) {
          callback.unregister((InterruptibleOperation)operationArg);
        }
      }
    }
  }
  public void execute(Operation operationArg, ExecutionContext context) throws ConnectorException {
    // The responder is created on first use and reused afterwards, so its container list comes
    // from the first operation executed.
    if (responder == null) {
      responder = new Responder(null, name);
      String containerName = operationArg.getContainer();
      if (containerName != null)
        responder.setContainers(new String[] { containerName });
    }
    if (context.request.action != null && context.request.action.equals("info")) {
      responder.writeInfo(context);
    }
    else {
      headers.addAll(context.getHeaders());
      Headers head = responder.parse(headers, context);
      // A raw responder keeps only its parsed headers, otherwise the merged request headers are
      // added to them.
      if (!responder.raw)
        head.addAll(headers);
      Message in = new Message(head);
      Message outputHead = new Message(context.getResponseHeaders());
      Message out = new Message(context.getVariables());
      Headers inputHead = context.getVariables();
      String containerName = responder.getContainerName();
      nextProcessor = context.getNextProcessor();
      if (!OperationNames.isEmpty(containerName))
        outputHead.setName(containerName);
      try {
        // "_path" holds the top of the path stack during the call and is cleared in finally
        // whether or not the call fails.
        inputHead.set("_path", (String)context.pathStack.peek());
        invoke(operationArg, new OperationCall(context, in, outputHead, out, this));
      }
      catch (Exception t) {
        // Halt and exit signals pass through unchanged. A connector error with no code is
        // rewrapped with an error source built from the operation key, and any other exception is
        // wrapped the same way.
        if (t instanceof HaltException) {
          throw (HaltException)t;
        }
        else if (t instanceof ExitException)
          throw (ExitException)t;
        else if (t instanceof ConnectorException)
          if (((ConnectorException)t).getCode() == null || ((ConnectorException)t).getCode().length() == 0) {
            throw new ConnectorException(OperationNames.toErrorSource(operationKey), ((ConnectorException)t).getMessage(), t);
          }
          else
            throw (ConnectorException)t;
        else
          throw new ConnectorException(OperationNames.toErrorSource(operationKey), t.getMessage(), t);
      }
      finally {
        inputHead.setList("_path", null);
      }
    }
  }
  @Override
  public void processHead(ExecutionContext context, Headers head) throws ConnectorException {
    // Does nothing until execute has captured a next processor. Output variables are copied into
    // the input variables first, unless both are the same object.
    if (nextProcessor != null) {
      Headers i = context.getInputVariables();
      Headers o = context.getVariables();
      if (i != o) {
        i.addAll(o);
      }
      nextProcessor.processHead(context, head);
    }
  }
}
