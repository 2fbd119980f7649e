/*
 * Adapts one operation call to OperationContext. Reads come from the input message's headers and
 * writes go to the output message's headers. push hands those output headers, with the execution
 * context, to the HeadProcessor, so an operation can set values and push more than once.
 */
package EldeTec;

/**
 * One call of an operation: its input message, the output message it pushes to the runner, and
 * the context's variables.
 */
public class OperationCall implements OperationContext {
  private ExecutionContext context;
  private Message input;
  private Message output;
  private Message variables;
  private HeadProcessor processor;

  public OperationCall(ExecutionContext context, Message input, Message output, Message variables, HeadProcessor processor) {
    this.context = context;
    this.input = input;
    this.output = output;
    this.variables = variables;
    this.processor = processor;
  }

  public Message getInput() {
    return input;
  }

  @Override
  public String getInput(String name) {
    return input.getHeaders().get(name);
  }

  @Override
  public Message getOutput() {
    return output;
  }

  @Override
  public void setOutput(String name, String value) {
    output.getHeaders().set(name, value);
  }

  @Override
  public void push() throws ConnectorException {
    // Each push passes the output headers as they stand at that moment, so values set by earlier
    // setOutput calls go along.
    processor.processHead(context, output.getHeaders());
  }

  /**
   * Attributes come from the execution context, not from the input message.
   */
  public Object getAttribute(String name) {
    return context.getAttribute(name);
  }
}
