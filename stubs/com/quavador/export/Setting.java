// Stand-in for the engine library's com.quavador.export.Setting (vendor SDK, not available); callers use it as a type only.
package com.quavador.export;

public class Setting {
}
