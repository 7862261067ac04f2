/*
 * Holds the mutable state of video recording and snapshots. The copy constructor takes all eleven
 * fields from a previous state, so an update can start from that copy and change only what
 * differs.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import android.media.ImageReader;

public class VideoState {

  public VideoStatus videoStatus = VideoStatus.IDLE;
  public SnapshotStatus snapshotStatus = SnapshotStatus.IDLE;
  public ImageReader jpegImageReader;
  public Throwable error = null;
  public int snapshotsTaken = 0;
  public long startingTime = 0;
  public long pausedTime = 0;
  /**
   * No initializer, so it starts at 0 like the other times.
   */
  public long pauseStartingTime;
  public boolean isRecreatingMediaRecorderOnPrefChange = false;
  public boolean isRecorderReleasedForRestart = false;
  public boolean isMediaRecorderPendingToRestart = false;

  public VideoState() {
  }

  /**
   * Copies references, so jpegImageReader and error are shared with lastState, not duplicated.
   */
  public VideoState(VideoState lastState) {
    videoStatus = lastState.videoStatus;
    snapshotStatus = lastState.snapshotStatus;
    jpegImageReader = lastState.jpegImageReader;
    error = lastState.error;
    snapshotsTaken = lastState.snapshotsTaken;
    startingTime = lastState.startingTime;
    pausedTime = lastState.pausedTime;
    pauseStartingTime = lastState.pauseStartingTime;
    isRecreatingMediaRecorderOnPrefChange = lastState.isRecreatingMediaRecorderOnPrefChange;
    isRecorderReleasedForRestart = lastState.isRecorderReleasedForRestart;
    isMediaRecorderPendingToRestart = lastState.isMediaRecorderPendingToRestart;
  }

  @Override
  public String toString() {
    return "VideoState{" +
        "videoStatus=" + videoStatus +
        ", snapshotStatus=" + snapshotStatus +
        ", jpegImageReader=" + jpegImageReader +
        ", error=" + error +
        ", snapshotsTaken=" + snapshotsTaken +
        ", startingTime=" + startingTime +
        ", pausedTime=" + pausedTime +
        ", pauseStartingTime=" + pauseStartingTime +
        ", isRecreatingMediaRecorderOnPrefChange=" + isRecreatingMediaRecorderOnPrefChange +
        ", isRecorderReleasedForRestart=" + isRecorderReleasedForRestart +
        ", isMediaRecorderPendingToRestart=" + isMediaRecorderPendingToRestart +
        '}';
  }

  public enum VideoStatus {
    IDLE,
    RECORDING,
    PAUSED,
    STOPPED,
    ERROR;

    /**
     * Counts a paused recording as active, along with a running one.
     */
    public boolean isActive() {
      return this == RECORDING || this == PAUSED;
    }
  }

  public enum SnapshotStatus {
    IDLE,
    TAKING,
    SUCCESS,
    ERROR;

    /**
     * Both outcomes finish a snapshot; IDLE and TAKING do not.
     */
    public boolean isFinished() {
      return this == SUCCESS || this == ERROR;
    }
  }

}
