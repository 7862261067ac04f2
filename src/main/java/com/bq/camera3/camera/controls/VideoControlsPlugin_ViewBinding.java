/*
 * Binds the pause and resume images, the recording timers and the time-lapse frame views from a
 * source view into fields of a VideoControlsPlugin, following Butter Knife's Unbinder contract.
 * The constructor looks up each view by id and checks its type, and unbind later clears every
 * field and the target reference.
 */
package com.bq.camera3.camera.controls;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.infinix.bqcamera.R;

public class VideoControlsPlugin_ViewBinding implements Unbinder {
  private VideoControlsPlugin target;

  public VideoControlsPlugin_ViewBinding(VideoControlsPlugin target, View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the field if the id is absent or the
    // view has another type, so a layout missing any of these nine views cannot bind.
    target.pauseRecordImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pause_video_image, "field 'pauseRecordImageView'", ImageView.class);
    target.resumeRecordImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.record_video_image, "field 'resumeRecordImageView'", ImageView.class);
    target.recordingTimeLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recording_timer, "field 'recordingTimeLayout'", LinearLayout.class);
    target.recordingTimeTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recording_time_text, "field 'recordingTimeTextView'", TextView.class);
    target.recordingTimeIndicatorImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recording_time_indicator, "field 'recordingTimeIndicatorImageView'", ImageView.class);
    target.recordingTimeLapseTimeLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.time_lapse_recording_timer, "field 'recordingTimeLapseTimeLayout'", LinearLayout.class);
    target.recordingTimeLapseTimeTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.time_lapse_recording_time_text, "field 'recordingTimeLapseTimeTextView'", TextView.class);
    target.framesTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.time_lapse_frames_text, "field 'framesTextView'", TextView.class);
    target.framesProgressBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.time_lapse_frames_progress_bar, "field 'framesProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    VideoControlsPlugin target = this.target;
    // A second unbind throws, because the first call nulls the target reference before clearing
    // the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the plugin's references to the bound views.
    target.pauseRecordImageView = null;
    target.resumeRecordImageView = null;
    target.recordingTimeLayout = null;
    target.recordingTimeTextView = null;
    target.recordingTimeIndicatorImageView = null;
    target.recordingTimeLapseTimeLayout = null;
    target.recordingTimeLapseTimeTextView = null;
    target.framesTextView = null;
    target.framesProgressBar = null;
  }
}
