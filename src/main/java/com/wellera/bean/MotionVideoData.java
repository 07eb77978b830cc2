/*
 * Carries the detail of a lesson video: its title, cover, playback code, courseware url and a
 * resume position, plus optional evaluation data with the teacher and an average rating.
 * Everything is read through getters except the rating, which also has a setter. All three classes
 * are Serializable, which serializing the whole object needs since it holds the nested ones.
 */
package com.wellera.bean;

import java.io.Serializable;

/** The video detail reply of a lesson video. */
public class MotionVideoData implements Serializable {
    private String title;
    private String cover;
    private String videocode;
    /**
     * A primitive int, so a missing value reads 0.
     */
    private int lastposition;
    private String kejianurl;
    /**
     * A string, not a boolean, and nothing here ties it to whether evaluationDetail is null.
     */
    private String isEvaluation;
    private EvaluationDetailBean evaluationDetail;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getVideocode() {
        return videocode;
    }

    public int getLastposition() {
        return lastposition;
    }

    public String getKejianurl() {
        return kejianurl;
    }

    public String getIsEvaluation() {
        return isEvaluation;
    }

    public EvaluationDetailBean getEvaluationDetail() {
        return evaluationDetail;
    }

    public static class EvaluationDetailBean implements Serializable {
        private String teacherid;
        private String teacherName;
        private String teacherIcon;
        private String teacherDetail;
        private String mainspeak;
        private EvaluationBean evaluation;

        public String getTeacherid() {
            return teacherid;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getTeacherIcon() {
            return teacherIcon;
        }

        public String getTeacherDetail() {
            return teacherDetail;
        }

        public String getMainspeak() {
            return mainspeak;
        }

        public EvaluationBean getEvaluation() {
            return evaluation;
        }
    }

    public static class EvaluationBean implements Serializable {
        /**
         * A primitive int that defaults to 0, and the only field in this file that callers can
         * overwrite.
         */
        private int avgXing;

        public int getAvgXing() {
            return avgXing;
        }

        public void setAvgXing(int avgXing) {
            this.avgXing = avgXing;
        }
    }
}
