/*
 * Carries one page of commission records: the totals allIncome and exchangeNum, the paging values
 * pageCount and recordCount, and list, whose CommissionNumList rows hold icon, nickname, tel,
 * addTime and money. Every value is a String with no setter, so a caller must parse any number
 * itself and expect null where nothing was filled in.
 */
package com.wellera.bean;

import java.util.List;

/** The commission page of the recommend and withdraw screens (numbers come as strings). */
public class RecommendCommissionListBean {
    private String allIncome;
    private String exchangeNum;
    private String pageCount;
    private String recordCount;
    private List<CommissionNumList> list;

    public String getAllIncome() {
        return allIncome;
    }

    public String getExchangeNum() {
        return exchangeNum;
    }

    public String getPageCount() {
        return pageCount;
    }

    public String getRecordCount() {
        return recordCount;
    }

    public List<CommissionNumList> getList() {
        return list;
    }

    public static class CommissionNumList {
        private String icon;
        private String nickname;
        private String tel;
        private String addTime;
        /**
         * money is text; parse it before any sum or comparison.
         */
        private String money;

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTel() {
            return tel;
        }

        public String getAddTime() {
            return addTime;
        }

        public String getMoney() {
            return money;
        }
    }
}
