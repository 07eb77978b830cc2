/*
 * Holds the user's practice records, each with a paper id, unit id, module name and type as
 * strings. Only getters exist, so the list is null until filled and entries cannot be changed
 * here.
 */
package com.wellera.bean;

import java.util.List;

/** The user's practice records. */
public class QuestionBankStudyHistoryData {
    private List<RecordListBean> recordList;

    public List<RecordListBean> getRecordList() {
        return recordList;
    }

    public static class RecordListBean {
        private String paperid;
        private String unitId;
        private String moduleName;
        private String type;

        public String getPaperid() {
            return paperid;
        }

        public String getUnitId() {
            return unitId;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getType() {
            return type;
        }
    }
}
