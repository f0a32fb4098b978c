/*
 * The app's answer to a custom-greeting request (/WakeupEngine/getCustomGreeting), read with Gson:
 * the greeting to say for this wake-up.
 */
package com.quavador.dds.libwakeup.bean;

public class CustomGreeting {
    public String greeting;

    public String getGreeting() {
        return greeting;
    }
}
