package com.renletra.model;

/**
 * A photo: from the device's albums, taken with the camera, or the add slot of the input bar
 * (id "empty_id").
 */
public class PhotoItem {

    private String id;
    private String path;
    private String localPath;
    private String thumbnailPath;
    private String name;
    private int type;
    private Long dateTaken = Long.valueOf(0);
    private boolean selected = false;

    public PhotoItem() {
    }

    public PhotoItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The file that is sent for this photo: an album photo's own path unless another was set. */
    public String getLocalPath() {
        return localPath != null ? localPath : path;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = Long.valueOf(dateTaken);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
