/*
 * Smoke test that boots MainActivity under Robolectric and prints its view tree. After device
 * setup through TestSupport, setup() drives the activity to resumed and idle() drains the main
 * looper so posted work settles. dump then walks the decor view depth first. The only check is
 * that a visible view whose resource id is named tabs appears in the output.
 */
package com.telrovik.screenstudio;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrovik.screenstudio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host here (Robolectric): launches MainActivity, lets the main looper run and prints the
 * visible views with their ids and texts. Run it alone with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void startPrintsTheScreen() {
        TestSupport.setUpDevice();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Without draining the looper, views filled in by posted work would be missing from
            // the dump.
            TestSupport.idle();
            StringBuilder screen = new StringBuilder();
            dump(controller.get().getWindow().getDecorView(), "", screen);
            System.out.print(screen);
            assertTrue(screen.toString().contains("id/tabs"));
        }
    }

    private static void dump(View view, String indent, StringBuilder out) {
        // An invisible or gone view is skipped together with its whole subtree, so the dump shows
        // only what could be on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName gives just the name part of the id, so a line reads like
                // "TabLayout id/tabs".
                out.append(" id/").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
                // ids made at run time have no name
            }
        }
        // Empty texts are left out so that blank fields don't add quotes.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces, so the indentation shows the nesting.
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
