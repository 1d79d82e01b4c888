package com.calbevel.kreatv.toi;

/** Events of an operation manager: an operation's new info, and which result (if any) is ready. */
public interface IToiOperationListener {
    void onOperationResult(ToiOperationManager.ToiOperationInfo info, int opResult);
}
