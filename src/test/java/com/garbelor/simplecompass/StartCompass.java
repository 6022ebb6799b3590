/*
 * Runs the app under Robolectric for a person to look at, not to assert on. It launches the
 * compass, sends each heading from the headings property, prints the degrees and mils shown, and
 * saves a picture of the main screen. It then chooses each item named in the menu property, builds
 * the screen that choice starts, prints its text and saves its picture. Native graphics mode makes
 * the views draw real pixels into the PNG files.
 */
package com.garbelor.simplecompass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a device would and lets a person use it; not a test (its name
 * lies outside surefire's includes), run as in the README:
 * mvn -q test -Dtest=StartCompass -Dheadings=0,90,359.6 -Dmenu=about,cal
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCompass {

    /**
     * The keys are the names the menu property accepts; any other name stops the run before that
     * choice is made.
     */
    private static final Map<String, Integer> MENU =
            Map.of("about", R.id.aboutMeMenuItem, "cal", R.id.calMeMenuItem);

    @Test
    public void start() throws Exception {
        MainActivity main = Device.launch().get();
        TextView degrees = main.findViewById(R.id.Heading);
        TextView mils = main.findViewById(R.id.Heading1);
        for (String heading : option("headings")) {
            // Float.parseFloat throws NumberFormatException on a value that is not a number, such
            // as the empty entry in "0,,90", and that ends the run.
            Device.sendHeading(main, Float.parseFloat(heading));
            // Line breaks in the views' text are flattened, so each heading prints on one line.
            System.out.println("heading " + heading + ": " + oneLine(degrees.getText())
                    + " | " + oneLine(mils.getText()));
        }
        Animation turn = main.findViewById(R.id.imageViewCompass).getAnimation();
        // The null check lets the run go on when the image has no animation to push back.
        if (turn != null) {
            // The picture is drawn at time 0 here: start the turn well before it so that it shows the end.
            turn.setStartTime(-10_000);
        }
        screenshot(main, "main");

        for (String item : option("menu")) {
            if (!MENU.containsKey(item)) {
                throw new IllegalArgumentException("menu item '" + item + "' is none of " + MENU.keySet());
            }
            Intent intent = Device.choose(main, MENU.get(item));
            // The class named in the intent is loaded by name and built with that intent, so any
            // screen the menu starts can be pictured without a case per item. asSubclass throws
            // ClassCastException if that class is not an Activity.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println(item + " shows: " + oneLine(Device.shownText(screen)));
            screenshot(screen, item);
        }
    }

    /** The comma-separated values of a -D option, none when it is not given. */
    private static List<String> option(String name) {
        String value = System.getProperty(name, "");
        // A missing or empty property gives no values, because splitting "" would yield one empty
        // entry that parseFloat then rejects.
        return value.isEmpty() ? List.of() : List.of(value.split(","));
    }

    private static String oneLine(CharSequence text) {
        return text.toString().replace('\n', ' ');
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        // Idles the main looper so pending layout work is done and the decor view has its size.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException if the decor view still has zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The first drawing sets up the compass image's turn at its start angle; the second shows it.
        decor.draw(canvas);
        decor.draw(canvas);
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + file.getPath());
    }
}
