/*
 * Stand-in for Firebase Instance ID, which is not served: it makes the instance id here, on the
 * device, once per run, and sends nothing. Only the members the app calls.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

  /**
   * The id is new in each process, while Firebase keeps its id across restarts.
   */
  private final String id = UUID.randomUUID().toString();

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  public String getId() {
    return id;
  }
}
