/*
 * Routes audio buffers into a PcmDumper, tagging each buffer with a fixed channel number: upstream
 * data uses 10 and 11, downstream data uses 0 and 1. initCache points the dumper at the cache path
 * that PlayerConfig gives for a process name. pause and stopDump forward to startDefault and stop.
 * Every method does nothing while processor is null.
 */
package app.costtime;

import com.quavador.libcomm.business.config.PlayerConfig;

import app.audio2.PcmDumper;

public class AudioBridge {

    public PcmDumper processor;

    public AudioBridge() {
        processor = new PcmDumper();
    }

    public void initCache(String processName, String defaultDebugFlag) {
        // Recreates the dumper if it was set to null, so later feeds have a target again.
        if (processor == null)
            processor = new PcmDumper();

        PlayerConfig con = PlayerConfig.getInstance();
        String cachePath = con.getCachePath(processName);
        processor.setDebugPath(cachePath, defaultDebugFlag);
    }

    public void feedUpstream(byte[] data){
        if(processor != null){
            processor.feed(data,10);
        }
    }

    public void pause(){
        if(processor != null){
            processor.startDefault();
        }
    }

    public void stopDump(){
        if(processor != null){
            processor.stop();
        }
    }
    /**
     * Either array may be null; only the non-null ones are fed, each to its own channel.
     */
    public void feedUpstreamPair(byte[] renrilioData,byte[] asrData){
        if(processor != null){
            if (renrilioData != null) {
                processor.feed(renrilioData,10);
            }
            if (asrData != null){
                processor.feed(asrData,11);
            }
        }
    }
    public void feedDownstream(byte[] data){
        if(processor != null){
            processor.feed(data,0);
        }
    }
    public void feedDownstreamPair(byte[] asrData,byte[] referenceData){
        if(processor != null){
            if (asrData != null) {
                processor.feed(asrData,0);
            }
            if (referenceData != null){
                processor.feed(referenceData,1);
            }
        }
    }
}
