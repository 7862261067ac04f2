/*
 * Runs the whole app in a JVM test as a device would: start() prepares the process (profile cache,
 * crash recording, logging, permissions, camera and media provider), resolves the intent through
 * the manifest and drives the activity to resumed, then showSurfaces() gives laid-out TextureViews
 * their surfaces. Time then moves only through the main looper, by runLooper() or runUntil(),
 * which interleaves looper time with real sleeps so other threads keep up. frameShown() reports
 * drawn frames to views registered in SHOWN. endProcess() belongs between starts so the next one
 * picks its device profile again.
 */
package com.bq.camera3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android would, on Robolectric: it does the host's and the user's part only.
 * It grants the runtime permissions, installs the camera stand-in, resolves the activity for the intent given on the command
 * line, starts it, runs the main looper until it finishes or the time is up, saves a screenshot and prints what the stores
 * hold. Properties: {@code -Dlaunch.action} (default: the launcher intent), {@code -Dlaunch.seconds}
 * (default 3), {@code -Dlaunch.deny=true} to refuse the permissions, {@code -Dlaunch.device} (the
 * device name the phone reports, Build.DEVICE, which picks the app's device profile; the app is
 * created lazily, so that the name is set before it starts, as tests that set it do too),
 * {@code -Dlaunch.faces=l,t,r,b;...} (the faces the camera sees, in sensor coordinates; none by
 * default), {@code -Dlaunch.category} (added to the intent) and {@code -Dlaunch.extras=key=value,...} (see
 * {@link #putExtras}), as another app would send them. It runs on native graphics, so that the
 * screenshot shows the views as they draw; an activity that finished prints the result it set.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

  /**
   * Granted together when start() is asked to grant; a refused run leaves them all denied.
   */
  static final String[] PERMISSIONS = {
      android.Manifest.permission.CAMERA,
      android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
      android.Manifest.permission.READ_EXTERNAL_STORAGE,
      android.Manifest.permission.RECORD_AUDIO,
      android.Manifest.permission.ACCESS_FINE_LOCATION,
      android.Manifest.permission.ACCESS_COARSE_LOCATION,
  };

  /**
   * What reached the default handler of uncaught exceptions, which Android's runtime always has.
   */
  public static final java.util.List<Throwable> CRASHES = new java.util.concurrent.CopyOnWriteArrayList<>();

  /**
   * Resolves and starts the activity that handles the intent, through the manifest.
   */
  public static ActivityController<Activity> start(Intent intent, boolean grant) throws Exception {
    // A new process: the app has not picked its device profile yet.
    ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedDeviceProfile", null);
    // Set before the activity starts, so a crash on any thread during startup is printed and
    // collected in CRASHES.
    Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
      System.err.println("Uncaught in " + thread.getName() + ":");
      throwable.printStackTrace();
      CRASHES.add(throwable);
    });
    // Logcat: the app's Timber lines go to the Android log, which is printed.
    ShadowLog.stream = System.out;
    // Planted once per JVM: Timber's trees outlive a test, and a second DebugTree would print
    // every line twice.
    if (timber.log.Timber.treeCount() == 0) {
      timber.log.Timber.plant(new timber.log.Timber.DebugTree());
    }
    Application app = RuntimeEnvironment.getApplication();
    // Granted before the activity exists, so its first permission check already sees them.
    if (grant) {
      shadowOf(app).grantPermissions(PERMISSIONS);
    }
    // Installed before the activity is built, so they are in place for everything it does while
    // starting.
    CameraStandIn.install();
    MediaProviderStandIn.install();
    // Limiting the intent to this package keeps resolution to the app's own manifest; the resolved
    // component then makes the intent explicit.
    intent.setPackage(app.getPackageName());
    ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
    if (info == null) {
      throw new IllegalStateException("No activity handles " + intent);
    }
    intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    @SuppressWarnings("unchecked")
    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
    @SuppressWarnings("unchecked")
    ActivityController<Activity> controller =
        (ActivityController<Activity>) Robolectric.buildActivity(type, intent);
    // setup() takes the activity through create, start, resume and visible, so it is laid out when
    // showSurfaces runs next.
    controller.setup();
    showSurfaces(controller.get().getWindow().getDecorView());
    return controller;
  }

  /**
   * Textures that showSurfaces gave to views, weakly keyed so a released texture's entry can go.
   */
  private static final Map<SurfaceTexture, TextureView> SHOWN =
      java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

  /**
   * The compositor's part: a frame drawn into a view's texture is shown, and the view's listener
   * hears of it on the main thread.
   */
  static void frameShown(SurfaceTexture texture) {
    TextureView view = SHOWN.get(texture);
    if (view != null) {
      new android.os.Handler(Looper.getMainLooper()).post(() -> {
        // Checked again on the main thread when the task runs, since the listener may have been
        // removed or the view given another texture after the post.
        if (view.getSurfaceTextureListener() != null && view.getSurfaceTexture() == texture) {
          view.getSurfaceTextureListener().onSurfaceTextureUpdated(texture);
        }
      });
    }
  }

  /**
   * The compositor's part: a TextureView that is laid out gets its surface, and its listener hears
   * of it, as on the first frame the device draws (Robolectric draws none).
   */
  public static void showSurfaces(View view) {
    if (view instanceof TextureView) {
      TextureView textureView = (TextureView) view;
      // Only views with no texture yet and a listener; a listener set later gets nothing until
      // showSurfaces runs again.
      if (!textureView.isAvailable() && textureView.getSurfaceTextureListener() != null) {
        SurfaceTexture surface = new SurfaceTexture(false);
        // The buffer takes the view's laid-out size, so a view not yet laid out gets 0x0.
        surface.setDefaultBufferSize(textureView.getWidth(), textureView.getHeight());
        textureView.setSurfaceTexture(surface);
        SHOWN.put(surface, textureView);
        textureView.getSurfaceTextureListener()
            .onSurfaceTextureAvailable(surface, textureView.getWidth(), textureView.getHeight());
      }
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        showSurfaces(group.getChildAt(i));
      }
    }
  }

  /**
   * The user leaves the app (if started), so its device's work stops with it; the next start is a
   * new process, which has not picked a device profile yet.
   */
  public static void endProcess(ActivityController<? extends Activity> controller) {
    if (controller != null) {
      // Runs the lifecycle down to destroy, then half a second of looper time for the release work
      // it posts.
      controller.pause().stop().destroy();
      runLooper(500);
    }
    // Cleared even without a controller, so the next start reads Build.DEVICE afresh.
    ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedDeviceProfile", null);
  }

  public static void runLooper(long millis) {
    // Advances the looper's clock by the given time and runs every task that falls due, with no
    // real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /**
   * Runs the main looper in frame-sized steps, giving the app's other threads (camera callbacks,
   * preview frames) real time between steps, until the condition holds or the time is up. The
   * looper's clock runs ahead of the wall clock, and the app's other threads (processing,
   * encoding) get little real time on a loaded machine: the time is up once the wall clock has
   * run it too, the looper then running only what falls due (its clock goes no further).
   */
  public static boolean runUntil(java.util.function.BooleanSupplier condition, long millis)
      throws InterruptedException {
    return runUntil(condition, millis, false);
  }

  /**
   * As runUntil, with the condition checked after each task, so that a state that one task makes
   * and a later one ends (a processing placeholder) is seen however fast the other threads are.
   */
  public static boolean runUntilSeen(java.util.function.BooleanSupplier condition, long millis)
      throws InterruptedException {
    return runUntil(condition, millis, true);
  }

  private static boolean runUntil(java.util.function.BooleanSupplier condition, long millis, boolean eachTask)
      throws InterruptedException {
    // The wall-clock deadline; the looper's own time is counted separately in ran.
    long end = System.currentTimeMillis() + millis;
    org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // The loop goes on until both the looper's share is used and the wall clock passes the
    // deadline; with millis 10000, 304 steps of 33 ms use the share (ran 10032), and any real time
    // left runs with steps of 0.
    for (long ran = 0; ran < millis || System.currentTimeMillis() < end; ) {
      if (condition.getAsBoolean()) {
        return true;
      }
      // Once the looper's share is used, a step of 0 runs only tasks already due, so its clock
      // stops moving.
      long step = ran < millis ? 33 : 0;
      long stop = android.os.SystemClock.uptimeMillis() + step;
      // With eachTask, due tasks run one at a time with the condition checked between them; a next
      // time of zero means no task is queued.
      for (Duration next = looper.getNextScheduledTaskTime(); eachTask && !next.isZero() && next.toMillis() <= stop;
          next = looper.getNextScheduledTaskTime()) {
        looper.runOneTask();
        if (condition.getAsBoolean()) {
          return true;
        }
      }
      if (eachTask) {
        // Idling would run an animation's frames, which advance the clock themselves, unchecked.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(
            Duration.ofMillis(Math.max(0, stop - android.os.SystemClock.uptimeMillis())));
      } else {
        // Otherwise everything due within the step runs in one idle, and the condition is checked
        // only before the next step.
        runLooper(stop - android.os.SystemClock.uptimeMillis());
      }
      ran += step;
      // A short real sleep lets capture callbacks and worker threads progress between steps.
      Thread.sleep(5);
    }
    // A last check, so a condition that came true during the final step still counts.
    return condition.getAsBoolean();
  }

  public static File screenshot(Activity activity, String name) throws Exception {
    View root = activity.getWindow().getDecorView();
    // A window not laid out yet is measured and laid out at 1080x1920 so there is something to
    // draw.
    int width = root.getWidth() > 0 ? root.getWidth() : 1080;
    int height = root.getHeight() > 0 ? root.getHeight() : 1920;
    if (root.getWidth() == 0) {
      root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
      root.layout(0, 0, width, height);
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // Written under the target directory, which must already exist; a file of that name is
    // overwritten.
    File file = new File("target", name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  /** The name of the DeviceConfig preset the app runs on. */
  static String profileName() throws IllegalAccessException {
    for (java.lang.reflect.Field field : DeviceConfig.class.getFields()) {
      // Matched by identity against the public static fields; "?" when the profile is none of
      // them.
      if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
          && field.get(null) == DeviceUtils.getDeviceProfile()) {
        return field.getName();
      }
    }
    return "?";
  }

  /**
   * Extras as another app sends them: true/false as a boolean, a value with a scheme
   * ({@code file://...}, {@code content://...}) as a Uri, anything else as a String. A piece
   * without '=' belongs to the value before it ({@code SCAN_FORMATS=QR_CODE,EAN_13}).
   */
  static Intent putExtras(Intent intent, String extras) {
    String key = null;
    String value = null;
    // The trailing ",k=" only flushes: its "=" stores the last real pair and it is never stored
    // itself. For "SCAN_FORMATS=QR_CODE,EAN_13,SAVE=true", EAN_13 joins the first value, SAVE=true
    // stores SCAN_FORMATS as the String "QR_CODE,EAN_13", and k= stores SAVE as boolean true; an
    // empty string adds no extra.
    for (String piece : (extras + ",k=").split(",")) {
      if (piece.contains("=") && key != null) {
        if (value.equals("true") || value.equals("false")) {
          intent.putExtra(key, Boolean.parseBoolean(value));
        } else if (value.contains("://")) {
          intent.putExtra(key, android.net.Uri.parse(value));
        } else {
          intent.putExtra(key, value);
        }
      }
      if (piece.contains("=")) {
        key = piece.substring(0, piece.indexOf('='));
        value = piece.substring(piece.indexOf('=') + 1);
      } else if (key != null) {
        // A piece without "=" before any key is dropped.
        value += "," + piece;
      }
    }
    return intent;
  }

  /** The result the activity set for its caller: the code and the data intent's uri and extras. */
  static void printResult(Activity activity) {
    Intent data = shadowOf(activity).getResultIntent();
    StringBuilder result = new StringBuilder("Result: code " + shadowOf(activity).getResultCode());
    if (data != null) {
      result.append(", data ").append(data.getData());
      android.os.Bundle extras = data.getExtras();
      // A missing extras bundle is treated as empty.
      for (String key : extras != null ? extras.keySet() : java.util.Collections.<String>emptySet()) {
        Object value = extras.get(key);
        // Bitmaps are printed by their size rather than their content.
        result.append(", ").append(key).append('=').append(value instanceof Bitmap
            ? "bitmap " + ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight() : value);
      }
    }
    System.out.println(result);
  }

  public static void printStores() {
    // Printed in the map's own iteration order, each with its state's string form.
    Map<Class<?>, Store<?>> stores = App.getInstance().getAppComponent().getStores();
    for (Map.Entry<Class<?>, Store<?>> entry : stores.entrySet()) {
      System.out.println(entry.getKey().getSimpleName() + ": " + entry.getValue().state());
    }
  }

  @Test
  public void launch() throws Exception {
    String action = System.getProperty("launch.action", Intent.ACTION_MAIN);
    long seconds = Long.parseLong(System.getProperty("launch.seconds", "3"));
    boolean grant = !Boolean.getBoolean("launch.deny");
    String device = System.getProperty("launch.device");
    // Set before start(): the app is created lazily, and its device profile is picked from this
    // name.
    if (device != null) {
      ShadowBuild.setDevice(device);
    }
    String faces = System.getProperty("launch.faces", "");
    // Each non-blank face is four comma-separated integers, left, top, right, bottom, made into a
    // Rect; an empty property leaves the list empty.
    CaptureSessionStandIn.faces = java.util.Arrays.stream(faces.split(";")).filter(face -> !face.trim().isEmpty())
        .map(face -> face.trim().split("\\s*,\\s*"))
        .map(edges -> new android.graphics.Rect(Integer.parseInt(edges[0]), Integer.parseInt(edges[1]),
            Integer.parseInt(edges[2]), Integer.parseInt(edges[3])))
        .collect(java.util.stream.Collectors.toList());
    Intent intent = new Intent(action);
    // Only the main action gets the launcher category, as the home screen's intent carries it.
    if (Intent.ACTION_MAIN.equals(action)) {
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
    }
    if (System.getProperty("launch.category") != null) {
      intent.addCategory(System.getProperty("launch.category"));
    }
    putExtras(intent, System.getProperty("launch.extras", ""));
    ActivityController<Activity> controller = start(intent, grant);
    Activity activity = controller.get();
    // In frame steps that keep pace with real time, as the camera's threads and the app's timers
    // do; a finished activity ends the run.
    for (long ran = 0; ran < seconds * 1000 && !activity.isFinishing(); ran += 33) {
      // Looper time and real time advance together in 33 ms steps, and the run ends early once the
      // activity is finishing.
      runLooper(33);
      Thread.sleep(33);
    }
    System.out.println("Device: " + android.os.Build.DEVICE + ", profile " + profileName());
    System.out.println("Activity: " + activity.getClass().getName()
        + (activity.isFinishing() ? " (finishing)" : " (running)"));
    // Only a finishing activity has a result to print.
    if (activity.isFinishing()) {
      printResult(activity);
    }
    System.out.println("Screenshot: " + screenshot(activity, "screenshot.png").getAbsolutePath());
    printStores();
  }
}
