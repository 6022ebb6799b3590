/*
 * Test helpers that play the device and the user around MainActivity under Robolectric. launch
 * must come first: it fakes an orientation sensor and drives the activity up to resumed. The other
 * helpers then act on the returned activity through Robolectric shadows. sendHeading feeds a
 * sensor event to whatever listeners are registered, and optionsMenu and choose drive the action
 * bar menu and report which screen a choice asked to start.
 */
package com.garbelor.simplecompass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Plays the device's part for the tests: its orientation sensor and the user's menu choices. */
final class Device {

    private Device() {
    }

    /** Starts the app from the launcher's intent, on a device with an orientation sensor. */
    static ActivityController<MainActivity> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch);
        // The sensor is added before setup(), which runs the activity through create and resume,
        // so that it already exists when those callbacks look up the default orientation sensor.
        shadowOf(sensorManager(controller.get())).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        return controller.setup();
    }

    static SensorManager sensorManager(Activity activity) {
        return (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
    }

    /** Sends one orientation event with the given heading to the registered listeners. */
    static void sendHeading(Activity activity, float heading) {
        SensorManager sensors = sensorManager(activity);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Only the first value, the azimuth of an orientation event, carries the heading, and
        // pitch and roll stay zero. The tests read the views right after this call, so they rely
        // on listeners having handled the event by the time it returns.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {heading, 0f, 0f}).setTimestamp(1L).build());
    }

    /** The options menu as the action bar inflated it. */
    static Menu optionsMenu(AppCompatActivity activity) {
        // Runs pending main-looper work first so the menu has been built and inflated into the
        // toolbar before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // AppCompat's action bar is a Toolbar with this id inside the decor view.
        Toolbar toolbar = activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        return toolbar.getMenu();
    }

    /** Chooses a menu item as the user does and returns the intent of the screen that it starts. */
    static Intent choose(AppCompatActivity activity, int itemId) {
        // Goes through the menu's own dispatch, as a tap does, so the activity's item-selected
        // handling runs and may start a screen.
        optionsMenu(activity).performIdentifierAction(itemId, 0);
        // Takes the intent off the shadow's queue of started activities, so each call sees only
        // the next start; it returns null if nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text that a screen made of one TextView, as About and Calibrate are, shows. */
    static String shownText(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Throws ClassCastException if the layout root is not a TextView.
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
