// Stand-in for Crashlytics (com.crashlytics.sdk.android, discontinued, not served): keeps keys and log lines in memory.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing is uploaded here, unlike the real Crashlytics kit.
 */
public class Crashlytics {
  public static final Map<String, String> keys = new LinkedHashMap<>();
  public static final List<String> logs = new ArrayList<>();

  public static void setString(String key, String value) {
    keys.put(key, value);
  }

  public static void log(String message) {
    logs.add(message);
  }

  public static void logException(Throwable throwable) {
    logs.add(String.valueOf(throwable));
  }
}
