// Stand-in for Stetho (com.facebook.stetho, not served): records that the debug bridge was started.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {
  private static Context initialized;

  public static void initializeWithDefaults(Context context) {
    initialized = context.getApplicationContext();
  }

  public static boolean isInitialized() {
    return initialized != null;
  }
}
