/*
 * Gson bean of the product config's "global_config" section, as far as its readers use it:
 * {"pickup":{"enable":..,"near":{..},"far":{..}}}, where near and far each hold
 * {"enable":..,"vad":{"enable":..},"module":{"type":..}}. Missing sections stay null and missing
 * flags false.
 */
package com.quavador.libbase.export.bean;

public class GlobalConfig {
    private PickupBean pickup;

    public PickupBean getPickup() {
        return pickup;
    }

    // "far" when far pickup is enabled (it wins over near), otherwise "near".
    public String getPickupStr() {
        if (pickup != null && pickup.getFar() != null && pickup.getFar().isEnable()) {
            return "far";
        }
        return "near";
    }

    // The far bean for "far", the near bean for anything else; null without a pickup section.
    public PickupBean.FarNearBean getFarNearBean(String pickupStr) {
        if (pickup == null) {
            return null;
        }
        return "far".equals(pickupStr) ? pickup.getFar() : pickup.getNear();
    }

    // True when pickup and the named mode are both enabled.
    public boolean isPickupEnable(String pickupStr) {
        PickupBean.FarNearBean bean = getFarNearBean(pickupStr);
        return bean != null && pickup.isEnable() && bean.isEnable();
    }

    // The named mode's module type, 0 when it has none.
    public int getMicType(String pickupStr) {
        PickupBean.FarNearBean bean = getFarNearBean(pickupStr);
        return bean != null && bean.getModule() != null ? bean.getModule().getType() : 0;
    }

    public static class PickupBean {
        private boolean enable;
        private FarNearBean near;
        private FarNearBean far;

        public boolean isEnable() {
            return enable;
        }

        public FarNearBean getNear() {
            return near;
        }

        public FarNearBean getFar() {
            return far;
        }

        public static class FarNearBean {
            private boolean enable;
            private VadBean vad;
            private ModuleBean module;

            public boolean isEnable() {
                return enable;
            }

            public VadBean getVad() {
                return vad;
            }

            public ModuleBean getModule() {
                return module;
            }

            public static class VadBean {
                private boolean enable;

                public boolean isEnable() {
                    return enable;
                }
            }

            public static class ModuleBean {
                private int type;

                public int getType() {
                    return type;
                }
            }
        }
    }
}
