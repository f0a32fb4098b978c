// Stand-in for the engine library's com.quavador.lite.AuthType (vendor SDK, not available).
package com.quavador.lite;

public enum AuthType {
    TRIAL, OFFLINE, ONLINE
}
