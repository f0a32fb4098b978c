/*
 * Switch whose isEnabled always returns false, with no state behind it.
 */
package com.quavador.debuglog;

public final class LogSwitch {

    static {
        System.getProperty("line.separator");
    }

    public static boolean isEnabled(){
        return false;
    }
}
