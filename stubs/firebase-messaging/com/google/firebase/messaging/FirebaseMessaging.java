// Stand-in for firebase-messaging's FirebaseMessaging (not served): keeps the topics this app instance
// is subscribed to.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
  private static final FirebaseMessaging instance = new FirebaseMessaging();
  private final Set<String> topics = new LinkedHashSet<>();

  public static FirebaseMessaging getInstance() {
    return instance;
  }

  /**
   * Takes effect at once here; the real call returns a Task.
   */
  public synchronized void subscribeToTopic(String topic) {
    topics.add(topic);
  }

  public synchronized void unsubscribeFromTopic(String topic) {
    topics.remove(topic);
  }

  public synchronized Set<String> getTopics() {
    return new LinkedHashSet<>(topics);
  }
}
