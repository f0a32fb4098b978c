/*
 * Loads two settings from the classpath resource /app.properties into static fields. It runs once
 * when the class initializes, and again from either getter while that getter's field is still
 * null.
 */
package app.config;

import java.io.InputStream;
import java.util.Properties;

/**
 *解析配置
 */
public class ParseConfig {
    public static String parseFlag;
    public static String parseUrl;

    static {
        loadProperties();
    }

    public static String getParseFlag(){
        if(parseFlag == null){
            loadProperties();
        }
        return parseFlag;
    }

    public static String getParseUrl(){
        if(parseUrl == null){
            loadProperties();
        }
        return parseUrl;
    }

    public static void loadProperties(){
        // Reloads only while either value is missing. Any exception during loading, such as an
        // absent resource, is caught and dropped, so the fields stay null and the next getter call
        // tries again.
        if(parseFlag == null || parseUrl == null){
            Properties props = new Properties();
            try (InputStream stream = ParseConfig.class.getResourceAsStream("/app.properties")) {
                props.load(stream);
                parseFlag = props.getProperty("data.point.parse.flag");
                parseUrl = props.getProperty("data.point.parse.url");
            } catch (Exception e) {
            }
        }
    }


}
