/*
 * Groups the records by category label. Each list starts empty and the getters return the live
 * lists, so a caller fills a group by adding to them; there are no setters.
 */
package com.wellera.oldDown;

import java.util.ArrayList;

/**
 * One category of the old-downloads list: the finished videos, PDFs, ZhanShi and Baijiayun
 * records that share a category label.
 */
public class DownloadGroup {

    /**
     * The label that every record in this group shares; it is the only thing that tells groups
     * apart.
     */
    private String categoryLabel;
    /**
     * The four lists are created with the group and never replaced, so a list taken from a getter
     * stays the group's list.
     */
    private ArrayList<DownloadVideoInfo> videoList = new ArrayList<DownloadVideoInfo>();
    private ArrayList<DownloadPDFInfo> pdfList = new ArrayList<DownloadPDFInfo>();
    private ArrayList<ZhanShiDownloadInfo> zhanShiList = new ArrayList<ZhanShiDownloadInfo>();
    private ArrayList<BaijiayunDownloadInfo> baijiaList = new ArrayList<BaijiayunDownloadInfo>();

    public DownloadGroup(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public ArrayList<DownloadVideoInfo> getVideoList() {
        return videoList;
    }

    public ArrayList<DownloadPDFInfo> getPdfList() {
        return pdfList;
    }

    public ArrayList<ZhanShiDownloadInfo> getZhanShiList() {
        return zhanShiList;
    }

    public ArrayList<BaijiayunDownloadInfo> getBaijiaList() {
        return baijiaList;
    }
}
