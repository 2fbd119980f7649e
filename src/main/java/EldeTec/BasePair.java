package EldeTec;

/**
 * A local key paired with the object it refers to, tagged with a type.
 */
public class BasePair {
  private Object localKey;
  private Object reference;
  private int type;

  public BasePair(Object localKey, Object reference) {
    this.localKey = localKey;
    this.reference = reference;
  }

  public void setType(int type) {
    this.type = type;
  }
}
