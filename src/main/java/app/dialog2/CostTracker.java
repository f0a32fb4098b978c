/*
 * Records timestamps for one speech round, from audio feed through recognition, understanding and
 * dialog output, and turns them into per-stage costs. Setters are called as each stage starts or
 * ends. buildCostJson then computes the costs, drops out-of-range results, packs costs and raw
 * inputs into one object and resets every field for the next round. A value of 0 in any field
 * means not yet recorded; the cost getters and the start-time fallbacks rely on that.
 */
package app.dialog2;

import android.text.TextUtils;

import com.quavador.dui.manager.AIJavaException;

import org.json.JSONException;
import org.json.JSONObject;

import app.bus2.Logger;
import app.prefs.LogTags;

public class CostTracker {
    public static final String tag = LogTags.withProcessorTag("profile");
    /**
     * All time fields hold whole seconds from now(); 0 means unset.
     */
    public int feedStartTime = 0; // 录音开始时间
    public int feedEndTime = 0; // 录音结束时间
    public int asrFirstEndTime = 0; // 首次识别结果返回
    public int asrEndTime = 0; // 最终asr完成时间
    public int nluStartTime = 0; // nlu输出开始时间
    public int nluEndTime = 0; // nlu输出完成时间
    public int dmStartTime = 0; // dm输出开始时间
    public int dmEndTime = 0; // dm输出完成时间

    /**
     * Counts markAsrEnd calls in the current round; only the first call sets asrFirstEndTime.
     */
    public int asrCallCount = 0;
    /**
     * Server result codes parsed from strings; each stays 0 until a parse succeeds.
     */
    public int asrServerResult = 0;
    public int nluServerResult = 0;
    public int dmServerResult = 0;

    public void setNluEndTime() {
        nluEndTime = now();
        Logger.d(tag, "setNluEndTime = ", nluEndTime);
    }

    /**
     * Starts NLU at the final ASR time when known, so any wait between ASR end and this call is
     * charged to NLU.
     */
    public void setNluStartTime() {
        if (asrEndTime != 0) {
            nluStartTime = asrEndTime;
        } else {
            nluStartTime = now();
        }
        Logger.d(tag, "nlustarttime = " + nluStartTime);
    }

    public void setDmEndTime() {
        dmEndTime = now();
        Logger.d(tag, "setDmEndTime = ", dmEndTime);
    }

    /**
     * Same chaining as setNluStartTime: DM starts where NLU ended if NLU has finished.
     */
    public void setDmStartTime() {
        if (nluEndTime != 0) {
            dmStartTime = nluEndTime;
        } else {
            dmStartTime = now();
        }
        Logger.d(tag, "dmstarttime = ", dmStartTime);
    }

    public void setFeedStartTime() {
        feedStartTime = now();
        Logger.d(tag, "setFeedStartTime = " + feedStartTime);
    }

    public void setFeedEndTime() {
        feedEndTime = now();
        Logger.d(tag, "setFeedEndTime = " + feedEndTime);
    }

    /**
     * A full result on the first call reuses the first-result time, while a full result on a later
     * call takes the current time. For example, partial, partial, full leaves the count at 3 and
     * asrEndTime at the time of the third call.
     */
    public void markAsrEnd(boolean fullResult) {
        asrCallCount++;
        if (asrCallCount == 1) {
            asrFirstEndTime = now();
            Logger.d(tag, "asrfirstendtime = " + asrFirstEndTime);
        }

        if (fullResult) {
            if (asrCallCount == 1) {
                asrEndTime = asrFirstEndTime;
            } else {
                asrEndTime = now();
            }
            Logger.d(tag, "asrendtime = " + asrEndTime);
        }
    }

    /**
     * Truncates to whole seconds, so every cost is a multiple of 1000 ms; two events within the
     * same second give a cost of 0.
     */
    public int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Empty input leaves the stored value unchanged; non-numeric text is printed as an exception
     * and also leaves it unchanged.
     */
    public void setDmServerResult(String resultString) {
        try {
            if (!TextUtils.isEmpty(resultString)) {
                dmServerResult = Integer.parseInt(resultString);
                Logger.d(tag, "dmserverresult = " + this.dmServerResult);
            }
        } catch (NumberFormatException e) {
            AIJavaException.printException(e);
        }
    }

    public void setNluServerResult(String resultString) {
        try {
            if (!TextUtils.isEmpty(resultString)) {
                nluServerResult = Integer.parseInt(resultString);
                Logger.d(tag, "nluserverresult = " + this.nluServerResult);
            }
        } catch (NumberFormatException e) {
            AIJavaException.printException(e);
        }
    }

