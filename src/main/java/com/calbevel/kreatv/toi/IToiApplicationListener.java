/*
 * Callbacks for an application's state change, given its id and a reason, and for memory pressure
 * by type and level.
 */
package com.calbevel.kreatv.toi;

public interface IToiApplicationListener {
    void onApplicationStateChanged(int applicationId, ToiApplicationService.ToiApplicationState state, ToiApplicationService.ToiStateChangeReason reason);
    void onMemoryPressure(ToiApplicationService.ToiMemoryType type, ToiApplicationService.ToiPressureLevel level);
}
