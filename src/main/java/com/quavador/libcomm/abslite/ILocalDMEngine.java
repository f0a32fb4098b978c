/*
 * A local dialog engine: feed takes {"config": skill config text, "input": request} and returns
 * the engine's reply.
 */
package com.quavador.libcomm.abslite;

import org.json.JSONObject;

public interface ILocalDMEngine {
    void init(JSONObject params);

    JSONObject feed(JSONObject request);
}
