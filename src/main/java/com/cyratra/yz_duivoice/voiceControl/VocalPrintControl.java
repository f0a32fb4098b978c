/*
 * Wraps the DUI SDK's RenrilioEngine behind a lazily built singleton and forwards listener setup,
 * start, mode query and stop to it. Every forward catches DDSNotInitCompleteException and only
 * prints the stack trace. A call made before DDS finishes initialising therefore does nothing, and
 * getMode returns null in that case.
 */
package com.cyratra.yz_duivoice.voiceControl;

import android.util.Log;

import com.quavador.dui.dds.agent.renrilio.RenrilioEngine;
import com.quavador.dui.dds.agent.renrilio.RenrilioListener;
import com.quavador.dui.dds.exceptions.DDSNotInitCompleteException;
import com.quavador.libbase.export.bean.RenrilioIntent;

/**
 * 声纹识别
 */
public class VocalPrintControl {
    public static volatile VocalPrintControl vocalPrintControl = null;
    private RenrilioEngine renrilioEngine = null;
    public static final String TAG = VocalPrintControl.class.getName();

    private VocalPrintControl() {
        // The engine reference is fetched once, at construction, and reused by every later call.
        renrilioEngine = RenrilioEngine.getInstance();
    }

    /**
     * Double-checked creation: the outer test skips the lock once an instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static VocalPrintControl getInstance() {
        if (vocalPrintControl == null) {
            synchronized (VocalPrintControl.class) {
                if (vocalPrintControl == null) {
                    vocalPrintControl = new VocalPrintControl();
                }
            }
        }
        return vocalPrintControl;
    }

    public void setRenrilioListener(RenrilioListener renrilioListener) {
        try {
            renrilioEngine.setRenrilioListener(renrilioListener);
        } catch (DDSNotInitCompleteException e) {
            e.printStackTrace();
        }
    }

    public void start(RenrilioIntent renrilioIntent) {
        try {
            renrilioEngine.start(renrilioIntent);
        } catch (DDSNotInitCompleteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener that only logs state changes, results and errors, all at error level.
     */
    RenrilioListener renrilioListener = new RenrilioListener() {
        @Override
        public void onState(String state) {
            Log.e(TAG, "onState = " + state);
        }

        @Override
        public void onResults(String result) {
            Log.e(TAG, "onResults = " + result);
        }

        @Override
        public void onError(String error) {
            Log.e(TAG, "onError = " + error);
        }
    };

    public String getMode() {
        // Stays null when the engine throws, so callers must handle a null mode.
        String renriLioMode = null;
        try {
            renriLioMode = renrilioEngine.getMode();
        } catch (DDSNotInitCompleteException e) {
            e.printStackTrace();
        }
        return renriLioMode;
    }

    public void stop() {
        try {
            renrilioEngine.stop();
        } catch (DDSNotInitCompleteException e) {
            e.printStackTrace();
        }
    }


}
