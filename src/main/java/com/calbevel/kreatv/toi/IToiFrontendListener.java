/*
 * Callback naming, by its id, a frontend that changed.
 */
package com.calbevel.kreatv.toi;

public interface IToiFrontendListener {
    void onFrontendChanged(int frontendId);
}
