/*
 * Read-only totals for one period named by title: totalWatchvod, totalWatchlive, totalShuatiNum
 * and shuatiTimeLength are ints that read 0 when nothing sets them, so a zero cannot be told apart
 * from a missing value.
 */
package com.wellera.bean;

/** The study totals of one exam period. */
public class StudyRecordByExamDate {
    private String title;
    private int totalWatchvod;
    private int totalWatchlive;
    private int totalShuatiNum;
    private int shuatiTimeLength;

    public String getTitle() {
        return title;
    }

    public int getTotalWatchvod() {
        return totalWatchvod;
    }

    public int getTotalWatchlive() {
        return totalWatchlive;
    }

    public int getTotalShuatiNum() {
        return totalShuatiNum;
    }

    public int getShuatiTimeLength() {
        return shuatiTimeLength;
    }
}
