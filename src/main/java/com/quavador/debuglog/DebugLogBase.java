/*
 * Abstract base for DebugLogger whose static block only reads the line.separator property.
 */
package com.quavador.debuglog;

/**
 * Common base of the SDK loggers.
 */
public abstract class DebugLogBase {
  static {
    System.getProperty("line.separator");
  }
}
