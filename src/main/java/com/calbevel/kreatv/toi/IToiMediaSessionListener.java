/*
 * Callbacks for a media session's state changes, with reason, and parameter changes.
 */
package com.calbevel.kreatv.toi;

public interface IToiMediaSessionListener {
    void onStateChanged(ToiMediaSession.ToiState state, String reason);
    void onParameterChanged(String name, String value);
}
