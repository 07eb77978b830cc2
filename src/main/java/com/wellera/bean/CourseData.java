/*
 * Read-only course summary holding show switches, counts and time lengths, mostly as text.
 */
package com.wellera.bean;

/** The class-home summary of a course. */
public class CourseData {
    private String isSignAgreetment;
    private String examDay;
    /**
     * The three isShow ints read 0 when absent, whereas the String isShowDayExam reads null, so
     * the two kinds need different checks.
     */
    private int isShowLive;
    private int isShowVod;
    private int isShowTK;
    private String isShowDayExam;
    private String shuatiCount;
    private String liveTimeLength;
    private String vodTimeLength;

    public String getIsSignAgreetment() {
        return isSignAgreetment;
    }

    public String getExamDay() {
        return examDay;
    }

    public int getIsShowLive() {
        return isShowLive;
    }

    public int getIsShowVod() {
        return isShowVod;
    }

    public int getIsShowTK() {
        return isShowTK;
    }

    public String getIsShowDayExam() {
        return isShowDayExam;
    }

    public String getShuatiCount() {
        return shuatiCount;
    }

    public String getLiveTimeLength() {
        return liveTimeLength;
    }

    public String getVodTimeLength() {
        return vodTimeLength;
    }
}
