/*
 * Carries what the live parameters request returns: top-level strings describing the room, its
 * cover, courseware and time span, plus a nested ParametersBean with the identifiers and tokens
 * for the room. Both classes expose getters only, so nothing in them changes through this code
 * once filled. Both are Serializable, which lets the whole object travel as one value.
 */
package com.wellera.bean;

import java.io.Serializable;

/** What a live or replay room needs to open, from the live parameters request. */
public class LiveParametersV2 implements Serializable {
    private String livesource;
    private String livetype;
    private String state;
    private String title;
    private String cover;
    private String videocode;
    private String kejian;
    private String kejianId;
    private String kejiancover;
    /**
     * Kept as raw strings; unlike LiveList this class offers no parsing of them.
     */
    private String liveStartTime;
    private String liveEndTime;
    private String talkroomid;
    /**
     * Must stay Serializable: serializing a LiveParametersV2 also serializes this field, and a
     * non-serializable value here would make that fail.
     */
    private ParametersBean parameters;

    public String getLivesource() {
        return livesource;
    }

    public String getLivetype() {
        return livetype;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getVideocode() {
        return videocode;
    }

    public String getKejian() {
        return kejian;
    }

    public String getKejianId() {
        return kejianId;
    }

    public String getKejiancover() {
        return kejiancover;
    }

    public String getLiveStartTime() {
        return liveStartTime;
    }

    public String getLiveEndTime() {
        return liveEndTime;
    }

    public String getTalkroomid() {
        return talkroomid;
    }

    public ParametersBean getParameters() {
        return parameters;
    }

    public static class ParametersBean implements Serializable {
        private String domain;
        private String number;
        private String replaynumber;
        private String sdkid;
        private String replaysdkid;
        private String serviceType;
        private String studentClientToken;
        private String studentToken;
        /**
         * A primitive long, so it reads 0 when never set rather than null, unlike the string
         * fields beside it.
         */
        private long uid;
        private String room_id;
        private String token;

        public String getDomain() {
            return domain;
        }

        public String getNumber() {
            return number;
        }

        public String getReplaynumber() {
            return replaynumber;
        }

        public String getSdkid() {
            return sdkid;
        }

        public String getReplaysdkid() {
            return replaysdkid;
        }

        public String getServiceType() {
            return serviceType;
        }

        public String getStudentClientToken() {
            return studentClientToken;
        }

        public String getStudentToken() {
            return studentToken;
        }

        public long getUid() {
            return uid;
        }

        public String getRoom_id() {
            return room_id;
        }

        public String getToken() {
            return token;
        }
    }
}
