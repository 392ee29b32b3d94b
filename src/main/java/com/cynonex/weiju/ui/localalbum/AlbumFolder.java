package com.cynonex.weiju.ui.localalbum;

/**
 * One folder (media bucket) of the device's pictures, as AlbumTask lists them: the bucket id, the
 * path of one picture in it (shown as the folder's cover) and how many pictures it holds. The
 * folder with an empty id stands for all pictures.
 */
public class AlbumFolder {

    private String id;
    private String path;
    private int count;

    public AlbumFolder(String id, String path, int count) {
        this.id = id;
        this.path = path;
        this.count = count;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
