/*
 * User data for crash reports, three nullable strings. The copy constructor lets
 * CrashReportingStore build a new state from the old one before changing it.
 */
package com.bq.camera3.common.log.crashreporting;

/**
 * Store state object: the user data that goes with the crash reports.
 */
public class CrashReportingState {

  public String userIdentifier;
  public String userEmail;
  public String username;

  public CrashReportingState() {
  }

  public CrashReportingState(CrashReportingState state) {
    userIdentifier = state.userIdentifier;
    userEmail = state.userEmail;
    username = state.username;
  }

  @Override public String toString() {
    return "CrashReportingState{" + "userIdentifier=" + userIdentifier + ", userEmail=" + userEmail
        + ", username=" + username + '}';
  }
}
