package EldeTec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The items of a message in the order they were set; names ignore case, and setting a name again
 * replaces its item.
 */
public class Headers {
  private LinkedHashMap<String, Item> items = new LinkedHashMap<>();

  public String get(String name) {
    Item item = items.get(name.toLowerCase());
    return item == null ? null : item.getValue();
  }

  /**
   * A null value removes the item.
   */
  public void set(String name, String value) {
    if (value == null)
      items.remove(name.toLowerCase());
    else
      add(new Item(name, value));
  }

  /**
   * Sets the values joined by commas; null removes the item.
   */
  public void setList(String name, Vector values) {
    set(name, values == null ? null : String.join(",", values));
  }

  public void add(Item item) {
    items.put(item.getName().toLowerCase(), item);
  }

  public void addAll(Headers other) {
    for (Item item : other.items.values())
      add(item);
  }

  /**
   * The items whose names match the pattern, in which '*' stands for any text.
   */
  public Item[] getAll(String pattern, boolean ignoreCase) {
    ArrayList<Item> found = new ArrayList<>();
    Pattern regex = toRegex(pattern, ignoreCase);
    for (Item item : items.values())
      if (regex.matcher(item.getName()).matches())
        found.add(item);
    return found.toArray(new Item[0]);
  }

  /**
   * Removes the items whose names match the pattern, in which '*' stands for any text.
   */
  public void clear(String pattern) {
    Pattern regex = toRegex(pattern, true);
    items.values().removeIf(item -> regex.matcher(item.getName()).matches());
  }

  private static Pattern toRegex(String pattern, boolean ignoreCase) {
    String regex = ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q");
    return Pattern.compile(regex, ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
  }
}
