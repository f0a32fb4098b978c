/*
 * Returns a random UUID as 32 lowercase hex characters, with the hyphens of the standard string
 * form removed.
 */
package app.util2;

import java.util.UUID;

/**
 * UUID生成工具类
 */
public class UuidUtil {

  /**
   * 生成无横线的UUID
   */
  public static String generateUuid() {
    String rawUuid = UUID.randomUUID().toString();
    return rawUuid.replace("-", "");
  }
}
