// Stand-in for the engine library's com.quavador.export.SkillContext (vendor SDK, not available); callers use it and its Builder as types only.
package com.quavador.export;

public class SkillContext {

    public static class Builder {
    }
}
