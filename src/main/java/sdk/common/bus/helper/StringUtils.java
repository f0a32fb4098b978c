/*
 * Access to the agent's bus client for the SDK's engine facades.
 */
package sdk.common.bus.helper;

import app.bus2.Logger;

import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;

public class StringUtils {

    /**
     * The bus client of the running agent.
     */
    public static BusClient getBusClient() {
        return DDS.getInstance().getAgent().getBusClient();
    }

    /**
     * Logs msgs under tag, then returns the agent's bus client.
     */
    public static BusClient getBusClient(String tag, Object... msgs) {
        Logger.logDebugObjects(tag, msgs);
        return getBusClient();
    }
}
