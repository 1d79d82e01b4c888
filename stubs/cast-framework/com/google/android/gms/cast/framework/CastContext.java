// Stand-in for the Google Cast SDK (play-services-cast-framework): the app's cast context. As the SDK does,
// it reads the OptionsProvider class named by the manifest's OPTIONS_PROVIDER_CLASS_NAME meta-data and takes
// its options once. No cast devices can be found here, so no session ever starts.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext shared;
    private final CastOptions castOptions;

    private CastContext(CastOptions options) {
        castOptions = options;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (shared == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String name = info.metaData == null ? null : info.metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
                if (name == null) {
                    throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
                }
                OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
                shared = new CastContext(provider.getCastOptions(context.getApplicationContext()));
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Failed to load the cast options provider", e);
            }
        }
        return shared;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    /** The state of casting: no devices here, so always NO_DEVICES_AVAILABLE (1). */
    public int getCastState() {
        return 1;
    }
}
