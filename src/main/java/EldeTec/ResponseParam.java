package EldeTec;

/**
 * One name and value of a provider's answer.
 */
public class ResponseParam extends Item {
  public ResponseParam(String name, String value) {
    super(name, value);
  }
}
