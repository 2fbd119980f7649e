package EldeTec;

import java.util.Calendar;

/**
 * Facts about this product shown to the person, such as on the OAuth callback page.
 */
public class ProductInfo {
  private static final ProductInfo instance = new ProductInfo();

  public static ProductInfo getInstance() {
    return instance;
  }

  /**
   * The current year.
   */
  public int getCopyrightYear() {
    return Calendar.getInstance().get(Calendar.YEAR);
  }
}
