/*
 * Holds one media file's title, path, size, resolution and date for listing, and orders items by
 * date, so sorting a list puts earlier dates first. Each of the three constructors fills a
 * different subset of fields; anything not passed stays null, zero or false. Duration and
 * thumbnail have no setter and are never assigned here. checked is mutable through a public field
 * and a setter, while selected is fixed at construction.
 */
package com.telrovik.screenstudio.model;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Date;

public class MediaItem implements Comparable{
    private String title;
    private File file;
    private Bitmap thumbnail;
    private String resolution;
    private long size;
    private long duration;
    private String filePath;
    private Date date;
    /**
     * Only the boolean constructor sets this, and no setter exists.
     */
    private boolean selected = false;

    public boolean checked = false;

    /**
     * Casts the argument, so comparing with anything that is not a MediaItem throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareByDate((MediaItem) o);
    }

    // create item
    public MediaItem(String title, File file, String resolution, long size,String filePath, Date date) {
        this.title = title;
        this.file = file;
        this.date = date;
        this.resolution = resolution;
        this.size = size;
        this.filePath = filePath;
    }

    /**
     * Leaves file and date null, so comparing such an item by date throws NullPointerException.
     */
    public MediaItem(String title, String resolution, long size, String filePath) {
        this.title = title;
        this.resolution = resolution;
        this.size = size;
        this.filePath = filePath;
    }

    /**
     * Only selected and date are set. The title, resolution and file getters return null.
     */
    public MediaItem(boolean selected, Date date) {
        this.selected = selected;
        this.date = date;
    }


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public String getResolution() {
        return resolution;
    }

    public long getDuration() {
        return duration;
    }

    public File getFile() {
        return file;
    }
    public Bitmap getThumbnail() {
        return thumbnail;
    }
    public Date getDate() {
        return date;
    }
    public boolean isSelected() {
        return selected;
    }


    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    /**
     * Negative when this date is earlier; for example, dates of 1000 ms and 2000 ms give -1, equal
     * dates give 0 and the reverse gives 1.
     */
    public int compareByDate(MediaItem other){
        return this.getDate().compareTo(other.getDate());
    }


    /**
     * Only the File reference is dropped. getFilePath still returns the stored path.
     */
    public void clearFile(){
        file = null;
    }
}
