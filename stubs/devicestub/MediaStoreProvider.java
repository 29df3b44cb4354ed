/*
 * Stand-in for the device's media store: the MediaStore ContentProvider (authority "media") that a
 * phone has and Robolectric lacks. Without it the app's MediaStore queries, inserts, updates and
 * deletes have nowhere to go in tests and tries. Tests register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 *
 * As on a device, the rows live in one "files" table (here an in-memory SQLite database, fresh for
 * each provider instance) and the images, audio and video tables are its rows of media_type 1, 2
 * and 3. Served: content://media/<volume>/file, .../images/media, .../audio/media and
 * .../video/media, and each of them with /<id> for one row. On insert, what the real store derives
 * from the file is filled in when missing: display name, title (the name without extension), size,
 * mime type, media type, the dates (seconds) and, for audio, is_music.
 */
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps every media row in one table and narrows each query, update and delete by the kind and id
 * in the URI, notifying that URI's observers after a change. Insert fills missing columns from the
 * file name and length only, so duration, resolution, artist and album stay empty unless given,
 * where the device's store reads them from the file.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "files";
    /** The URI's second path segment, at the index of its media_type ("file", all rows, has none). */
    private static final List<String> KINDS = List.of("file", "images", "audio", "video");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // A second row for the same _data replaces the first, so a path has one row.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _data TEXT UNIQUE ON CONFLICT REPLACE, _display_name TEXT, title TEXT, _size INTEGER,"
                + " mime_type TEXT, media_type INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " duration INTEGER, resolution TEXT, artist TEXT, album TEXT, is_music INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        Cursor cursor = db.query(TABLE, projection, where(uri, selection, selectionArgs, args),
                args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        String path = row.getAsString("_data");
        String name = path != null ? new File(path).getName() : row.getAsString("_display_name");
        if (name != null) {
            int dot = name.lastIndexOf('.');
            putIfMissing(row, "_display_name", name);
            putIfMissing(row, "title", dot > 0 ? name.substring(0, dot) : name);
            putIfMissing(row, "mime_type", URLConnection.guessContentTypeFromName(name));
        }
        if (path != null && new File(path).exists() && !row.containsKey("_size")) {
            row.put("_size", new File(path).length());
        }
        int kind = kind(uri);
        String mime = row.getAsString("mime_type");
        if (kind == 0 && mime != null) {
            kind = mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2 : mime.startsWith("video/") ? 3 : 0;
        }
        row.put("media_type", kind);
        if (kind == 2 && !row.containsKey("is_music")) {
            row.put("is_music", 1);
        }
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey("date_added")) {
            row.put("date_added", now);
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", now);
        }
        long id = db.insertOrThrow(TABLE, null, row);
        Uri item = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        int count = db.update(TABLE, values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        // Only rows go; the file named in _data stays on disk, whereas the device's media store
        // deletes the file along with its row.
        int count = db.delete(TABLE, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** The row's mime type for an item URI, the directory type for a table URI. */
    @Override
    public String getType(Uri uri) {
        if (itemId(uri) == null) {
            return "vnd.android.cursor.dir/" + uri.getPathSegments().get(1);
        }
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** 0 for the files table, else the media_type of the URI's kind (1 images, 2 audio, 3 video). */
    private static int kind(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Segment 0, the volume, is never read, so every volume name reaches this same table,
        // unlike the device's store, which keeps its internal and external volumes apart.
        int kind = segments.size() < 2 ? -1 : KINDS.indexOf(segments.get(1));
        if (kind < 0) {
            throw new IllegalArgumentException("Unknown media URI " + uri);
        }
        return kind;
    }

    /** The id of an item URI (.../file/<id> or .../<kind>/media/<id>), null for a table URI. */
    private static String itemId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int idIndex = kind(uri) == 0 ? 2 : 3;
        return segments.size() > idIndex ? segments.get(idIndex) : null;
    }

    /** The caller's selection limited to the URI's kind and item; fills args to match. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder("1");
        int kind = kind(uri);
        if (kind > 0) {
            where.append(" AND media_type=?");
            args.add(String.valueOf(kind));
        }
        String id = itemId(uri);
        if (id != null) {
            where.append(" AND _id=?");
            args.add(id);
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(" AND (").append(selection).append(')');
        }
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        return where.toString();
    }

    private static void putIfMissing(ContentValues row, String column, String value) {
        if (!row.containsKey(column) && value != null) {
            row.put(column, value);
        }
    }
}
