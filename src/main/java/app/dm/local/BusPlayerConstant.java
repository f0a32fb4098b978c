/*
 * Action names passed to the speech interceptors of type "type_recording". Nothing in this tree
 * sends them yet; FespWakeupEngine's interceptor consumes the volume-plus action while a single
 * maximum volume is configured.
 */
package app.dm.local;

public class BusPlayerConstant {
    public static final String PARAM_KEY_VOLUME_PLUS = "volume_plus";
}
