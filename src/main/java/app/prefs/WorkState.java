/*
 * Tracks one of three string states, starting idle. The instance predicates test the field, while
 * the static overloads test any given string against the same constants.
 */
package app.prefs;

import android.text.TextUtils;

/**
 * 工作状态类 用于跟踪应用程序的工作状态
 */
public class WorkState {

  public static final String STATE_IDLE = "idle";
  public static final String STATE_BUSY = "busy";
  public static final String STATE_WAIT = "wait";
  /**
   * setState accepts any string, null included, so all three predicates can be false at once.
   */
  public String state = STATE_IDLE;

  public String getState() {
    return state;
  }

  public boolean isBusy() {
    return TextUtils.equals(state, STATE_BUSY);
  }

  public boolean isIdle() {
    return TextUtils.equals(state, STATE_IDLE);
  }

  public boolean isWait() {
    return TextUtils.equals(state, STATE_WAIT);
  }

  public void setBusy() {
    state = STATE_BUSY;
  }

  public void setIdle() {
    state = STATE_IDLE;
  }

  public void setWait() {
    state = STATE_WAIT;
  }

  /**
   * Compared with TextUtils.equals, so null is accepted and never matches a state constant.
   */
  public static boolean isBusy(String state) {
    return TextUtils.equals(state, STATE_BUSY);
  }

  public static boolean isIdle(String state) {
    return TextUtils.equals(state, STATE_IDLE);
  }

  public static boolean isWait(String state) {
    return TextUtils.equals(state, STATE_WAIT);
  }

  /**
   * True when the argument equals the current state; two nulls also count as a match.
   */
  public boolean matchesState(String state) {
    return TextUtils.equals(state, this.state);
  }

  public void setState(String state) {
    this.state = state;
  }
}
