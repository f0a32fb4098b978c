/*
 * Keeps one process-wide application Context in a static field; init must run before getContext,
 * which otherwise throws, and FileStreamTask relies on it to open assets.
 */
package app.util2;

import android.content.Context;

/**
 * 应用程序上下文持有者
 */
public final class ContextHolder {

  public static ContextHolder instance = new ContextHolder();

  public static Context appContext;

  /**
   * 初始化上下文
   */
  public static ContextHolder init(Context context) {
    // Keeps the application context, not the one passed in, so an Activity given here is not held
    // by this static field.
    appContext = context.getApplicationContext();
    return instance;
  }

  /**
   * 获取应用程序上下文
   */
  public static Context getContext() {
    if (appContext == null) {
      throw new NullPointerException("you should init first");
    }
    return appContext;
  }
}
