/*
 * Makes a Robolectric capture session produce frames: each public call records its request, then
 * posts a single deliver or starts a Repeating runnable that reposts itself every FRAME_MS on the
 * caller's handler. deliver is the one path for every frame: it numbers it, steps the shared AF/AE
 * state in advance3a, builds the result, hands the frame to the reader, recorder or SurfaceTexture
 * behind each target, then calls onCaptureStarted and onCaptureCompleted. Once close sets closed,
 * the calls throw and posted frames are dropped. HighSpeedStandIn forwards a high-speed session's
 * calls to the session it wraps.
 */
package com.bq.camera3;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.graphics.Rect;
import android.hardware.camera2.impl.CameraConstrainedHighSpeedCaptureSessionImpl;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Range;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the camera's side of a capture session (Robolectric's session accepts requests and
 * answers nothing). A repeating request produces a frame every 33 ms on the caller's handler until
 * it is replaced, stopped or the session closes (its capture in flight still reaches the open
 * readers); a single capture produces one, a burst one per request, a frame apart; a reprocess
 * request gives back the image written to a reprocessable session's input. Each frame goes
 * to the request's outputs (see ImageReaderStandIn), and its
 * result carries the lens's aperture and focal length, the request's 3A modes and exposure
 * compensation, and 3A states that move as a camera's would: continuous
 * AF scans and then focuses, an AF trigger locks, AE searches and then converges, a precapture
 * trigger goes through PRECAPTURE. While a request asks for face detection, its result reports the
 * faces in the scene, {@link #faces} (sensor coordinates; none by default), as a camera's face
 * detector would.
 */
@Implements(value = CameraCaptureSessionImpl.class, minSdk = Build.VERSION_CODES.P,
    isInAndroidSdk = false)
public class CaptureSessionStandIn extends ShadowCameraCaptureSessionImpl {

  /**
   * 33 ms per frame is about 30 fps (1000 / 33 ≈ 30.3); a repeating burst keeps the same period
   * and fits all its frames inside it.
   */
  private static final long FRAME_MS = 33;
  /** Frames the passive AF scan and the AE search take before they settle. */
  private static final int SETTLE_FRAMES = 5;

  /** The faces the camera sees, in sensor coordinates (the launcher's {@code -Dlaunch.faces}). */
  public static volatile List<Rect> faces = Collections.emptyList();

  /**
   * The framework session this shadow belongs to: callbacks receive it, and its reflected mId ties
   * reprocess requests and results to it.
   */
  @RealObject private CameraCaptureSessionImpl session;

  private final List<Surface> outputs = new ArrayList<>();
  /**
   * Synchronized so adds from the app's calls and reads from tests do not race; its size after
   * each add is the id every capture call returns.
   */
  private final List<CaptureRequest> requests = Collections.synchronizedList(new ArrayList<>());
  private volatile Repeating repeating;
  private volatile boolean closed;
  /**
   * Incremented inside the synchronized deliver, so the first frame is number 1 and numbers never
   * repeat within the session.
   */
  private long frameNumber;
  /**
   * Frames spent in the current AF or AE state; advance3a resets a counter to 0 on a change and
   * adds 1 for each frame the state holds.
   */
  private int framesSinceAfChange;
  private int framesSinceAeChange;
  /**
   * The 3A state belongs to the session, not a request: single captures and the repeating request
   * all step the same machine.
   */
  private int afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
  private int aeState = CaptureResult.CONTROL_AE_STATE_INACTIVE;
  /** A test sets this when the camera faces a dark scene: AE then needs a high sensitivity. */
  static volatile boolean dark;
  /** The sensitivity boost AE adds after RAW (100: none); a test raises it for a very dark scene. */
  static volatile int boost = 100;
  /** Where AF settles, in diopters (0: far away); a test sets it for a near subject. */
  static volatile float focusDistance;

  void configure(List<Surface> surfaces) {
    outputs.addAll(surfaces);
  }

  /** The surfaces the session was configured with. */
  public List<Surface> outputs() {
    return outputs;
  }

  /** Every request the app sent, repeating or single, in order. */
  public List<CaptureRequest> requests() {
    return requests;
  }

  public boolean isRepeating() {
    return repeating != null;
  }

  public boolean isClosed() {
    return closed;
  }

  @Implementation(minSdk = Build.VERSION_CODES.P)
  @Override
  protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
      Handler handler) {
    checkOpen();
    requests.add(request);
    // The old repeating request is stopped first, which hands its in-flight images to the readers,
    // so only one Repeating ever posts frames.
    Repeating previous = repeating;
    if (previous != null) {
      previous.stop();
    }
    repeating = new Repeating(Collections.singletonList(request), callback, handlerOf(handler));
    // A delay of 0 still posts, so the first frame and its callbacks arrive on the handler after
    // this call returns, never inside it.
    repeating.post(0);
    // The returned id is the count of requests so far: the first request sent returns 1, and a
    // burst of 4 sent after it returns 5.
    return requests.size();
  }

  /** A repeating burst: its requests' frames spread evenly over each period, as a high-speed camera gives them. */
  @Implementation(minSdk = Build.VERSION_CODES.P)
  protected int setRepeatingBurst(List<CaptureRequest> burst, CameraCaptureSession.CaptureCallback callback,
      Handler handler) {
    checkOpen();
    requests.addAll(burst);
    Repeating previous = repeating;
    if (previous != null) {
      previous.stop();
    }
    // For a high-speed burst of 4 each period delivers 4 frames stamped 0, 8.25, 16.5 and 24.75 ms
    // after the period's start.
    repeating = new Repeating(burst, callback, handlerOf(handler));
    repeating.post(0);
    return requests.size();
  }

  @Implementation(minSdk = Build.VERSION_CODES.P)
  @Override
  protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
      Handler handler) {
    checkOpen();
    // A reprocess request is accepted only on a reprocessable session carrying this session's mId,
    // which deliver writes into every result so a request built from one of them matches.
    if (request.isReprocess() && (!session.isReprocessable()
        || request.getReprocessableSessionId() != (int) ReflectionHelpers.getField(session, "mId"))) {
      throw new IllegalArgumentException("The reprocess request is not of this reprocessable session");
    }
    // The input image is taken when the posted runnable runs, not now, so an image written after
    // capture returns but before the handler runs is the one used.
    requests.add(request);
    // A reprocess request takes the oldest image written to the session's input.
    handlerOf(handler).post(() -> deliver(request, callback, 0,
        request.isReprocess() ? ImageWriterStandIn.take(session.getInputSurface()) : null));
    return requests.size();
  }

  /** A burst: its requests are captured one after another, a frame apart. */
  @Implementation(minSdk = Build.VERSION_CODES.P)
  protected int captureBurst(List<CaptureRequest> burst, CameraCaptureSession.CaptureCallback callback,
      Handler handler) {
    checkOpen();
    Handler target = handlerOf(handler);
    // Frame i is posted i * FRAME_MS later with offset 0, so a burst of 3 arrives at 0, 33 and 66
    // ms, each stamped with the clock at its delivery.
    for (int i = 0; i < burst.size(); i++) {
      CaptureRequest request = burst.get(i);
      requests.add(request);
      target.postDelayed(() -> deliver(request, callback, 0), i * FRAME_MS);
    }
    return requests.size();
  }

  @Implementation(minSdk = Build.VERSION_CODES.P)
  protected void stopRepeating() {
    checkOpen();
    Repeating previous = repeating;
    repeating = null;
    if (previous != null) {
      previous.stop();
    }
  }

  @Implementation(minSdk = Build.VERSION_CODES.P)
  protected void abortCaptures() {
    checkOpen();
  }

  @Implementation(minSdk = Build.VERSION_CODES.P)
  @Override
  protected void close() {
    // A second close returns here, so onClosed fires once and, unlike the other calls, nothing is
    // thrown.
    if (closed) {
      return;
    }
    // closed is set before the repeating request stops, so Repeating.run and deliver both drop
    // anything still queued; stop itself still hands the in-flight images to the readers.
    closed = true;
    Repeating previous = repeating;
    repeating = null;
    if (previous != null) {
      previous.stop();
    }
    // Read from the framework session by reflection; when it is null nobody is notified.
    CameraCaptureSession.StateCallback callback = ReflectionHelpers.getField(session, "mStateCallback");
    if (callback != null) {
      callback.onClosed(session);
    }
  }

  private void checkOpen() {
    if (closed) {
      throw new IllegalStateException("Session has been closed; further changes are illegal.");
    }
  }

  /** As the camera does, a null handler means the calling thread's looper. */
  private static Handler handlerOf(Handler handler) {
    if (handler != null) {
      return handler;
    }
    Looper looper = Looper.myLooper();
    if (looper == null) {
      throw new IllegalArgumentException("No handler given, and current thread has no looper!");
    }
    return new Handler(looper);
  }

  private void deliver(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
      long offsetNanos) {
    deliver(request, callback, offsetNanos, null);
  }

  /** A reprocessed frame is the input frame, given back with its time. */
  private synchronized void deliver(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
      long offsetNanos, ImageReaderStandIn.Frame input) {
    // Frames posted before close are dropped here, with no callbacks or images.
    if (closed) {
      return;
    }
    long number = ++frameNumber;
    // A reprocessed frame keeps the input's timestamp so its result lines up with the original
    // image; otherwise the time is now plus the offset within a repeating burst.
    long timestamp = input != null ? input.timestamp : SystemClock.elapsedRealtimeNanos() + offsetNanos;
    // 3A steps before the result is built, so the result reports the state after this frame.
    advance3a(request);
    // Exposure, aperture and focal length are fixed; sensitivity is 200 once AE has converged and
    // 400 otherwise, times 8 when dark. AWB mode defaults to AUTO and is replaced below when the
    // request sets one.
    TotalCaptureResultBuilder result = TotalCaptureResultBuilder.newBuilder()
        .set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
        .set(CaptureResult.CONTROL_AF_STATE, afState)
        .set(CaptureResult.CONTROL_AE_STATE, aeState)
        .set(CaptureResult.SENSOR_SENSITIVITY, (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED ? 200 : 400) * (dark ? 8 : 1))
        .set(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST, boost)
        .set(CaptureResult.LENS_FOCUS_DISTANCE, focusDistance)
        .set(CaptureResult.SENSOR_EXPOSURE_TIME, 20_000_000L)
        .set(CaptureResult.LENS_APERTURE, 1.8f)
        .set(CaptureResult.LENS_FOCAL_LENGTH, 4.0f)
        .set(CaptureResult.CONTROL_AWB_MODE, CaptureResult.CONTROL_AWB_MODE_AUTO)
        .set(CaptureResult.FLASH_STATE, firesFlash(request)
            ? CaptureResult.FLASH_STATE_FIRED : CaptureResult.FLASH_STATE_READY);
    // Each key is copied only when the request sets it; an unset key is simply not set in the
    // result.
    copy(request, result, CaptureRequest.CONTROL_AF_MODE, CaptureResult.CONTROL_AF_MODE);
    copy(request, result, CaptureRequest.CONTROL_AE_MODE, CaptureResult.CONTROL_AE_MODE);
    copy(request, result, CaptureRequest.CONTROL_MODE, CaptureResult.CONTROL_MODE);
    copy(request, result, CaptureRequest.CONTROL_AWB_MODE, CaptureResult.CONTROL_AWB_MODE);
    copy(request, result, CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
    copy(request, result, CaptureRequest.SCALER_CROP_REGION, CaptureResult.SCALER_CROP_REGION);
    // Any face mode other than OFF reports every rect in faces at maximum score; with face
    // detection off or unset, STATISTICS_FACES is not set.
    Integer faceMode = request.get(CaptureRequest.STATISTICS_FACE_DETECT_MODE);
    if (faceMode != null && faceMode != CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF) {
      result.set(CaptureResult.STATISTICS_FACES, faces.stream()
          .map(bounds -> new Face.Builder().setBounds(bounds).setScore(Face.SCORE_MAX).build()).toArray(Face[]::new));
    }
    TotalCaptureResult total = result.build();
    // The frame reaches every output the request targets: readers get an image, the preview's
    // texture hears that a frame is available.
    for (Surface target : request.getTargets()) {
      // The reader is tried first, then the recorder; only a surface neither claims is looked up
      // as a SurfaceTexture, and one that is none of the three gets nothing.
      if (!ImageReaderStandIn.post(target, timestamp, request, input) && !MediaRecorderStandIn.post(target, timestamp)) {
        SurfaceTexture texture = SurfaceTextureStandIn.of(target);
        if (texture != null) {
          ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
              ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }
      }
    }
    // The builder has no setters for these, so they are written into the built result: getRequest
    // and getFrameNumber then match the request and the number given to onCaptureStarted.
    ReflectionHelpers.setField(CaptureResult.class, total, "mRequest", request);
    ReflectionHelpers.setField(CaptureResult.class, total, "mFrameNumber", number);
    // The session's id, which a reprocess request made from the result must carry.
    ReflectionHelpers.setField(TotalCaptureResult.class, total, "mSessionId", ReflectionHelpers.getField(session, "mId"));
    // A null callback still gets its images delivered; otherwise onCaptureStarted always comes
    // right before onCaptureCompleted, with the same timestamp and number.
    if (callback != null) {
      callback.onCaptureStarted(session, request, timestamp, number);
      callback.onCaptureCompleted(session, request, total);
    }
  }

  /**
   * Fired on every frame that asks for flash: any FLASH_MODE but OFF, e.g. TORCH, or AE
   * ON_ALWAYS_FLASH; ON_AUTO_FLASH alone reports READY.
   */
  private static boolean firesFlash(CaptureRequest request) {
    Integer flash = request.get(CaptureRequest.FLASH_MODE);
    Integer ae = request.get(CaptureRequest.CONTROL_AE_MODE);
    return (flash != null && flash != CaptureRequest.FLASH_MODE_OFF)
        || (ae != null && ae == CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
  }

  private static <T> void copy(CaptureRequest request, TotalCaptureResultBuilder result,
      CaptureRequest.Key<T> from, CaptureResult.Key<T> to) {
    T value = request.get(from);
    if (value != null) {
      result.set(to, value);
    }
  }

  /** One frame of the camera's AF and AE state machines, driven by the request's modes and triggers. */
  private void advance3a(CaptureRequest request) {
    Integer afMode = request.get(CaptureRequest.CONTROL_AF_MODE);
    Integer afTrigger = request.get(CaptureRequest.CONTROL_AF_TRIGGER);
    int af = afState;
    // Checks run in priority order: AF off, trigger START, CANCEL, then the passive scan of the
    // continuous modes. START locks at once with no active scan, FOCUSED_LOCKED holds until CANCEL
    // or AF off, and AUTO without a trigger stays INACTIVE.
    if (afMode == null || afMode == CaptureRequest.CONTROL_AF_MODE_OFF) {
      af = CaptureResult.CONTROL_AF_STATE_INACTIVE;
    } else if (afTrigger != null && afTrigger == CaptureRequest.CONTROL_AF_TRIGGER_START) {
      af = CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED;
    } else if (afTrigger != null && afTrigger == CaptureRequest.CONTROL_AF_TRIGGER_CANCEL) {
      af = CaptureResult.CONTROL_AF_STATE_INACTIVE;
    } else if (af == CaptureResult.CONTROL_AF_STATE_INACTIVE
        && (afMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            || afMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
      af = CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN;
    } else if (af == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN && framesSinceAfChange >= SETTLE_FRAMES) {
      // Trace with continuous AF: frame 1 moves INACTIVE to PASSIVE_SCAN with the counter at 0,
      // frames 2 to 6 hold it and count up to 5, and frame 7 reaches PASSIVE_FOCUSED.
      af = CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED;
    }
    framesSinceAfChange = af == afState ? framesSinceAfChange + 1 : 0;
    afState = af;

    Integer aeMode = request.get(CaptureRequest.CONTROL_AE_MODE);
    Integer precapture = request.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER);
    Boolean aeLock = request.get(CaptureRequest.CONTROL_AE_LOCK);
    int ae = aeState;
    // Same priority style: off, lock, precapture START, then a restart from INACTIVE or LOCKED.
    // Releasing the lock therefore goes back through SEARCHING, and CONVERGED holds until one of
    // the earlier cases applies.
    if (aeMode == null || aeMode == CaptureRequest.CONTROL_AE_MODE_OFF) {
      ae = CaptureResult.CONTROL_AE_STATE_INACTIVE;
    } else if (aeLock != null && aeLock) {
      ae = CaptureResult.CONTROL_AE_STATE_LOCKED;
    } else if (precapture != null && precapture == CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START) {
      ae = CaptureResult.CONTROL_AE_STATE_PRECAPTURE;
    } else if (ae == CaptureResult.CONTROL_AE_STATE_INACTIVE || ae == CaptureResult.CONTROL_AE_STATE_LOCKED) {
      ae = CaptureResult.CONTROL_AE_STATE_SEARCHING;
    } else if ((ae == CaptureResult.CONTROL_AE_STATE_SEARCHING || ae == CaptureResult.CONTROL_AE_STATE_PRECAPTURE)
        && framesSinceAeChange >= SETTLE_FRAMES) {
      // Settling counts frames in the current state: a precapture trigger sent on every frame
      // keeps AE in PRECAPTURE, while one sent once converges six frames later, like a search.
      ae = CaptureResult.CONTROL_AE_STATE_CONVERGED;
    }
    framesSinceAeChange = ae == aeState ? framesSinceAeChange + 1 : 0;
    aeState = ae;
  }

  /** A repeating request or burst: its frames each period on its handler until stopped. */
  private final class Repeating implements Runnable {
    private final List<CaptureRequest> burst;
    private final CameraCaptureSession.CaptureCallback callback;
    private final Handler handler;
    /**
     * Volatile because stop may run on a different thread from run, which checks it between
     * frames.
     */
    private volatile boolean stopped;

    Repeating(List<CaptureRequest> burst, CameraCaptureSession.CaptureCallback callback, Handler handler) {
      this.burst = burst;
      this.callback = callback;
      this.handler = handler;
    }

    void post(long delayMs) {
      handler.postDelayed(this, delayMs);
    }

    /** As on a camera, the capture in flight completes: its images reach the open readers. */
    void stop() {
      stopped = true;
      // Drops the next pending period; the in-flight images share one timestamp and go only to
      // surfaces ImageReaderStandIn owns, with no capture result or callback.
      handler.removeCallbacks(this);
      long timestamp = SystemClock.elapsedRealtimeNanos();
      for (CaptureRequest request : burst) {
        for (Surface target : request.getTargets()) {
          if (ImageReaderStandIn.owns(target)) {
            ImageReaderStandIn.post(target, timestamp, request);
          }
        }
      }
    }

    @Override
    public void run() {
      if (stopped || closed) {
        return;
      }
      // stopped is checked between frames, so a callback that stops this repeating request cuts
      // the rest of the burst short; offsets spread the frames evenly within one period.
      for (int i = 0; i < burst.size() && !stopped; i++) {
        deliver(burst.get(i), callback, i * FRAME_MS * 1_000_000L / burst.size());
      }
      // The period stays FRAME_MS whatever the burst size, so a burst of 4 yields about 121 frames
      // a second.
      if (!stopped && !closed) {
        post(FRAME_MS);
      }
    }
  }

  /**
   * Stand-in for a constrained high-speed session over a session of this kind: its request lists
   * hold, for a request whose AE target fps range is one of the camera's high-speed ranges, one
   * request per 30 fps of it, which the session sends as a burst.
   */
  @Implements(value = CameraConstrainedHighSpeedCaptureSessionImpl.class, minSdk = Build.VERSION_CODES.P,
      isInAndroidSdk = false)
  public static class HighSpeedStandIn {
    /**
     * The framework high-speed session; the ordinary session it wraps is read from its
     * mSessionImpl field, and every forwarded call goes to that session.
     */
    @RealObject private CameraConstrainedHighSpeedCaptureSessionImpl highSpeed;

    private CameraCaptureSessionImpl session() {
      return ReflectionHelpers.getField(highSpeed, "mSessionImpl");
    }

    @Implementation
    protected List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) {
      Range<Integer> range = request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);
      CameraCharacteristics characteristics = ReflectionHelpers.getField(highSpeed, "mCharacteristics");
      // The range must equal one of the map's high-speed ranges exactly; with the ranges
      // CameraStandIn lists, [120, 120] passes while [30, 120] or a missing range throws.
      if (range == null || !java.util.Arrays.asList(characteristics
          .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getHighSpeedVideoFpsRanges()).contains(range)) {
        throw new IllegalArgumentException("Fps range " + range + " in the request is not a supported high speed fps range");
      }
      // One copy per 30 fps of the upper bound: [120, 120] gives 4 copies of the same request,
      // [180, 180] gives 6; the list is immutable.
      return Collections.nCopies(range.getUpper() / 30, request);
    }

    @Implementation
    protected int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback,
        Handler handler) throws CameraAccessException {
      // Forwarded unchanged, so a 4-request list becomes a Repeating that puts 4 frames in each 33
      // ms period.
      return session().setRepeatingBurst(requests, callback, handler);
    }

    @Implementation
    protected int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback,
        Handler handler) throws CameraAccessException {
      return session().captureBurst(requests, callback, handler);
    }

    @Implementation
    protected CameraDevice getDevice() {
      return session().getDevice();
    }

    @Implementation
    protected void stopRepeating() throws CameraAccessException {
      session().stopRepeating();
    }

    @Implementation
    protected void abortCaptures() throws CameraAccessException {
      session().abortCaptures();
    }

    @Implementation
    protected void close() {
      session().close();
    }
  }
}
