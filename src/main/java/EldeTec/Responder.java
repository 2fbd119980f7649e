package EldeTec;

/**
 * Shapes an operation's call: its input from the context's input variables, the container its
 * output goes into, and its description for an info request.
 */
public class Responder {
  /**
   * In raw mode the input is the input variables alone.
   */
  public boolean raw = false;
  private String description;
  private String name;
  private String[] containers;

  public Responder(String description, String name) {
    this.description = description;
    this.name = name;
  }

  public void setContainers(String[] containers) {
    this.containers = containers;
  }

  /**
   * The first container, or null.
   */
  public String getContainerName() {
    return containers == null || containers.length == 0 ? null : containers[0];
  }

  /**
   * A new set of headers holding the context's input variables.
   */
  public Headers parse(Headers headers, ExecutionContext context) {
    Headers head = new Headers();
    head.addAll(context.getInputVariables());
    return head;
  }

  /**
   * Writes the operation's name, description and container to the context's response.
   */
  public void writeInfo(ExecutionContext context) {
    context.response.append("<rsb:info title=\"").append(name).append("\" description=\"")
        .append(StringUtils.coalesce(description, "")).append("\" container=\"")
        .append(StringUtils.coalesce(getContainerName(), "")).append("\" />");
  }
}
