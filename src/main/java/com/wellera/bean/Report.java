/*
 * Groups four daily trend series, each a list of TrendBean points keyed by pt: vod and live points
 * carry score, answer points carry times, and accuracy points carry accuracy. Each series declares
 * its own nested TrendBean class, so the four point types are distinct and cannot share one List
 * even where their fields match. All values are Strings with no setters.
 */
package com.wellera.bean;

import java.util.List;

/** The learning report's daily trends: video and live time (seconds), answers and accuracy. */
public class Report {
    private VodBean vod;
    private LiveBean live;
    private AnswerBean answer;
    private AccuracyBean accuracy;

    public VodBean getVod() {
        return vod;
    }

    public LiveBean getLive() {
        return live;
    }

    public AnswerBean getAnswer() {
        return answer;
    }

    public AccuracyBean getAccuracy() {
        return accuracy;
    }

    public static class VodBean {
        private List<TrendBean> trend;

        public List<TrendBean> getTrend() {
            return trend;
        }

        public static class TrendBean {
            private String pt;
            private String score;

            public String getPt() {
                return pt;
            }

            public String getScore() {
                return score;
            }
        }
    }

    public static class LiveBean {
        private List<TrendBean> trend;

        public List<TrendBean> getTrend() {
            return trend;
        }

        public static class TrendBean {
            private String pt;
            private String score;

            public String getPt() {
                return pt;
            }

            public String getScore() {
                return score;
            }
        }
    }

    public static class AnswerBean {
        private List<TrendBean> trend;

        public List<TrendBean> getTrend() {
            return trend;
        }

        public static class TrendBean {
            private String pt;
            /**
             * times takes the place of score in answer points, so a chart drawing all four series
             * must call a different getter for each one.
             */
            private String times;

            public String getPt() {
                return pt;
            }

            public String getTimes() {
                return times;
            }
        }
    }

    public static class AccuracyBean {
        private List<TrendBean> trend;

        public List<TrendBean> getTrend() {
            return trend;
        }

        public static class TrendBean {
            private String pt;
            /**
             * accuracy is a String; a chart must parse it and handle null or empty points.
             */
            private String accuracy;

            public String getPt() {
                return pt;
            }

            public String getAccuracy() {
                return accuracy;
            }
        }
    }
}
