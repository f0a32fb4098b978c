/*
 * Declares the grammar compiler: init with the compiler resource, then build turns grammar text
 * into a binary at the given path. OnGramListener reports init, each finished build's output path
 * and errors.
 */
package com.quavador.libcomm.abslite;

import com.quavador.libcomm.bean.gram.GramConfig;

public interface IGramEngine {

    void init(GramConfig config, OnGramListener listener);

    void build(String content, String outputPath);

    String getVersion();

    void destroy();

    interface OnGramListener {
        void onInit();

        void onBuild(String outputPath);

        void onError(String errId, String errMsg);
    }
}
