/*
 * Robolectric tests of the compass screen as a user meets it. They cover launching from the
 * launcher and showing a heading as degrees and mils while the compass image turns. They also
 * check that the orientation sensor is heard only while resumed, and that the two menu items open
 * their screens. Each test starts a fresh activity through Device.launch and acts only through
 * Device's helpers. angleAt reads the rotation an animation applies at a given point, so the
 * image's turn is checked without running time.
 */
package com.garbelor.simplecompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The angle, in 0..360, that the image stands at after the given share of the animation. */
    private static double angleAt(Animation animation, float share) {
        Transformation transformation = new Transformation();
        // Gives the animation its own size and its parent's size so its pivot can be resolved
        // before a transformation is asked for.
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        // With the start at 0, share 0 samples the first frame and share 1 the last; the cast
        // drops any fraction of a millisecond.
        animation.getTransformation((long) (share * animation.getDuration()), transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // For a rotation by θ about any pivot the matrix holds cos θ at MSCALE_X and sin θ at
        // MSKEW_Y, so atan2 recovers θ in -180..180 whatever the translation.
        double angle = Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
        // Moves negative angles into 0..360: -90 becomes 270 and -276 becomes 84.
        return (angle + 360) % 360;
    }

    @Test
    public void launcherOpensCompassScreenUnderActionBar() {
        MainActivity activity = Device.launch().get();
        // The intent is the package manager's launch intent, so these checks pass only while
        // MainActivity is the launcher entry.
        assertTrue(activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(MainActivity.class.getName(), activity.getIntent().getComponent().getClassName());
        assertNotNull(activity.findViewById(R.id.imageViewCompass));
        assertNotNull(activity.findViewById(R.id.Heading));
        assertNotNull(activity.findViewById(R.id.Heading1));
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void headingShowsDegreesAndMilsAndTurnsImageFromLastAngle() {
        MainActivity activity = Device.launch().get();
        TextView degrees = activity.findViewById(R.id.Heading);
        TextView mils = activity.findViewById(R.id.Heading1);
        ImageView image = activity.findViewById(R.id.imageViewCompass);

        // From the first heading the image is expected to turn from 0 to minus the heading, -90,
        // which angleAt reports as 270.
        Device.sendHeading(activity, 90f);
        assertEquals("Degrees :\n90.0", degrees.getText().toString());
        // Both expected mils values are the shown degrees times 17.8: 90 gives 1602, and 276 gives
        // 4912.8, expected as 4913.
        assertEquals("Ang mils :\n1602.0", mils.getText().toString());
        assertTrue(image.getAnimation() instanceof RotateAnimation);
        assertEquals(0, angleAt(image.getAnimation(), 0), 0.01);
        assertEquals(270, angleAt(image.getAnimation(), 1), 0.01);

        // 275.6 is expected to show as 276.0. The next turn should start where the last one ended
        // (270) and end at -276, reported as 84.
        Device.sendHeading(activity, 275.6f);
        assertEquals("Degrees :\n276.0", degrees.getText().toString());
        assertEquals("Ang mils :\n4913.0", mils.getText().toString());
        assertEquals(270, angleAt(image.getAnimation(), 0), 0.01);
        assertEquals(84, angleAt(image.getAnimation(), 1), 0.01);
    }

    @Test
    public void listensToOrientationOnlyWhileResumed() {
        // setup() leaves the activity resumed, so the activity itself should be the registered
        // listener. Pausing must remove it and resuming must add it back.
        ActivityController<MainActivity> controller = Device.launch();
        MainActivity activity = controller.get();
        SensorManager sensors = Device.sensorManager(activity);
        Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        assertTrue(shadowOf(sensors).hasListener(activity, orientation));
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(activity, orientation));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(activity, orientation));
    }

    @Test
    public void menuItemsStartAboutAndCalibrate() {
        MainActivity activity = Device.launch().get();
        Menu menu = Device.optionsMenu(activity);
        assertEquals(2, menu.size());
        assertEquals("About", menu.findItem(R.id.aboutMeMenuItem).getTitle().toString());
        assertEquals("Calibrate", menu.findItem(R.id.calMeMenuItem).getTitle().toString());

        assertEquals(AboutActivity.class.getName(),
                Device.choose(activity, R.id.aboutMeMenuItem).getComponent().getClassName());
        assertEquals(CalActivity.class.getName(),
                Device.choose(activity, R.id.calMeMenuItem).getComponent().getClassName());
        // choose already took both started intents off the queue, so null here means neither
        // choice started anything more.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aboutAndCalibrateScreensShowTheirText() {
        MainActivity activity = Device.launch().get();
        // Robolectric records started activities but does not run them, so each screen is built
        // from the intent the menu produced.
        Intent about = Device.choose(activity, R.id.aboutMeMenuItem);
        Intent cal = Device.choose(activity, R.id.calMeMenuItem);
        assertTrue(Device.shownText(Robolectric.buildActivity(AboutActivity.class, about).setup().get())
                .contains("Version 5.0"));
        assertTrue(Device.shownText(Robolectric.buildActivity(CalActivity.class, cal).setup().get())
                .contains("figure eight"));
    }
}
