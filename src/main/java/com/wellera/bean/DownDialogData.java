/*
 * Handout entry whose three fields are set only through the constructor.
 */
package com.wellera.bean;

/** One downloadable handout of a live lesson. */
public class DownDialogData {
    private String title;
    private String fileUrl;
    private String id;

    public String getTitle() {
        return title;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getId() {
        return id;
    }

    /**
     * The argument order is title, fileUrl, id. Swapping two of these strings still compiles but
     * mislabels the entry.
     */
    public DownDialogData(String title, String fileUrl, String id) {
        this.title = title;
        this.fileUrl = fileUrl;
        this.id = id;
    }
}
