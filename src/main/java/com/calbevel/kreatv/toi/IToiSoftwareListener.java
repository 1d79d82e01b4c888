/*
 * Callback receiving the software info when it changes.
 */
package com.calbevel.kreatv.toi;

public interface IToiSoftwareListener {
    void onSoftwareInfoChanged(ToiSoftwareService.ToiSoftwareInfo info);
}
