/*
 * Generic handler that takes a message of type T and reports a flag of type R.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface;

public interface IHandlerFactory<T,R> {
    void OnMessageHandler(T msg);

    R getSupperFlag();
}
