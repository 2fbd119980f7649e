/*
 * Mutable holder for one boolean flag that callers read and set directly.
 */
package EldeTec;

public final class BooleanOption {
  public boolean enabled;
}
