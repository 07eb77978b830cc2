/*
 * Holds a free-trial item: a title, a limited-time value, an id, a banxing value, a purchase flag
 * and a list of ListBean entries, each of which may carry a nested ParametersBean. Every type here
 * is a plain holder with no logic, so values are read back exactly as set. Unset object fields
 * stay null and unset int fields stay 0. The nested types are static, so a ListBean or
 * ParametersBean can be built without an outer FreeTrialItem.
 */
package com.wellera.bean;

import java.util.List;

public class FreeTrialItem {

    private String Title;
    private String limitedTime;
    private String id;
    private String banxing;
    private List<ListBean> list;
    /**
     * An int with no range check, so any value set is returned unchanged, and 0 when it was never
     * set.
     */
    private int isBuy;

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getLimitedTime() {
        return limitedTime;
    }

    public void setLimitedTime(String limitedTime) {
        this.limitedTime = limitedTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBanxing() {
        return banxing;
    }

    public void setBanxing(String banxing) {
        this.banxing = banxing;
    }

    /**
     * Returns the stored list reference itself, so a caller that modifies it changes this item
     * too; it is null until setList is called.
     */
    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One entry of the item's list. Identifiers sit in three separate places (Id, roomId and the
     * roomid inside parameters), and nothing here keeps them in step.
     */
    public static class ListBean {
        private String Title;
        private String timelength;
        private String Id;
        private String channelnumber;
        private String VideoCode;
        private String livesource;
        private String cover;
        /**
         * Reads 0 unless setIsLiveClass is called; no other value is treated specially here.
         */
        private int isLiveClass;

        /**
         * Null until setParameters is called, so a chain such as getParameters().getRoomid() needs
         * a null check first.
         */
        private ParametersBean parameters;
        private String roomId;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public int getIsLiveClass() {
            return isLiveClass;
        }

        public void setIsLiveClass(int isLiveClass) {
            this.isLiveClass = isLiveClass;
        }

        public String getVideoCode() {
            return VideoCode;
        }

        public void setVideoCode(String videoCode) {
            VideoCode = videoCode;
        }

        public String getChannelnumber() {
            return channelnumber;
        }

        public void setChannelnumber(String channelnumber) {
            this.channelnumber = channelnumber;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getLivesource() {
            return livesource;
        }

        public void setLivesource(String livesource) {
            this.livesource = livesource;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public ParametersBean getParameters() {
            return parameters;
        }

        public void setParameters(ParametersBean parameters) {
            this.parameters = parameters;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getTimelength() {
            return timelength;
        }

        public void setTimelength(String timelength) {
            this.timelength = timelength;
        }

        /**
         * Groups four string values under one entry; none of them is validated or parsed here.
         */
        public static class ParametersBean {
            private String roomid;
            private String videoid;
            private String vid;
            private String token;

            public String getRoomid() {
                return roomid;
            }

            public void setRoomid(String roomid) {
                this.roomid = roomid;
            }

            public String getVideoid() {
                return videoid;
            }

            public void setVideoid(String videoid) {
                this.videoid = videoid;
            }

            public String getVid() {
                return vid;
            }

            public void setVid(String vid) {
                this.vid = vid;
            }

            public String getToken() {
                return token;
            }

            public void setToken(String token) {
                this.token = token;
            }
        }
    }
}
