/*
 * Constants for speech model resources, grouped by module. Each nested interface holds a version
 * string and pairs of a file name with an MD5-named hash string. Interface fields are implicitly
 * public, static and final.
 */
package app.prefs;

/**
 * 资源配置类
 *
 * <p>记录各语音模块的资源文件、MD5及版本信息
 */
public class RecordConfig {

  /**
   * SDK 版本信息
   */
  public interface SdkVersion {

    /**
     * As a compile-time constant this value is inlined into the code that reads it, so changing it
     * means rebuilding that code too.
     */
    String SDK_VERSION = "1.3.0.2";
  }

  /**
   * WTK 版本信息
   */
  public interface WtkVersion {

    String WTK_VERSION = "wtk v1.1.6";
  }

  /**
   * 年龄与性别模型
   */
  public interface AgeGenderModels {

    String VERSION = "v1.23.0";

    // 年龄模型
    String AGE_MODEL_FILE = "age_local_2019-06-24.bin";
    /**
     * Each hash sits next to its file name; replacing a model file means replacing both values
     * together.
     */
    String AGE_MODEL_MD5 = "0a1973e59f271b285f8ce9657e02c2be";

    // 性别模型
    String GENDER_MODEL_FILE = "gender_local_model_2019-04-18.bin";
    /**
     * The same gender file and hash appear again in RenrilioModels, and the two copies must be kept
     * equal by hand.
     */
    String GENDER_MODEL_MD5 = "98d2ea7d645498f2b1b534ee01c15628";
  }

  /**
   * ASR 模型
   */
  public interface AsrModels {

    String VERSION = "v1.23.0";

    // ULDA 双通道模型
    String ULDA_FILE = "ULDA_asr_ch2_2_ch2_30mm_20190910_v1.1.1.2_nlmsOff_vpOff.bin";
    String ULDA_MD5 = "6d412b971acdc01c55c1bee3e2725a3f";

    // ULA 四通道模型
    String ULA_FILE = "ULA_asr_ch4_2_ch4_35mm_20191010_v2.0.10_asrpost0_wNorm3.bin";
    String ULA_MD5 = "6db6dbaacd0d67570ee9b985a36f0fb8";

    // 文件名为空
    String PLACEHOLDER_FILE_1 = "";
    String PLACEHOLDER_MD5_1 = "26ccc72de918d6f16ac349bd8dce1856";

    // 文件名为空
    String PLACEHOLDER_FILE_2 = "";
    String PLACEHOLDER_MD5_2 = "ff584d17692cffd66350ce8a0b508348";

  }

  /**
   * ASR 多通道模型
   */
  public interface AsrChannelModels {

    /**
     * Every group's VERSION is its own constant, so equal values here do not update each other.
     */
    String VERSION = "v1.23.0";

    // 四通道模型
    String ASR_CH4_FILE = "UCA_asr_ch4-2-ch4_72mm_comm_20181220_v1.3.8_asrPost0.bin";
    String ASR_CH4_MD5 = "f27d27ccb46c8241d251592efee492cf";

    // 六通道模型
    String ASR_CH6_FILE = "UCA_asr_ch6-2-ch6_72mm_comm_20190220_v1.3.7_wkpMTMode0.bin";
    String ASR_CH6_MD5 = "675f64f52298b5be9d7ffca774df10c5";

  }

  /**
   * 唤醒模型
   */
  public interface WakeupModels {

    String VERSION = "v1.23.0";

    // AICAR 唤醒模型
    String AICAR_WAKEUP_FILE = "wakeup_aicar_comm_v0.19.0.bin";
    String AICAR_WAKEUP_MD5 = "905bd9e06f6d7ea48ba95d8ba6ed9361";

    // AIFAR 唤醒模型
    String AIFAR_WAKEUP_FILE = "wakeup_aifar_comm_20180104.bin";
    String AIFAR_WAKEUP_MD5 = "0507e6588c7fc6d8ca4feeb12e6cec68";

    // AICAR VP 唤醒模型
    String AICAR_VP_FILE = "wakeup_aicar_comm_v0.19.0_vp1.3.bin";
    String AICAR_VP_MD5 = "a43427721fea1c01954d89ff8a1025a7";

  }

  /**
   * VAD 模型
   */
  public interface VadModels {

    String VERSION = "v1.23.0";

    // AICAR VAD 模型
    String VAD_AICAR_FILE = "vad_aicar_v0.14.bin";
    String VAD_AICAR_MD5 = "a9a6d9dc73edbff9b1a094b2922a6e3b";

    // AIHOME VAD 模型
    String VAD_AIHOME_FILE = "vad_aihome_v0.10b.bin";
    String VAD_AIHOME_MD5 = "12b55ed04489e4a8157211516e23741c";

  }

  /**
   * 性别与声纹模型
   */
  public interface RenrilioModels {

    String VERSION = "v1.23.0";

    // 性别模型
    String GENDER_MODEL_FILE = "gender_local_model_2019-04-18.bin";
    String GENDER_MODEL_MD5 = "98d2ea7d645498f2b1b534ee01c15628";

    // 单麦克风声纹模型
    String RENRILIO_1MIC_FILE = "renrilio_nhxc_1mic_20190930_float.bin";
    String RENRILIO_1MIC_MD5 = "de836992bf3c6d978c94cb4d30bf18dd";

    // 双麦克风声纹模型
    String RENRILIO_2MIC_FILE = "renrilio_nhxc_2mic_20190930_float.bin";
    String RENRILIO_2MIC_MD5 = "1d744db42a62c65afc127ee8a74e8d41";

  }

  /**
   * TTS 资源模型
   */
  public interface TtsFrontModels {

    String VERSION = "v1.23.0";

    /**
     * The explicit public static final modifiers change nothing, since interface fields have them
     * already.
     */
    public static final String TTS_SENT_DICT_FILE = "aitts_sent_dict_idx_middle_2.0.4_20180806.db";
    public static final String TTS_SENT_DICT_MD5 = "4f2e06f081d2e171525e1fb5d006b9dc";

    String FRONT_MODEL_FILE = "local_front.bin";
    String FRONT_MODEL_MD5 = "633d0cf8d762aca4f908f4b84fb4fde5";

    // zhilingf 后端模型
    String ZHILINGF_MODEL_FILE = "zhilingf_common_back_ce_local.v2.1.0.bin";
    String ZHILINGF_MODEL_MD5 = "ec0265859c87b097eb51fbf762c69aeb";

    // guodgm 后端模型
    String GUODGM_MODEL_FILE = "guodgm_common_back_ce_local.v2.1.0.bin";
    String GUODGM_MODEL_MD5 = "37774d4cb191078fb18eda6084eab651";
  }

}
