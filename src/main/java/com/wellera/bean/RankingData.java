/*
 * Holds a ranking reply: the top-level rank, nickName, headImg and count describe one entry, and
 * list holds ListBean rows of the same shape plus isMine. There are no setters or constructors, so
 * every field stays null until something fills it by reflection.
 */
package com.wellera.bean;

import java.util.List;

/** The practice ranking: the user's own place and the list. */
public class RankingData {
    private String rank;
    private String nickName;
    private String headImg;
    private String count;
    private List<ListBean> list;

    public String getRank() {
        return rank;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getCount() {
        return count;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String nickName;
        private String headImg;
        private String count;
        /**
         * isMine is a String, not a boolean, so a check on it must compare text and handle null.
         */
        private String isMine;

        public String getNickName() {
            return nickName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getCount() {
            return count;
        }

        public String getIsMine() {
            return isMine;
        }
    }
}
