package EldeTec;

import java.util.Hashtable;

/**
 * The message, numeric code and named details of an error, made with ErrorInfo.Builder.
 */
public class ErrorInfo {
  private String message;
  private int code;
  private Hashtable<String, String> details = new Hashtable<>();

  public static class Builder {
    private ErrorInfo info = new ErrorInfo();

    public Builder setMessage(String message) {
      info.message = message;
      return this;
    }

    public Builder setCode(int code) {
      info.code = code;
      return this;
    }

    /**
     * A null value adds nothing.
     */
    public Builder addDetail(String name, String value) {
      if (value != null)
        info.details.put(name, value);
      return this;
    }

    public ErrorInfo build() {
      return info;
    }
  }

  ConnectorException toException(Throwable cause) {
    return new ConnectorException(String.valueOf(code), message, cause);
  }
}
