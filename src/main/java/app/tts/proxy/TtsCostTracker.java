/*
 * Measures, in milliseconds, how long one utterance takes to produce its first audio chunk and its
 * last. markTtsStart stamps the start and resets the chunk count, and markTtsEnd is called per
 * chunk and stamps the first and final chunk times. buildCostResult turns the record into a result
 * and clears it for the next utterance. setEngine must have been called since the last build, or
 * no result is produced.
 */
package app.tts.proxy;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.prefs.LogTags;

import com.quavador.dui.manager.AIJavaException;

import org.json.JSONException;
import org.json.JSONObject;

public class TtsCostTracker
{
    public static final String TAG = LogTags.withTtsTag("Profile");
    public CostRecord costRecord = new CostRecord(); 

    public void setEngine(String engine)
    {
        // Any engine value other than "local" is tagged as cloud, and a null engine throws
        // NullPointerException.
        if (engine.equals("local"))
        {
            costRecord.setTtsId("local_tts");
        }
        else
        {
            costRecord.setTtsId("cloud_tts");
        }
    }

    public void markTtsStart()
    {
        long current = System.currentTimeMillis();
        costRecord.setStartTime(current);
        costRecord.setCount(0);
    }

    public void markTtsEnd( boolean final_)
    {
        costRecord.setCount(costRecord.count + 1);
        // Only the first chunk after markTtsStart sets firstEndTime and starts the shared tts
        // tracker.
        if (costRecord.count == 1 )
        {
            CostTimeTracker.getInstance().ttsTracker.logTtsFirstPcm();
            long current = System.currentTimeMillis();
            costRecord.setFirstEndTime(current);
            Logger.logDebugObjects(TAG, "startTime = " + costRecord.startTime + ", firstendtime = " + costRecord.firstEndTime + ", firstcost = " + CostRecord.calcFirstCost(costRecord));
        }
        if (final_)
        {
            // When the first chunk is also the final one, the total reuses the first time so both
            // costs match. Example: start 1000, first chunk 1300 and final chunk 2500 give a first
            // cost of 300 and a total cost of 1500.
            if (costRecord.count == 1 )
            {
                costRecord.setTotalEndTime(costRecord.firstEndTime);
            }
            else
            {
                long current = System.currentTimeMillis();
                costRecord.setTotalEndTime(current);
            }
            Logger.logDebugObjects(TAG, "startTime = " + costRecord.startTime + ", firstendtime = " + costRecord.firstEndTime + ", totalcost = " + CostRecord.calcTotalCost(costRecord));
        }
    }

    public CostResult buildCostResult()
    {
        if (TextUtils.isEmpty(costRecord.ttsId))
        {
            return null;
        }
        CostResult costResult = new CostResult(costRecord.ttsId, CostRecord.calcFirstCost(costRecord), CostRecord.calcTotalCost(costRecord));
        // Clearing happens before validation, so a dropped record is also reset, and a second call
        // without setEngine returns null.
        CostRecord.clear(costRecord);
        Logger.logDebugObjects(TAG, "firstcost = " + costResult.firstCost + ", totalcost = " + costResult.totalCost);
        // Both costs must lie within 0 to 600000 ms (ten minutes). A record with no final chunk
        // keeps totalEndTime 0, so the total is minus the start time and the result is dropped.
        if (!(costResult.firstCost >= 0 && costResult.firstCost <= 10 * 60 * 1000 && 
                costResult.totalCost >= 0 && costResult.totalCost <= 10 * 60 * 1000 
        ))
        {
            Logger.logFatalObjects(TAG, "drop upload, due to tts.cost exception data");
            return null;
        }
        return costResult;
    }

    public static class CostResult 
    {
        public long firstCost;
        public long totalCost;
        public String ttsId;

        public CostResult(String ttsId, long firstCost, long totalCost)
        {
            this.firstCost = firstCost;
            this.totalCost = totalCost;
            this.ttsId = ttsId;
        }

        /**
         * Only the two costs go into the JSON, and ttsId is left out; a JSONException is printed
         * and the partial object is returned.
         */
        public String toJson()
        {
            JSONObject json = new JSONObject();
            try
            {
                json.put("firstcost", firstCost);
                json.put("totalcost", totalCost);
            }
            catch (JSONException e)
            {
                AIJavaException.printException(e);
            }
            return json.toString();
        }
    }

    public static class CostRecord
    {
        public String ttsId = null;
        public long startTime = 0;
        public long firstEndTime = 0;
        public long totalEndTime = 0;
        public int count = 0;

        public void setTtsId(String ttsId)
        {
            this.ttsId = ttsId;
        }

        public void setFirstEndTime(long firstEndTime)
        {
            this.firstEndTime = firstEndTime;
        }

        public void setStartTime(long startTime)
        {
            this.startTime = startTime;
        }

        /**
         * Costs are plain differences from startTime, so they are negative when an end time was
         * never set.
         */
        public static long calcFirstCost(CostRecord record)
        {
            return record.calcFirstCost();
        }

        public static long calcTotalCost(CostRecord record)
        {
            return record.calcTotalCost();
        }

        private long calcFirstCost()
        {
            return firstEndTime - startTime;
        }

        private long calcTotalCost()
        {
            return totalEndTime - startTime;
        }

        public void setTotalEndTime(long totalEndTime)
        {
            this.totalEndTime = totalEndTime;
        }

        public void setCount(int count)
        {
            this.count = count;
        }
        public static void clear(CostRecord record)
        {
            record.clear();
        }
        private void clear()
        {
            this.ttsId = null;
            this.startTime = 0;
            this.firstEndTime = 0;
            this.totalEndTime =  0;
            this.count = 0;
        }
    }
}
