/*
 * Carries one page of followers: total as a String, and list, whose FollowNumList rows hold
 * avatar, nickname, phone and subscribeTime. The fields have no setters, so they stay null until
 * filled by reflection, and total must be parsed before use as a number.
 */
package com.wellera.bean;

import java.util.List;

/** The user's followers page of the recommend screen (numbers come as strings). */
public class RecommendListBean {
    private String total;
    private List<FollowNumList> list;

    public String getTotal() {
        return total;
    }

    public List<FollowNumList> getList() {
        return list;
    }

    public static class FollowNumList {
        private String avatar;
        private String nickname;
        private String phone;
        private String subscribeTime;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public String getSubscribeTime() {
            return subscribeTime;
        }
    }
}
