// Stand-in for firebase-messaging's RemoteMessage (not served): built from the FCM intent extras like
// the real one: "gcm.n.*" keys make the notification, the other non-reserved keys are the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : bundle.keySet()) {
      if (!key.startsWith("gcm.") && !key.startsWith("google.") && !key.equals("from") && !key.equals("collapse_key")) {
        data.put(key, String.valueOf(bundle.get(key)));
      }
    }
    return data;
  }

  public Notification getNotification() {
    return bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body") ? new Notification(bundle) : null;
  }

  public static class Notification {
    private final Bundle bundle;

    Notification(Bundle bundle) {
      this.bundle = bundle;
    }

    public String getTitle() {
      return bundle.getString("gcm.n.title");
    }

    public String getBody() {
      return bundle.getString("gcm.n.body");
    }
  }
}
