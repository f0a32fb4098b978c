/*
 * Groups shared constant values into nested interfaces: intent action strings with a bus address
 * key, tag names, on/off flag values and small integer codes.
 */
package app.util2.constants;

public interface AppConstants {
    interface AddressActions {
        String ACTION_GET_ADDRESS = "repairman.intent.action.address.get";
        String ACTION_SET_ADDRESS = "repairman.intent.action.address.set";

        String KEY_BUS_ADDRESS = "bus_address";
    }

    interface TagNames {
        String TAG_LOG = "log";
        String TAG_AUDIO = "audio";
    }

    interface Flags {
        int FLAG_ON = 1;
        int FLAG_OFF = 0;
    }

    interface Codes {
        int CODE_TWO = 2;
        int CODE_THREE = 3;
        int CODE_FOUR = 4;
        int CODE_FIVE = 5;
        int CODE_SIX = 6;
    }
}
