/*
 * Case-sensitive, null-safe checks of a mode string against FULL_DUPLEX and HALF_DUPLEX; any other
 * value, null included, fails both.
 */
package app.prefs;

import android.text.TextUtils;

/**
 * 双工模式检查工具类
 */
public class DuplexModes {

  /**
   * 检查是否为全双工模式
   */
  public static boolean isFullDuplex(String mode) {
    final String FULL_DUPLEX = "FULL_DUPLEX";
    return TextUtils.equals(mode, FULL_DUPLEX);
  }

  /**
   * 检查是否为半双工模式
   */
  public static boolean isHalfDuplex(String mode) {
    final String HALF_DUPLEX = "HALF_DUPLEX";
    return TextUtils.equals(mode, HALF_DUPLEX);
  }
}
