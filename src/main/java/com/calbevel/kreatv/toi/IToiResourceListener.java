package com.calbevel.kreatv.toi;

public interface IToiResourceListener {
    /** An activity asks for resources: answer with grantActivity or denyActivity. */
    void onActivityRequested(ToiResourceService.ToiActivityInfo activity);
}
