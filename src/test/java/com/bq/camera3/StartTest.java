package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.app.LifeCycleAction;
import com.bq.camera3.common.MainActivity;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way the README's start command does and checks that the program joined up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void launcherIntentStartsTheAppAndItsMainScreen() throws Exception {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    ActivityController<Activity> controller = Launch.start(intent, true);
    Launch.runLooper(1000);

    Activity activity = controller.get();
    assertTrue(activity.getApplication() instanceof App);
    assertTrue(activity instanceof MainActivity);
    assertFalse(activity.isFinishing());
    // The root view plugin inflated the main layout, and the preview plugin bound its view.
    assertNotNull(activity.findViewById(R.id.preview_texture));
    assertFalse(App.getInstance().getAppComponent().getStores().isEmpty());

    List<LifeCycleAction.Event> events = new ArrayList<>();
    App.getInstance().getAppComponent().getDispatcher()
        .subscribe(LifeCycleAction.class, action -> events.add(action.event));
    controller.pause().stop();
    Launch.runLooper(100);
    assertEquals(LifeCycleAction.Event.ON_PAUSE, events.get(0));
    assertEquals(LifeCycleAction.Event.ON_STOP, events.get(1));
  }
}
