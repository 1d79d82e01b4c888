// Stand-in for Fabric (io.fabric.sdk.android, discontinued, not served): keeps the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
  private static Fabric singleton;
  private final List<Object> kits;

  private Fabric(Object[] kits) {
    this.kits = new ArrayList<>(Arrays.asList(kits));
  }

  /**
   * Ignores the context and starts no kit, unlike Fabric, which initializes each Kit it is given.
   */
  public static Fabric with(Context context, Object... kits) {
    if (singleton == null) singleton = new Fabric(kits);
    return singleton;
  }

  public static boolean isInitialized() {
    return singleton != null;
  }

  public static <T> T getKit(Class<T> type) {
    if (singleton != null) for (Object kit : singleton.kits) if (type.isInstance(kit)) return type.cast(kit);
    return null;
  }
}
