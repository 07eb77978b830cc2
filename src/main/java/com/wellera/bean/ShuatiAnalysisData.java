package com.wellera.bean;

import java.util.List;

/**
 * The practice analysis of units or knowledge points: for each (unitid or kpid) the number of its
 * questions practised and the accuracy in percent, both as strings.
 */
public class ShuatiAnalysisData {
    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    public static class Item {
        private String unitid;
        private String kpid;
        private String studyNum;
        private String accuracy;

        public String getUnitid() {
            return unitid;
        }

        public String getKpid() {
            return kpid;
        }

        public String getStudyNum() {
            return studyNum;
        }

        public String getAccuracy() {
            return accuracy;
        }
    }
}