    public void setAsrServerResult(String serverResultStr) {
        try {
            if (!TextUtils.isEmpty(serverResultStr)) {
                asrServerResult = Integer.parseInt(serverResultStr);
                Logger.d(tag, "asrserverresult = " + asrServerResult);
            }
        } catch (NumberFormatException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * Scales the difference in seconds to milliseconds: feed start 100 and first result 102 give
     * 2000. Stays 0 until feeding has started.
     */
    public int getAsrFirstCost() {
        int firstAsrCost = 0;
        if (feedStartTime != 0) {
            firstAsrCost = (asrFirstEndTime - feedStartTime) * 1000;
        }
        return firstAsrCost;
    }

    /**
     * Measures from feed end to final ASR. If asrEndTime is still 0, the result is negative: a
     * feed end of 500 gives -500000, which buildCostJson rejects.
     */
    public int getAsrTotalCost() {
        int totalAsrCost = 0;
        if (feedEndTime != 0) {
            totalAsrCost = (asrEndTime - feedEndTime) * 1000;
        }
        return totalAsrCost;

    }

    public int getNluCost() {
        int totalNluCost = 0;
        if (nluEndTime != 0) {
            totalNluCost = (nluEndTime - nluStartTime) * 1000;
        }
        return totalNluCost;
    }

    /**
     * Uses the latest known start: dmStartTime, else nluEndTime, else nluStartTime, else asrEndTime; with none of
     * them set the cost is 0.
     */
    public int getDmCost() {
        int totalDmCost = 0;
        if (dmStartTime != 0) {
            totalDmCost = (dmEndTime - dmStartTime) * 1000;
        } else if (nluStartTime != 0) {
            totalDmCost = (dmEndTime - (nluEndTime != 0 ? nluEndTime : nluStartTime)) * 1000;
        } else if (asrEndTime != 0) {
            totalDmCost = (dmEndTime - asrEndTime) * 1000;
        }
        return totalDmCost;
    }

    /**
     * 从上传cost到计算新的cost后要对相关的time进行reset
     */
    public void reset() {
        feedStartTime = 0; // 录音开始时间
        feedEndTime = 0; // 录音结束时间
        asrFirstEndTime = 0; // 首次识别结果返回
        asrEndTime = 0; // 最终asr完成时间
        nluStartTime = 0; // nlu输出开始时间
        nluEndTime = 0; // nlu输出完成时间
        dmStartTime = 0; // dm输出开始时间
        dmEndTime = 0; // dm输出完成时间

        asrCallCount = 0;
        asrServerResult = 0;
        nluServerResult = 0;
        dmServerResult = 0;
    }

    /**
     * Returns null when any cost falls outside 0..600000 ms, in which case all fields are reset so
     * the round is discarded. Also returns null when a JSON put throws.
     */
    public JSONObject buildCostJson() {
        JSONObject profileObj = null;
        try {
            int asrFirstCost = getAsrFirstCost();
            int asrTotalCost = getAsrTotalCost();
            int nluCost = getNluCost();
            int dmCost = getDmCost();

            // The single-pass loop lets break skip building the result while still reaching the
            // return.
            do {
                int allow_max_time = 600000;
                if (asrFirstCost < 0 || asrFirstCost > allow_max_time
                        || asrTotalCost < 0 || asrTotalCost > allow_max_time
                        || nluCost < 0 || nluCost > allow_max_time
                        || dmCost < 0 || dmCost > allow_max_time) {
                    Logger.f(tag, "drop upload, due to dm.cost exception data");
                    reset();
                    break;
                }
                JSONObject costJson = new JSONObject();
                JSONObject inputJson = new JSONObject();

                costJson.put("asrfirstcost", asrFirstCost);
                costJson.put("asrtotalcost", asrTotalCost);
                costJson.put("nlutotalcost", nluCost);
                costJson.put("dmtotalcost", dmCost);
                // Sums the final ASR, NLU and DM costs; the first-result cost is reported but not
                // added.
                costJson.put("totalcost", asrTotalCost + nluCost + dmCost);

                Logger.d(tag, "cost = " + costJson.toString());

                inputJson.put("feedstarttime", feedStartTime);
                inputJson.put("feedendtime", feedEndTime);
                inputJson.put("asrfirstendtime", asrFirstEndTime);
                inputJson.put("asrendtime", asrEndTime);
                inputJson.put("nlustarttime", nluStartTime);
                inputJson.put("nluendtime", nluEndTime);
                inputJson.put("dmstarttime", dmStartTime);
                inputJson.put("dmendtime", dmEndTime);
                inputJson.put("asrserverresult", asrServerResult);
                inputJson.put("nluserverresult", nluServerResult);
                inputJson.put("dmserverresult", dmServerResult);
                Logger.d(tag, "input = " + inputJson.toString());
                // Reset runs after the raw values are copied into inputJson, so the extra section
                // still carries this round's timestamps.
                reset();

                profileObj = new JSONObject();
                profileObj.put("cost", costJson);
                profileObj.put("extra", inputJson);
            } while (false);


        } catch (JSONException e) {
            AIJavaException.printException(e);
        }

        return profileObj;
    }

    /**
     * Reads the feed times without resetting anything, unlike buildCostJson.
     */
    public JSONObject getFeedJson() {
        JSONObject feedJson = new JSONObject();
        try {
            feedJson.put("feedstarttime", feedStartTime);
            feedJson.put("feedendtime", feedEndTime);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        return feedJson;
    }

}
