/*
 * String and int constants in nested interfaces, which are implicitly public and static. As
 * compile-time constants they are inlined into the code that uses them.
 */
package app.prefs;

/**
 * 常量配置类
 *
 * <p>定义项目中使用的常量
 */
public interface ConstantKeys {

  /**
   * 输入源常量
   */
  interface InputSources {

    /**
     * Same key and value as RouteValues.SOURCE_KEY, so a change must be made in both.
     */
    String SOURCE_KEY = "from";
    String SOURCE_LDM = "ldm";
    String SOURCE_GLOBAL_ASR_WAKEUP = "global_asr_wakeup";
  }

  /**
   * 任务类型常量
   */
  interface TaskTypes {

    String TYPE_TASK = "task";
    String TYPE_COMMAND = "command";
    String TYPE_INSPIRE = "inspire";
    String TYPE_END = "end";
  }

  /**
   * 服务器端点常量
   */
  interface ServerUrls {

    String DDS_WS_URL = "wss://dds.dui.ai/dds/v3";
    String PUSH_WS_URL = "wss://push.duiopen.com/push/v1";
    String AUTH_URL = "https://auth.dui.ai";
    String CINFO_URL = "https://dds.dui.ai/cinfo/v1";

    /**
     * Repeats CINFO_URL as its prefix rather than building on it, so a base change must be made in
     * both.
     */
    String CONTEXT_URL = "https://dds.dui.ai/cinfo/v1/context";
    String RES_UPDATE_URL = "https://res.download.dui.ai/res/v2/update";
  }

  /**
   * 授权字段名称常量
   */
  interface AuthFieldNames {

    /**
     * These names match the keys AuthParams.toString writes.
     */
    String CLIENT_ID_KEY = "clientId";
    String USER_ID_KEY = "userId";
    String AUTH_CODE_KEY = "authCode";
    String CODE_VERIFIER_KEY = "codeVerifier";
    String REDIRECT_URI_KEY = "redirectUri";
  }

  /**
   * 输入字段名称常量
   */
  interface InputFieldNames {

    String REQUEST_TYPE_KEY = "innerRequestType";
    String USER_INPUT_TEXT_KEY = "userInputText";
    String GLOBAL_ASR_INPUT_TEXT_KEY = "globalAsrInputText";
    String VAD_TIMEOUT_INPUT_TEXT_KEY = "vadTimeOutInputText";
    String LIST_ITEM_SELECT = "listItemSelect";
    String RECOMMENDATION_ITEM_SELECT = "recommendationItemSelect";
    String CARD_BUTTON_CLICK = "cardButtonClick";
  }

  /**
   * 路由值常量
   */
  interface RouteValues {

    String SOURCE_KEY = "from";
    String ROUTE_LDM_ASR = "ldm.asr";
    String ROUTE_LDM_TEXT = "ldm.text";
    String ROUTE_GLOBAL_ASR = "global.asr";
  }

  /**
   * 整型常量
   */
  interface Limits {

    int LIMIT_A = 20;
    int LIMIT_B = 10;
    int LIMIT_C = 10;
    int LIMIT_D = 10;
  }
}
