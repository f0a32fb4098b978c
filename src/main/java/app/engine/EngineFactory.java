/*
 * Hands out the engines behind the abslite interfaces, each the adapter in app.dm.local over the
 * engine library. The multi-mic wake-up engine follows WakeupController's choice of path: with
 * USE_DMASP the dmasp engine (it takes its echo stage from EchoConfig), for the car layouts (mic
 * types 4 and 7, which never take the SSPE path) the car far-field engine, otherwise the
 * signal-and-wake-up engine.
 */
package app.engine;

import com.quavador.libcomm.abslite.IAuthEngine;
import com.quavador.libcomm.abslite.ICloudAsrEngine;
import com.quavador.libcomm.abslite.IDebug;
import com.quavador.libcomm.abslite.IDortadorEngine;
import com.quavador.libcomm.abslite.IGramEngine;
import com.quavador.libcomm.abslite.ILanveVelEngine;
import com.quavador.libcomm.abslite.ILocalDMEngine;
import com.quavador.libcomm.abslite.INluEngine;
import com.quavador.libcomm.abslite.IRenrilioEngine;
import com.quavador.libcomm.abslite.ITtsEngine;
import com.quavador.libcomm.abslite.IUploadAnalysisAudio;
import com.quavador.libcomm.abslite.IUploadAnalysisConfig;
import com.quavador.libcomm.abslite.IUploadAnalysisMonitor;
import com.quavador.libcomm.abslite.IVadEngine;
import com.quavador.libcomm.abslite.IVoipEngine;
import com.quavador.libcomm.abslite.IWakeupEngine;
import com.quavador.libcomm.bean.upload.UploadParam;
import com.quavador.libcomm.business.config.PlayerConfig;

import app.dm.local.AuthProxy;
import app.dm.local.CloudAsrEngine;
import app.dm.local.CloudTtsEngineProxy;
import app.dm.local.CustomDmEngine;
import app.dm.local.DebugConfig2;
import app.dm.local.DmaspWakeupEngine;
import app.dm.local.DortadorEngine;
import app.dm.local.FespWakeupEngine;
import app.dm.local.FespxWakeupEngine;
import app.dm.local.GramProxy;
import app.dm.local.IncrementWakeupEngine;
import app.dm.local.LanveVelEngineImpl;
import app.dm.local.LocalDmEngine;
import app.dm.local.LocalTtsEngineProxy;
import app.dm.local.NluEngineProxy;
import app.dm.local.NoopUploadAudio;
import app.dm.local.NoopUploadConfig;
import app.dm.local.NoopUploadMonitor;
import app.dm.local.RenrilioEngineProxy;
import app.dm.local.SingleWakeupEngine;
import app.dm.local.VadEngineProxy;
import app.dm.local.VoipEngine;

/**
 * Each factory method except getDdsLiteConvert and createDebugEngine constructs a new adapter on
 * every call, so two callers never share an engine object through this class.
 * createMultiMicWakeupEngine is the only method that reads configuration. It queries PlayerConfig
 * at the moment of the call, so a change to USE_DMASP or the mic type affects only engines created
 * afterwards. The two upload constructors receive the caller's parameter and callback unchanged.
 */
public class EngineFactory {
    /**
     * One converter serves the whole process. Its methods read no fields, so every caller can use
     * this same instance.
     */
    private static final DdsLiteConvert CONVERT = new DdsLiteConvert();

    public static DdsLiteConvert getDdsLiteConvert() {
        return CONVERT;
    }

    public static IWakeupEngine createSingleMicWakeupEngine() {
        return new SingleWakeupEngine();
    }

    public static IWakeupEngine createMultiMicWakeupEngine() {
        // USE_DMASP is checked before the mic type, so when it is set it wins for every layout,
        // including mic types 4 and 7.
        if (PlayerConfig.getInstance().getBooleanConfig("USE_DMASP")) {
            return new DmaspWakeupEngine();
        }
        // The mic type is read with the user config applied. For example, 7 without USE_DMASP
        // yields FespWakeupEngine, while 2 falls through to FespxWakeupEngine.
        int micType = PlayerConfig.getInstance().getMicTypeWithUserConfig(null);
        // Only these two values pick the car engine. Any other number, including unknown ones,
        // gets the default engine below.
        if (micType == 4 || micType == 7) {
            return new FespWakeupEngine();
        }
        return new FespxWakeupEngine();
    }

    public static IWakeupEngine createIncrementWakeupEngine() {
        return new IncrementWakeupEngine();
    }

    public static IVadEngine createVadEngine() {
        return new VadEngineProxy();
    }

    public static ICloudAsrEngine createCloudAsrEngine() {
        return new CloudAsrEngine();
    }

    public static ILanveVelEngine createLanveVelEngine() {
        return new LanveVelEngineImpl();
    }

    /** The first-word engine of VadController: a second local ASR engine of its own. */
    public static ILanveVelEngine createAltLanveVelEngine() {
        // This returns a separate LanveVelEngineImpl from createLanveVelEngine, so the first-word
        // engine keeps its own instance and state apart from the main local ASR engine.
        return new LanveVelEngineImpl();
    }

    public static IGramEngine createGrammarEngine() {
        return new GramProxy();
    }

    /** Cloud synthesis. */
    public static ITtsEngine createTtsEngine() {
        // This is the same interface as createAltTtsEngine. The caller's choice of method decides
        // between cloud and local synthesis.
        return new CloudTtsEngineProxy();
    }

    /** Local synthesis. */
    public static ITtsEngine createAltTtsEngine() {
        return new LocalTtsEngineProxy();
    }

    /** The custom-skill dialog engine (DSK car control). */
    public static ILocalDMEngine createLocalDmEngine() {
        // This is the same interface as createAltLocalDmEngine, but it returns the custom-skill
        // engine rather than the plain local one.
        return new CustomDmEngine();
    }

    /** The local dialog engine. */
    public static ILocalDMEngine createAltLocalDmEngine() {
        return new LocalDmEngine();
    }

    public static IAuthEngine createAuthEngine() {
        return new AuthProxy();
    }

    public static IDortadorEngine createDortadorEngine() {
        return new DortadorEngine();
    }

    public static IVoipEngine createVoipEngine() {
        return new VoipEngine();
    }

    public static INluEngine createNluEngine() {
        return new NluEngineProxy();
    }

    public static IRenrilioEngine createRenrilioEngine() {
        return new RenrilioEngineProxy();
    }

    public static IUploadAnalysisConfig createUploadConfig() {
        return new NoopUploadConfig();
    }

    public static IUploadAnalysisMonitor createUploadMonitor(UploadParam param, IUploadAnalysisMonitor.EncodeCallback callback) {
        // The parameter and encode callback go straight into the constructor. Nothing is checked
        // or copied here.
        return new NoopUploadMonitor(param, callback);
    }

    public static IUploadAnalysisAudio createUploadAudio(UploadParam param) {
        return new NoopUploadAudio(param);
    }

    public static IDebug createDebugEngine() {
        // Unlike the other methods, this one constructs nothing. It returns whatever
        // DebugConfig2.getInstance() yields, so repeated calls hand out the object that method
        // provides.
        return DebugConfig2.getInstance();
    }
}
