/*
 * Works out the app's switches from the build type given at construction. A value saved under the
 * same key in the private "feature_flags" preferences wins over the default. Each getter passes
 * its key and default to flag, which reads the preferences on every call, so a value written later
 * applies on the next read.
 */
package app.norvator.tv.norvator.ds.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's switches: defaults per build type, each one overridable in the "feature_flags" preferences
 * (remote config and QA builds write them there).
 */
public class FeatureFlags {
  private final SharedPreferences overrides;
  private final boolean release;
  private final boolean debug;

  public FeatureFlags(Context context, String buildType) {
    overrides = context.getSharedPreferences("feature_flags", Context.MODE_PRIVATE);
    release = "release".equals(buildType);
    // A build type that is neither, such as "staging", leaves release and debug false: crashlytics
    // off, fabric on, stetho off.
    debug = "debug".equals(buildType) || "dev".equals(buildType);
  }

  private boolean flag(String name, boolean byDefault) {
    return overrides.getBoolean(name, byDefault);
  }

  public boolean isCrashlyticsEnabled() {
    return flag("crashlytics", release);
  }

  public boolean isFabricEnabled() {
    return flag("fabric", !debug);
  }

  public boolean isStethoEnabled() {
    return flag("stetho", debug);
  }

  public boolean isLeakCanaryEnabled() {
    return flag("leak_canary", false);
  }

  public boolean isLoginCheckOnStartEnabled() {
    return flag("login_check_on_start", true);
  }

  public boolean isPushEnabled() {
    return flag("push", true);
  }

  public boolean ignoresPushNotifications() {
    return flag("ignore_push_notifications", false);
  }

  public boolean isLoginCancelable() {
    return flag("login_cancelable", false);
  }

  public String notificationChannelName() {
    return overrides.getString("notification_channel_name", "Skylink");
  }
}
