package com.calbevel.kreatv.toi;

public interface IToiStorageListener {
    /** A storage device changed state; reason is one of the ToiStorageService REASON_ values. */
    void onDeviceChanged(ToiStorageService.ToiDeviceInfo device, String reason);
}
