package com.calbevel.kreatv.toi;

public interface IToiPlatformListener {
    /** The platform is about to reboot (type as given to reboot). */
    void onReboot(int type);
}
