/*
 * Carries one page of registrations: count, pagecount and jsonArray, whose RegisterNumList rows
 * hold icon, nickname, tel and addTime. The paging field is spelled pagecount here, all lower
 * case, unlike pageCount on the order and commission pages, so the getter to call is getPagecount.
 */
package com.wellera.bean;

import java.util.List;

/** The registrations page of the recommend screen (numbers come as strings). */
public class RecommendRegisterListBean {
    private String count;
    private String pagecount;
    private List<RegisterNumList> jsonArray;

    public String getCount() {
        return count;
    }

    public String getPagecount() {
        return pagecount;
    }

    public List<RegisterNumList> getJsonArray() {
        return jsonArray;
    }

    public static class RegisterNumList {
        private String icon;
        private String nickname;
        private String tel;
        private String addTime;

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
    }
}
