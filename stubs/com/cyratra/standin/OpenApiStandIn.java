// Stands in for the open-API app's service (action com.cyratra.voice.OpenApi_Service, AIDL DUIVoiceOpenApiService), another program: keeps what it is told and answers from it.
package com.cyratra.standin;

import com.cyratra.yz_duivoice.DUIVoiceOpenApiService;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the voice app reports. Whether it takes over a recognised text, a command or
 * smart-home data is set on it beforehand (by default it lets the voice app go on with the text
 * and takes nothing over).
 */
public class OpenApiStandIn extends DUIVoiceOpenApiService.Stub {

    public int wakeCount;
    public final List<String> ttsResults = new ArrayList<>();
    public final List<String> statuses = new ArrayList<>();
    public final List<String> actions = new ArrayList<>();
    public final List<String[]> smartHomeData = new ArrayList<>();

    public boolean ttsResultAnswer = true;
    public boolean takeActions;
    public boolean takeSmartHomeData;

    @Override
    public void onWakeUp() {
        wakeCount++;
    }

    @Override
    public boolean onTTSResult(int type, String ttsText) {
        ttsResults.add(type + ":" + ttsText);
        return ttsResultAnswer;
    }

    @Override
    public void VoiceStatus(String ddsStatus) {
        statuses.add(ddsStatus);
    }

    @Override
    public boolean ddsAction(String searchKey) {
        actions.add(searchKey);
        return takeActions;
    }

    @Override
    public boolean setSmartHomeData(String allData, String deviceData) {
        smartHomeData.add(new String[]{allData, deviceData});
        return takeSmartHomeData;
    }
}
