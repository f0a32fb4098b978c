// Stand-in for the engine library's com.quavador.export.SkillIntent (vendor SDK, not available); callers only read toString.
package com.quavador.export;

public class SkillIntent {
}
