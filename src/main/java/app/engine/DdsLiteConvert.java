/*
 * Conversions between the SDK (DDS) side and the engine library (lite) side: a new record id for
 * each wake-up or session record, and the engines' mic type for a DDS mic type. The engine
 * stand-ins take the DDS mic types as they are (the same layout table as LocalRecorderNode), so
 * the mic type passes unchanged.
 */
package app.engine;

import java.util.UUID;

public class DdsLiteConvert {

    /** A new 32-character record id. */
    public String getRecordid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public int getLiteMicTypeFromDdsMicType(int ddsMicType) {
        return ddsMicType;
    }
}
