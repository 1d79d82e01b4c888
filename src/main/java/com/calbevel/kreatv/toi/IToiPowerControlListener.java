package com.calbevel.kreatv.toi;

public interface IToiPowerControlListener {
    /** A client requested a profile change: report the profile once the actions are done. */
    void onPowerProfileChangeRequested(ToiPowerControl.ToiPowerProfile profile, ToiPowerControl.ToiPowerProfileChangeReason reason);
    void onPowerProfileChanged(ToiPowerControl.ToiPowerProfile profile);
}
