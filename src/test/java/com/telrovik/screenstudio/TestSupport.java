/*
 * Shared setup that each test's @Before calls: it clears FileProvider's static root cache, routes
 * authority "media" to MediaStoreProvider, grants storage and audio permissions and returns the
 * Robolectric application. idle drains the main looper.
 */
package com.telrovik.screenstudio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import devicestub.MediaStoreProvider;

/** What every test of the program needs: the media-store stand-in, granted permissions, a looper to run. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Registers the media-store stand-in for authority "media" and grants storage, audio and overlay. */
    public static Application setUpDevice() {
        try {
            // FileProvider keeps its roots across tests, while each test gets a new external storage directory
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test at once, instead of leaving stale roots
            // behind.
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        // From here on, ContentResolver calls on authority "media", the one MediaStore URIs use,
        // go to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return app;
    }

    public static void idle() {
        // Runs only the tasks that are already due on the main looper and leaves the clock alone,
        // unlike idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
