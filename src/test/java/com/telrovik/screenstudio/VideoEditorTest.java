/*
 * End-to-end Robolectric tests of EditVideoActivity, SongEditActivity, ShareVideoAcitivity and
 * ShareImageActivity on real media that the host's ffmpeg makes and ffprobe measures. setUp
 * creates dir for inputs, and recorder and shots where outputs are expected. edit opens the editor
 * and drags the timeline handles. confirm clicks a button and then the dialog's yes. waitFor polls
 * while idling the main looper, where the ffmpeg runner reports. register passes each input's
 * measured length to the shadowed MediaMetadataRetriever and MediaPlayer, since Robolectric
 * decodes no media. Outputs are checked for length, stream values, exactly one MediaStore row and
 * the next screen started.
 */
package com.telrovik.screenstudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.screen.recorder.best.devstudio.R;
import com.telrovik.screenstudio.activity.*;
import com.telrovik.screenstudio.listener.*;
import com.telrovik.screenstudio.util.MediaStoreUtils;
import com.telrovik.screenstudio.videoview.MyVideoView_Old;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The video editor's jobs on short media made with ffmpeg; outputs checked with ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
    private Application app;
    private File dir, recorder, shots;

    @Before
    public void setUp() {
        app = TestSupport.setUpDevice();
        File ext = Environment.getExternalStorageDirectory();
        dir = new File(ext, "bsRecorder/EditorTest");
        recorder = new File(ext, "bsRecorder/ScreenRecorder");
        shots = new File(ext, "bsRecorder/Screenshots");
        dir.mkdirs();
        recorder.mkdirs();
        shots.mkdirs();
    }

    @After
    public void tearDown() {
        // FFmpeg.getInstance hands out a shared instance, so a command still running would
        // otherwise outlive this test.
        FFmpeg.getInstance(app).killRunningProcesses();
    }

    @Test
    public void trimWritesTheRange() throws Exception {
        // Handles at 25% and 75% of 4 s select 1 s to 3 s, so the cut should last 2 s, give or
        // take 0.3 s.
        EditVideoActivity a = edit(video("in.mp4", 4), 0.25f, 0.75f);
        confirm(a, R.id.trim_video);
        waitFor(a::isFinishing);
        File out = only(recorder, "Cut_video");
        assertEquals(2.0, seconds(out.getPath()), 0.3);
        // Exactly one MediaStore row for the output path.
        assertEquals(1, rows(out.getPath()));
        assertStarted(a, ShareVideoAcitivity.class, "edit_video", out);
    }

    @Test
    public void failedTrimAndCutStayAndSaySo() throws Exception {
        EditVideoActivity a = edit(video("in.mp4", 4), 0.25f, 0.75f);
        String song = video("song.mp4", 4);
        a.findViewById(R.id.add_music).performClick();
        // A picked song is needed so that the meger button runs a cut and a merge instead of
        // refusing.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("song_uri", song));
        // Cleared so the later assertNull sees only screens started by the buttons.
        shadowOf(a).clearNextStartedActivities();
        recorder.delete(); // ffmpeg cannot write there
        for (int button : new int[]{R.id.trim_video, R.id.meger}) {
            confirm(a, button);
            // The loop waits for ffmpeg to stop rather than for finishing, since a failure keeps
            // the activity open.
            waitFor(() -> !FFmpeg.getInstance(app).isFFmpegCommandRunning());
            assertToast(R.string.trim_fail);
            assertFalse(a.isFinishing());
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(recorder.exists()); // no merge is started on a missing cut
        }
    }

    @Test
    public void refusalsRunNothing() throws Exception {
        // Handles at 0.5 and 0.6 of 4 s select 0.4 s and no song is picked: merge asks for input
        // and trim refuses with cut_fail.
        EditVideoActivity a = edit(video("in.mp4", 4), 0.5f, 0.6f);
        a.findViewById(R.id.meger).performClick();
        assertToast(R.string.input_path);
        confirm(a, R.id.trim_video);
        assertToast(R.string.cut_fail);
        // A 22 s video with the whole range selected is refused for gif with
        // video_duration_convert.
        edit(video("long.mp4", 22), 0f, 1f).findViewById(R.id.convert_gif).performClick();
        assertToast(R.string.video_duration_convert);
        assertFalse(FFmpeg.getInstance(app).isFFmpegCommandRunning());
        // Neither output folder gained any file.
        assertEquals(0, recorder.list().length + shots.list().length);
    }

    @Test
    public void addMusicPutsTheSongUnderTheCut() throws Exception {
        String song = new File(dir, "song.m4a").getPath();
        // A 6 s AAC tone at 22050 Hz; the sample rate lets the merged output's audio be traced
        // back to this song.
        ffmpeg("-f lavfi -i sine=frequency=660:duration=6:sample_rate=22050 -c:a aac " + song);
        register(song, song);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, "Tone");
        row.put(MediaStore.Audio.Media.DATA, song);
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // The song list is expected to show MediaStore audio rows that have IS_MUSIC set, by
        // title.
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        EditVideoActivity a = edit(video("in.mp4", 4), 0.25f, 0.75f);
        a.findViewById(R.id.add_music).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The song screen is built from the intent the editor sent, so its result can be handed
        // back with receiveResult.
        SongEditActivity songs = Robolectric.buildActivity(SongEditActivity.class, pick.intent).setup().get();
        ListView list = songs.findViewById(R.id.song_list);
        assertEquals("Tone", list.getAdapter().getItem(0));
        // Tapping row 0 sets a result whose "song_uri" is the song's data path.
        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(songs).getResultIntent();
        assertEquals(song, result.getStringExtra("song_uri"));
        shadowOf(a).receiveResult(pick.intent, shadowOf(songs).getResultCode(), result);
        confirm(a, R.id.meger);
        waitFor(a::isFinishing);
        File out = only(recorder, "Merge_video");
        // The merge lasts as long as the 2 s cut, not the 6 s song.
        assertEquals(2.0, seconds(out.getPath()), 0.3);
        assertEquals("22050", probe("-select_streams a:0 -show_entries stream=sample_rate", out.getPath()));
        // Only the merge output remains in recorder.
        assertEquals(1, recorder.list().length); // the temporary cut is gone
        assertEquals(1, rows(out.getPath()));
        assertStarted(a, ShareVideoAcitivity.class, "edit_video", out);
    }

    @Test
    public void gifIs300Wide() throws Exception {
        boolean[] told = {false};
        // The FinishListenerHolder listener is expected to be called when the gif succeeds.
        FinishListenerHolder.getInstance().setListener(() -> told[0] = true);
        EditVideoActivity a = edit(video("in.mp4", 4), 0f, 0.5f);
        confirm(a, R.id.convert_gif);
        waitFor(a::isFinishing);
        File gif = only(shots, "Gif_image");
        // ffmpeg's last progress line gives time=00:00:01.9x (or 02.00) of the video's four seconds; later lines keep it.
        int progress = ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress();
        assertTrue(progress == 25 || progress == 50);
        // The gif is 300 px wide and covers 0 to 0.5 of 4 s, so it lasts 2 s.
        assertEquals("300", probe("-select_streams v:0 -show_entries stream=width", gif.getPath()));
        assertEquals(2.0, seconds(gif.getPath()), 0.3);
        assertEquals(1, rows(gif.getPath()));
        assertStarted(a, ShareImageActivity.class, "image_video", gif);
        assertTrue(told[0]);
    }

    @Test
    public void secondCommandIsRefusedAndCancelDeletesOutput() throws Exception {
        // The pipe feeds ffmpeg half of the file and stays open, so the gif command keeps running.
        EditVideoActivity a = edit(pipe(video("in.mp4", 4)), 0f, 1f);
        confirm(a, R.id.convert_gif);
        // Waits until the progress dialog is up and the partial gif exists.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && shots.list().length == 1);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        File partial = only(shots, "Gif_image");
        // A second command while the first runs is refused with video_edit_running.
        confirm(a, R.id.trim_video);
        assertToast(R.string.video_edit_running);
        // The negative button cancels: ffmpeg stops, the partial output is deleted and
        // cancel_convert is shown.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertToast(R.string.cancel_convert);
        assertFalse(FFmpeg.getInstance(app).isFFmpegCommandRunning());
        assertFalse(partial.exists());
        // The pause and idle give any late callback from the killed process time to reach the main
        // looper.
        Thread.sleep(500);
        TestSupport.idle();
        assertFalse(a.isFinishing()); // nothing more is reported after a kill
    }

    @Test
    public void shareScreensShareAndDelete() throws Exception {
        String path = video("in.mp4", 4);
        String gif = new File(dir, "in.gif").getPath();
        ffmpeg("-i " + path + " -t 1 " + gif);
        // The video gets a MediaStore row, so the delete can be checked to remove it too.
        MediaStoreUtils.addVideo(app.getContentResolver(), app, path);
        Intent play = new Intent(app, ShareVideoAcitivity.class).putExtra("edit_video", path);
        ShareVideoAcitivity s = Robolectric.buildActivity(ShareVideoAcitivity.class, play).setup().get();
        s.findViewById(R.id.share_priew).performClick();
        // Share starts a chooser; its EXTRA_INTENT holds the send intent with the video's content
        // URI.
        Intent send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(app.getPackageName() + ".provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // A confirmed delete removes the file and its row and finishes the screen.
        confirm(s, R.id.delete_privew);
        assertFalse(new File(path).exists());
        assertEquals(0, rows(path));
        assertTrue(s.isFinishing());

        boolean[] told = {false};
        // The CancelListenerHolder listener is expected to be called when the image is deleted.
        CancelListenerHolder.getInstance().setListener(() -> told[0] = true);
        Intent show = new Intent(app, ShareImageActivity.class).putExtra("image_video", gif);
        ShareImageActivity i = Robolectric.buildActivity(ShareImageActivity.class, show).setup().get();
        i.findViewById(R.id.share_priew).performClick();
        assertEquals("image/*", ((Intent) shadowOf(i).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        confirm(i, R.id.delete_privew);
        assertFalse(new File(gif).exists());
        assertTrue(told[0] && i.isFinishing());
    }

    @Test
    public void missingFileToastsAndFinishes() {
        Intent gone = new Intent(app, ShareVideoAcitivity.class).putExtra("edit_video", dir + "/gone.mp4");
        // Only create() runs: a path that does not exist makes the screen finish during onCreate
        // and show video_not_found.
        assertTrue(Robolectric.buildActivity(ShareVideoAcitivity.class, gone).create().get().isFinishing());
        assertToast(R.string.video_not_found);
        // With no extra at all, the image screen also finishes, showing image_not_found.
        assertTrue(Robolectric.buildActivity(ShareImageActivity.class).create().get().isFinishing());
        assertToast(R.string.image_not_found);
    }

    @Test
    public void previewPlaysBetweenTheHandles() throws Exception {
        EditVideoActivity a = edit(video("in.mp4", 4), 0.25f, 0.75f);
        MyVideoView_Old view = a.findViewById(R.id.video_view);
        // The shadow needs a duration, because no real media is decoded.
        shadowOf(view).setDuration(4000);
        a.findViewById(R.id.foreground_video).performClick();
        assertTrue(view.isPlaying());
        // Playing starts at the left handle: 0.25 × 4000 = 1000 ms.
        assertEquals(1000, view.getCurrentPosition());
        view.seekTo(3000); // playback has reached the right handle
        // The 600 ms let the check that stops playback at the right handle run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(view.isPlaying());
        // Playback is started again before the screen is destroyed.
        a.findViewById(R.id.foreground_video).performClick();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        view.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.isPlaying()); // nothing polls the closed screen
    }

    /** Opens the editor on a video and drags the timeline's handles to the fractions left and right. */
    private EditVideoActivity edit(String path, float left, float right) {
        Intent intent = new Intent(app, EditVideoActivity.class).putExtra("edit_video", path);
        EditVideoActivity a = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        TestSupport.idle();
        View line = a.findViewById(R.id.video_timeline);
        // When layout left the timeline 0 wide, it is given 400x40 so that fractions map to
        // pixels: 0.25 is x = 100.
        if (line.getWidth() == 0) {
            line.layout(0, 0, 400, 40);
        }
        // Each drag starts at a handle's resting end, 0 for left and 1 for right, and moves it to
        // the target fraction; the left handle goes first.
        for (float[] drag : new float[][]{{0f, left}, {1f, right}}) {
            touch(line, MotionEvent.ACTION_DOWN, drag[0]);
            touch(line, MotionEvent.ACTION_MOVE, drag[1]);
            touch(line, MotionEvent.ACTION_UP, drag[1]);
        }
        return a;
    }

    private static void touch(View line, int action, float fraction) {
        // y = 9 falls inside the timeline's 40 px height.
        MotionEvent e = MotionEvent.obtain(0, 0, action, fraction * line.getWidth(), 9, 0);
        line.dispatchTouchEvent(e);
        // Returns the event to the pool that obtain took it from.
        e.recycle();
    }

    /** Clicks a button and the yes of the dialog it opens. */
    private static void confirm(Activity a, int button) {
        a.findViewById(button).performClick();
        TestSupport.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** The runner reports on the main thread: idle it while waiting. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 60 s deadline; each round idles the looper and sleeps 50 ms so the ffmpeg process can
        // make progress.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            TestSupport.idle();
            Thread.sleep(50);
        }
    }

    private void assertToast(int text) {
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private static void assertStarted(Activity a, Class<?> screen, String extra, File file) {
        Intent last = shadowOf(a).getNextStartedActivity(); // the most recent
        assertEquals(screen.getName(), last.getComponent().getClassName());
        // The started screen must get the output file's path in the given extra.
        assertEquals(file.getPath(), last.getStringExtra(extra));
    }

    private static File only(File folder, String prefix) {
        // Exactly one file in the folder may start with the prefix.
        File[] files = folder.listFiles((d, name) -> name.startsWith(prefix));
        assertEquals(1, files.length);
        // Named to the second (yyyy_MMdd_HHmmss), so edits a minute apart keep their own files.
        assertTrue(files[0].getName().matches(prefix + "\\d{4}_\\d{4}_\\d{6}\\.\\w+"));
        return files[0];
    }

    private int rows(String path) {
        // Counts rows in the external files table whose _data column equals the path; a null
        // cursor counts as 0.
        try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, "_data=?", new String[]{path}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    private String video(String name, int seconds) throws Exception {
        String path = new File(dir, name).getPath();
        // A 320x240 test pattern at 10 fps with one keyframe per second and a sine track;
        // +faststart puts the MP4 index at the front, so the half of the file fed through the pipe
        // can already be read.
        ffmpeg("-f lavfi -i testsrc=size=320x240:rate=10:duration=" + seconds + " -f lavfi -i sine=duration=" + seconds
                + " -c:v mpeg4 -g 10 -c:a aac -movflags +faststart -shortest " + path);
        // Measured on the file itself.
        register(path, path);
        return path;
    }

    /** A named pipe standing for the video, fed half of it and held open: ffmpeg writes part and waits. */
    private String pipe(String source) throws Exception {
        String fifo = dir + "/pipe.mp4";
        // mkfifo, run on the host, creates a named pipe at that path.
        exec("mkfifo " + fifo);
        // A pipe has no length of its own, so the duration is measured on the source file.
        register(fifo, source);
        byte[] bytes = Files.readAllBytes(new File(source).toPath());
        Thread feeder = new Thread(() -> {
            // Opening the fifo for writing blocks until ffmpeg opens it for reading.
            try (OutputStream out = new FileOutputStream(fifo)) {
                out.write(bytes, 0, bytes.length / 2);
                // Holding the pipe open keeps ffmpeg waiting for more input instead of reaching
                // the end of the input.
                Thread.sleep(60_000);
            } catch (Exception ignored) {
            }
        });
        feeder.setDaemon(true);
        feeder.start();
        return fifo;
    }

    /** Tells the shadowed MediaMetadataRetriever and MediaPlayer the length ffprobe measures. */
    private static void register(String path, String measured) throws Exception {
        // Seconds to whole milliseconds, e.g. 4.0125 s gives 4013 ms.
        int ms = (int) Math.round(seconds(measured) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        // The MediaInfo gives the shadowed player the length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    private static void ffmpeg(String args) throws Exception {
        // -v error prints only errors, and -y overwrites an output that already exists.
        exec("ffmpeg -v error -y " + args);
    }

    private static double seconds(String path) throws Exception {
        return Double.parseDouble(probe("-show_entries format=duration", path));
    }

    private static String probe(String entries, String path) throws Exception {
        // csv=p=0 prints bare values with no section name, so the width reads as "300".
        return exec("ffprobe -v error -of csv=p=0 " + entries + " " + path);
    }

    private static String exec(String command) throws Exception {
        // The command is split on single spaces, so paths and arguments must contain none; stderr
        // is merged into the output that is read.
        Process p = new ProcessBuilder(command.split(" ")).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        // A non-zero exit fails the test, with the command's output as the message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
