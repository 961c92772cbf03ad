package com.renletra.model;

import android.text.TextUtils;

import com.renletra.adapter.PhotoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The photos chosen for sending, shared by the photo screens and the input bar, and the album that
 * the select screen shows. A photo is known by its path.
 */
public class PhotoSelection {

    private final ArrayList<PhotoItem> selected = new ArrayList<PhotoItem>();
    private final PhotoItem emptyItem = new PhotoItem("empty_id");
    private LinkedList<PhotoItem> photos = null;
    private String cover = null;
    private PhotoAdapter adapter = null;

    public void setPhotos(LinkedList<PhotoItem> photos) {
        this.photos = photos;
    }

    public LinkedList<PhotoItem> getPhotos() {
        return photos;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /** The album's name: the folder that holds its cover photo. */
    public String getTitle() {
        File folder = cover == null ? null : new File(cover).getParentFile();
        return folder == null ? "" : folder.getName();
    }

    /** Marks the album's photos that are already chosen. */
    public void loadPhotos() {
        if (photos == null) {
            photos = new LinkedList<PhotoItem>();
        }
        for (PhotoItem photo : photos) {
            photo.setSelected(indexOf(photo) != -1);
        }
    }

    /** The grid that shows the album; it is redrawn when the selection changes. */
    public void setAdapter(PhotoAdapter adapter) {
        this.adapter = adapter;
    }

    public void notifyChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void add(PhotoItem item) {
        item.setSelected(true);
        selected.add(item);
    }

    public void select(PhotoItem item) {
        if (indexOf(item) == -1) {
            add(item);
        }
        notifyChanged();
    }

    public void remove(PhotoItem item) {
        int index = indexOf(item);
        if (index != -1) {
            selected.remove(index);
        }
        item.setSelected(false);
    }

    public void deselect(PhotoItem item) {
        remove(item);
        notifyChanged();
    }

    public int indexOf(PhotoItem item) {
        for (int i = 0; i < selected.size(); i++) {
            if (TextUtils.equals(selected.get(i).getPath(), item.getPath())) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<PhotoItem> getSelectedItems() {
        return selected;
    }

    public ArrayList<String> getSelectedPhotos() {
        ArrayList<String> paths = new ArrayList<String>();
        for (PhotoItem item : selected) {
            paths.add(item.getPath());
        }
        return paths;
    }

    /** The item that stands for the input bar's add slot. */
    public PhotoItem getEmptyItem() {
        return emptyItem;
    }

    /**
     * Ends a choice on the select screen. The chosen photos already are this shared list, which the
     * input bar shows and sends, so there is nothing more to hand on.
     */
    public void confirm() {
    }

    public void clear() {
        for (PhotoItem item : selected) {
            item.setSelected(false);
        }
        selected.clear();
    }
}
