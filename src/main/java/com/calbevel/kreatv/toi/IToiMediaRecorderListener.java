/*
 * Callbacks for a media recorder's state changes, with reason, and parameter changes.
 */
package com.calbevel.kreatv.toi;

public interface IToiMediaRecorderListener {
    void onStateChanged(ToiMediaRecorderBase.ToiMediaRecorderState state, String reason);
    void onParameterChanged(String name, String value);
}
