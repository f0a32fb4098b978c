/*
 * Stand-in for the native ailog library that ai.dui.sdk.log.Log loads. The log writing is done by the
 * Java stand-ins com.quavador.kernel.ailog.Xlog/LogImp (stubs/), so the library only has to load.
 */
