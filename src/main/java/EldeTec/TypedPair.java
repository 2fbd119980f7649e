/*
 * Pair whose type is set to 5 after the base constructor runs.
 */
package EldeTec;

public class TypedPair extends BasePair {
  public TypedPair(Object localKey, Object reference) {
    super(localKey, reference);
    setType(5);
  }
}
