package EldeTec;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Masks the values of sensitive settings in text before it is logged.
 */
public class SensitiveDataMasker {
  private ArrayList settings = new ArrayList<>();

  public void setSensitiveSettings(ArrayList settings) {
    this.settings = settings;
  }

  /**
   * In "key_value" text (name=value pairs split by '&', ';' or white space) each sensitive
   * setting's value becomes "****"; text of another format is returned as it is.
   */
  public String mask(String text, String format) {
    if (!"key_value".equals(format))
      return text;
    for (Object name : settings)
      text = text.replaceAll("(?i)(^|[&;?\\s])(" + Pattern.quote(name.toString()) + "=)[^&;\\s]*", "$1$2****");
    return text;
  }
}
