/*
 * Callbacks for a secondary application's state changes and for keys, given as strings.
 */
package com.calbevel.kreatv.toi;

public interface IToiSecondaryApplicationListener {
    void onStateChanged(ToiSecondaryApplication.ToiState state);
    void onKey(String key);
}
