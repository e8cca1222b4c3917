/*
 * Runs as a JUnit test under Robolectric to launch MainActivity and print the visible text of its
 * window, walking the view tree depth first from the decor view.
 */
package de.melsatro.quoteoftheday;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens MainActivity as the launcher does and prints what its screen shows.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity.getWindow().getDecorView());
    }

    /**
     * Prints nothing for a view that isn't visible, nor for anything inside it. CompoundButton is
     * checked before TextView because it is a TextView subclass, so switches print their label
     * with on or off.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CompoundButton) {
            System.out.println(((TextView) view).getText() + ": " + (((CompoundButton) view).isChecked() ? "on" : "off"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
