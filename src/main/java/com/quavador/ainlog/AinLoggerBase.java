/*
 * Abstract base for AinLogger whose static block only reads the line.separator property.
 */
package com.quavador.ainlog;

/**
 * Common base of the SDK loggers.
 */
public abstract class AinLoggerBase {
  static {
    System.getProperty("line.separator");
  }
}
