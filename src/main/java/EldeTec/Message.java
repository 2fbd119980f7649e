package EldeTec;

/**
 * A named set of items: an operation's input, its output, or variables.
 */
public class Message {
  private String name;
  private Headers headers;

  /**
   * A message over these headers, not a copy: changing one changes the other.
   */
  public Message(Headers headers) {
    this.headers = headers;
  }

  public Message(Item[] items) {
    headers = new Headers();
    for (Item item : items)
      headers.add(item);
  }

  public Headers getHeaders() {
    return headers;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void add(Item item) {
    headers.add(item);
  }

  public void clear(String pattern) {
    headers.clear(pattern);
  }
}
