package com.telrovik.screenstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.telrovik.screenstudio.util.ClickUtils;
import com.telrovik.screenstudio.util.ProgressParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the editor, the rename dialogs and the delete paths rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = TestSupport.setUpDevice().getContentResolver();
    }

    @Test
    public void ffmpegProgressLineGivesWholeSecondsCappedAtTheDuration() {
        String line = "frame=  120 fps= 30 q=-1.0 size=     512kB time=00:01:05.20 bitrate=  64.3kbits/s speed=1.0x";
        assertEquals(65, ProgressParser.parseTime(line, 120, 0));
        assertEquals(60, ProgressParser.parseTime(line, 60, 0));
    }

    @Test
    public void lineWithoutTimeKeepsThePreviousValue() {
        assertEquals(12, ProgressParser.parseTime("Stream #0:0: Video: h264, 720x1280, 30 fps", 60, 12));
        assertEquals(12, ProgressParser.parseTime("frame=0 size=N/A time=N/A bitrate=N/A", 60, 12));
    }

    @Test
    public void fileNamesWithReservedCharactersAreInvalid() {
        assertFalse(ClickUtils.isInvalidName("My clip 2024-01_02"));
        assertTrue(ClickUtils.isInvalidName("a/b"));
        assertTrue(ClickUtils.isInvalidName("what?"));
        assertTrue(ClickUtils.isInvalidName("x:y"));
    }

    @Test
    public void deleteFromMediaStoreRemovesOnlyTheRowOfThatPath() {
        String shot = "/sdcard/bsRecorder/Screenshots/shot.png";
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/bsRecorder/Screenshots/other.png");
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/bsRecorder/ScreenRecorder/rec.mp4");

        ClickUtils.deleteFromMediaStore(resolver, shot);

        assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertEquals(1, count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertEquals(2, count(MediaStore.Files.getContentUri("external")));
    }

    private void insert(Uri table, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        resolver.insert(table, values);
    }

    private int count(Uri table) {
        try (Cursor cursor = resolver.query(table, new String[]{"_data", "title"}, null, null, "title")) {
            return cursor.getCount();
        }
    }
}
