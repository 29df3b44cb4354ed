/*
 * Describes one video from a media listing: title, path, duration, size, resolution and the
 * date-added string, which the constructor parses into the Date used for ordering. compareTo puts
 * earlier dates first when a list is sorted. selected stays false because nothing assigns it, and
 * checked is the only flag that can be changed.
 */
package com.telrovik.screenstudio.model;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Date;

public class VideoItem implements Comparable{
    private String title;
    private long modifiedTime;
    private File file;
    private Bitmap thumbnail;
    private String resolution;
    private long size;
    private long duration;
    private String filePath;
    /**
     * Raw string kept alongside the parsed date.
     */
    private String dateAdded;
    private Date date;

    private boolean selected = false;

    public boolean checked = false;

    /**
     * Casts the argument, so comparing with anything that is not a VideoItem throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareByDate((VideoItem) o);
    }

    /**
     * The only constructor. file, thumbnail and modifiedTime are left unset here. The last argument
     * is the date added, in milliseconds, which sets date.
     */
    public VideoItem(String title, long duration, String filePath, String resolution, long size, String dateAdded) {
        this.title = title;
        this.duration = duration;
        this.filePath = filePath;
        this.resolution = resolution;
        this.size = size;
        this.dateAdded = dateAdded;
        // A null or non-numeric string makes Long.parseLong throw NumberFormatException, so no
        // item is built; for example, "1000" gives a Date one second after the epoch.
        this.date = new Date(Long.parseLong(dateAdded));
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
     * Negative when this video was added earlier, zero for equal times and positive otherwise.
     */
    public int compareByDate(VideoItem other){
        return this.getDate().compareTo(other.getDate());
    }
}
