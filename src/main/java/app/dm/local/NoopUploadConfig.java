/*
 * Do-nothing IUploadAnalysisConfig whose config lookup always returns null, whatever arguments are
 * passed.
 */
package app.dm.local;

import android.content.Context;

import com.quavador.libcomm.abslite.IUploadAnalysisConfig;

/**
 * 空的上传通用配置实现
 */
public class NoopUploadConfig implements IUploadAnalysisConfig {
    @Override
    public String getUploadConfig(Context context, int[] moduleIds, String commonParam, String customParam) {
        return null;
    }
}
