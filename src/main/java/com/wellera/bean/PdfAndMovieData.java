/*
 * Groups the cached files of one course module under a title, keeping videos of three download
 * kinds and PDFs in four separate lists. Callers fill the lists through the getters, which hand
 * back the lists themselves rather than copies.
 */
package com.wellera.bean;

import com.wellera.baijiayun.BaijiayunDownloadInfo;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.DownloadVideoInfo;
import com.wellera.zhanshi.ZhanShiDownloadInfo;
import java.util.ArrayList;

/** The cached files of one course module, grouped by kind for the cache screen. */
public class PdfAndMovieData {
    private String title;
    /**
     * Each list starts empty, so the getters never return null and adding to a fresh instance
     * needs no setup.
     */
    private ArrayList<DownloadVideoInfo> videoList = new ArrayList<>();
    private ArrayList<ZhanShiDownloadInfo> zhanShiVideoList = new ArrayList<>();
    private ArrayList<BaijiayunDownloadInfo> baiJiaYunVideoList = new ArrayList<>();
    private ArrayList<DownloadPDFInfo> pdfList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public ArrayList<DownloadVideoInfo> getVideoList() {
        return videoList;
    }

    public ArrayList<ZhanShiDownloadInfo> getZhanShiVideoList() {
        return zhanShiVideoList;
    }

    public ArrayList<BaijiayunDownloadInfo> getBaiJiaYunVideoList() {
        return baiJiaYunVideoList;
    }

    public ArrayList<DownloadPDFInfo> getPdfList() {
        return pdfList;
    }

    public PdfAndMovieData(String title) {
        this.title = title;
    }
}
