/*
 * Queries the device's music files once in onCreate, shows their titles in a plain list, and hands
 * the chosen file's path back to the caller. Titles go to the adapter and paths go to songPaths in
 * the same loop, so one list position indexes both.
 */
package com.telrovik.screenstudio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.screen.recorder.best.devstudio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the songs of the media store. A tap returns the song's file path as the "song_uri" result
 * extra; back returns nothing.
 */
public class SongEditActivity extends AppCompatActivity {
    private final List<String> songPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_edit);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.add_music);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        ListView songList = findViewById(R.id.song_list);
        songList.setEmptyView(findViewById(R.id.song_empty));
        songList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, loadSongs()));
        songList.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes songPaths directly. This works only because loadSongs adds
            // exactly one title and one path for each row.
            setResult(RESULT_OK, new Intent().putExtra("song_uri", songPaths.get(position)));
            finish();
        });
    }

    /** Fills songPaths and returns the titles in the same order. */
    private List<String> loadSongs() {
        List<String> titles = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + "!=?", new String[]{"0"}, MediaStore.Audio.Media.TITLE)) {
            // A null cursor leaves both lists empty, and the list then shows R.id.song_empty.
            // Try-with-resources accepts a null resource and closes a real cursor.
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is TITLE and column 1 is DATA, following the order of the projection.
                titles.add(cursor.getString(0));
                songPaths.add(cursor.getString(1));
            }
        }
        return titles;
    }
}
