/*
 * Shows a compass: while the activity is resumed, orientation sensor readings are rounded to whole
 * degrees, converted to mils, printed in two text views and used to rotate the dial image.
 * onCreate binds the views and gets the sensor manager. onResume registers the listener and
 * onPause unregisters it, so readings arrive only between the two. currentDegree carries the last
 * applied angle into the next event.
 */
package com.garbelor.simplecompass;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity implements SensorEventListener {

    private ImageView image;
    /**
     * Last rotation applied to the image, already negated; it starts at 0, so the first animation
     * begins from the unrotated dial.
     */
    private float currentDegree = 0f;
    private SensorManager mSensorManager;
    float degree;
    double mils;
    TextView tvHeading;
    TextView tvHeading1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        image = this.findViewById(R.id.imageViewCompass);  // ImageView gia tin eikona tis pyxidas

        tvHeading = this.findViewById(R.id.Heading);        // Print text in Degrees gia tis moires
        tvHeading1 = this.findViewById(R.id.Heading1);      // Print text in angular mils

        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // heading in whole degrees from the orientation sensor
        degree = Math.round(event.values[0]);

        // 1 degree ≈ 17.8 mils
        mils = Math.round(degree * 17.8d);

        // Degree is a float, so it prints as e.g. "90.0", while mils for 90 is 90 × 17.8 = 1602.
        tvHeading.setText("Degrees :\n" + degree );
        tvHeading1.setText("Ang mils :\n" + mils );

        // Turns the image about its centre, opposite to the heading, so north stays fixed. For
        // example, after a heading of 10 a new heading of 30 animates from -10 to -30.
        RotateAnimation animation = new RotateAnimation(
                currentDegree,
                -degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // how long the rotation animation lasts
        animation.setDuration(210);

        // keep the rotated state after the animation ends
        animation.setFillAfter(true);

        // rotate the compass image
        image.startAnimation(animation);
        // Without this, every animation would start from 0 and the dial would jump back first.
        currentDegree = -degree;

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity itself receives the callbacks.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Handled items open their screen and return true; the superclass handles any other
            // item.
            case R.id.aboutMeMenuItem:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.calMeMenuItem:
                startActivity(new Intent(this, CalActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
