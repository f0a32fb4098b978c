/*
 * Pairs a possibly absent RespConditionConfig with the slot map it matched and an index used for
 * ordering. A working copy of the slots, defSlotMerge, can be extended with default values while
 * slot keeps the original entries. Equality looks only at slot, while sorting looks only at index.
 */
package com.quavador.lyra.lib.condition.dm;

import app.bus.rule.filter.condition.MaybeValue;

import java.util.HashMap;
import java.util.Map;

public class RespConfigSlots implements Comparable<RespConfigSlots> {

    public MaybeValue<RespConditionConfig> config;
    public final Map<String, Object> slot;

    public final Map<String, Object> defSlotMerge;
    public int index;

    public RespConfigSlots(MaybeValue<RespConditionConfig> config, Map<String, Object> slot, int index) {
        this.config = config;
        this.slot = slot;
        // HashMap copy constructor: entries added to defSlotMerge later never appear in slot, but
        // the value objects are shared between both maps.
        defSlotMerge = new HashMap<>(slot);
        this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof RespConfigSlots) {
            // config and index are ignored, so two entries with equal slot maps count as equal
            // even if they came from different conditions.
            return slot.equals(((RespConfigSlots) obj).getSlot());
        }
        return false;
    }

    public MaybeValue<RespConditionConfig> getConfig() {
        return config;
    }

    public Map<String, Object> getDefSlotMerge() {
        return defSlotMerge;
    }

    public int getIndex() {
        return index;
    }

    public Map<String, Object> getSlot() {
        return slot;
    }

    @Override
    public int hashCode() {
        // Equal slot maps always have equal sizes, so this stays consistent with equals.
        return slot.size();
    }

    public void setConfig(MaybeValue<RespConditionConfig> config) {
        this.config = config;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 按照index排序
     */
    @Override
    public int compareTo(RespConfigSlots o) {
        // Ascending by index: index 2 against index 5 gives -3, so the first sorts earlier.
        return this.index - o.index;
    }
}
