/*
 * Callbacks for a media producer's state changes, with reason, and parameter changes.
 */
package com.calbevel.kreatv.toi;

public interface IToiMediaProducerListener {
    void onStateChanged(ToiMediaProducer.ToiState state, String reason);
    void onParameterChanged(String name, String value);
}
