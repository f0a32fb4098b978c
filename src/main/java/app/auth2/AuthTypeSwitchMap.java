/*
 * Gives a case number per ProfileState.AUTH_TYPE ordinal: TRIAL 1, OFFLINE 2, any other constant
 * 0.
 */
package app.auth2;

import com.quavador.auth.ProfileState;

// Maps AUTH_TYPE ordinals to switch case indices
public final class AuthTypeSwitchMap {
    public static final int[] $SwitchMap$com$quavador$auth$ProfileState$AUTH_TYPE = new int[ProfileState.AUTH_TYPE.values().length];

    static {
        // Ignoring NoSuchFieldError leaves a missing constant's entry at 0 instead of failing
        // class setup.
        try {
            $SwitchMap$com$quavador$auth$ProfileState$AUTH_TYPE[ProfileState.AUTH_TYPE.TRIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$auth$ProfileState$AUTH_TYPE[ProfileState.AUTH_TYPE.OFFLINE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
