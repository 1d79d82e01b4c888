package com.calbevel.kreatv.toi;

public interface IToiInformationListener {
    /** A subscribed information object was set (value) or unset (null). */
    void onObjectChanged(String fullName, String value);
}
