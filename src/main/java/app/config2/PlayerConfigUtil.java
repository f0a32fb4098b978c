/*
 * Holds only a log tag constant and defines no behavior.
 */
package app.config2;

public class PlayerConfigUtil {


    public static final String TAG = "PlayerConfigUtil";

}
