/*
 * Holds local NLU settings as public fields: folder paths for resources, a flag for the v2 result
 * format, a built-in skill id, and a semantic type that defaults to SemanticType.BCDV2. Callers
 * assign the fields directly, and nothing here validates the paths.
 */
package com.quavador.libcomm.bean.nlu;

import com.quavador.lite.SemanticType;

public class LocalNluConfig {

    /**
     * duilite 离线 lua 资源文件路径。
     */
    public String semDUILuaResFloder;

    /**
     * duilite 离线自定义资源文件路径。
     */
    public String semDUIResCustomFloder;

    /**
     * duilite 离线资源文件路径。
     */
    public String semDUIResFloder;

    /**
     * duilite 离线导航 lua 资源文件路径。
     */
    public String semNaviLuaResFolder;

    /**
     * duilite 离线导航资源文件路径。
     */
    public String semNaviResFolder;

    /**
     * duilite 离线导航词库配置文件路径。
     */
    public String semNaviVocabsCfgFolder;

    /**
     * 是否使用 v2 格式的结果结构，true 为开启
     */
    public boolean enableNluFormatV2 = false;

    /**
     * duilite 离线内置技能 id
     */
    public String semanticDUIBuiltInSkillID;

    /**
     * 语义类型
     */
    public SemanticType semanticType = SemanticType.BCDV2;

    @Override
    public String toString() {
        // Starts with a newline and ends each field with one, so when this text is appended after
        // other text, each field lands on its own line.
        return "\n" +
                "semDUILuaResFloder : " + semDUILuaResFloder + "\n" +
                "semDUIResCustomFloder : " + semDUIResCustomFloder + "\n" +
                "semDUIResFloder : " + semDUIResFloder + "\n" +
                "semNaviLuaResFolder : " + semNaviLuaResFolder + "\n" +
                "semNaviResFolder : " + semNaviResFolder + "\n" +
                "enableNluFormatV2 : " + enableNluFormatV2 + "\n" +
                "semanticDUIBuiltInSkillID : " + semanticDUIBuiltInSkillID;
    }
}
