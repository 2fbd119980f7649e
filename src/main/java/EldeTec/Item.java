package EldeTec;

/**
 * One named value of a message: an input, an output column or a variable.
 */
public class Item {
  private String name;
  private String value;

  public Item(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
