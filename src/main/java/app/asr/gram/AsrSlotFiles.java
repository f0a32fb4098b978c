/*
 * Supplies the slot description file for the ngram branch. On first use it creates ngram_slot.json
 * under the given directory, filling it from the NGRAM_SLOT_JSON config or, when that is empty,
 * from the built-in default listing five slots, each with a name and a .bin path. An existing file
 * is never rewritten.
 */
package app.asr.gram;

import android.text.TextUtils;

import app.bus2.Logger;

import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.io.File;

public class AsrSlotFiles {
    public static String DEFAULT_SLOT_JSON = "{\n" +
            "  \"type\": 1,\n" +
            "  \"slot\": [\n" +
            "    {\n" +
            "      \"name\": \"sys.联系人\",\n" +
            "      \"path\": \"sys.联系人.bin\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"sys.车载控制应用名\",\n" +
            "      \"path\": \"sys.车载控制应用名.bin\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"sys.电台\",\n" +
            "      \"path\": \"sys.电台.bin\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"sys.歌曲名\",\n" +
            "      \"path\": \"sys.歌曲名.bin\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"sys.歌手名\",\n" +
            "      \"path\": \"sys.歌手名.bin\"\n" +
            "    }\n" +
            "  ]\n" +
            "}";
    /**
     * Returns the path even when the write reports failure, because the write result is only
     * logged. Returns null only when creating the file throws.
     */
    public static String getNgramSlotFile(String basePath) {
        try {
            String ngramSlotJsonPath = basePath + "/ngram_slot.json";
            File file = new File(ngramSlotJsonPath);
            if (!file.exists()) {
                file.createNewFile();
                boolean generated = FileIOUtils.writeFileFromString(file, getSlotJson());
                Logger.logDebugObjects("AsrUtil getNgramSlotFile =", generated);
                if (!generated) {
                    file.delete();
                }
            }
            return ngramSlotJsonPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSlotJson() {
        String asrSlotStr = PlayerConfig.getInstance().getStringConfig("NGRAM_SLOT_JSON");
        if (!TextUtils.isEmpty(asrSlotStr)) {
            return asrSlotStr;
        }
        return DEFAULT_SLOT_JSON;
    }
}
