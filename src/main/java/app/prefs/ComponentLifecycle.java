/*
 * Contract for components that are set up with a Context through init and torn down through
 * release.
 */
package app.prefs;

import android.content.Context;

/**
 * 组件生命周期接口
 *
 * <p>定义组件的初始化和释放方法
 */
public interface ComponentLifecycle {

  void init(Context context);

  void release();
}
