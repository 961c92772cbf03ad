package com.renletra.model;

import java.util.LinkedList;

/**
 * An album of the device: a MediaStore bucket and its photos.
 */
public class PhotoFolder {

    private final String bucketId;
    private final String name;
    private final LinkedList<PhotoItem> photos = new LinkedList<PhotoItem>();

    public PhotoFolder(String bucketId, String name) {
        this.bucketId = bucketId;
        this.name = name;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getName() {
        return name;
    }

    public LinkedList<PhotoItem> getPhotos() {
        return photos;
    }

    public int getPhotoCount() {
        return photos.size();
    }

    /** The path of the album's first photo, which shows the album. */
    public String getCover() {
        return photos.isEmpty() ? null : photos.getFirst().getPath();
    }
}
