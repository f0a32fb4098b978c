// Stand-in for the engine library's com.quavador.lite.SemanticType (vendor SDK, not available).
package com.quavador.lite;

public enum SemanticType {
    AIDUI, BCDV2
}
