/*
 * Reads a live room through three levels. The outer object holds only data. LiveDetails holds the
 * course and class ids, title, state, source, channel, cover, start time, chat room id and a
 * Parameters object. Parameters holds thirteen strings such as domain, roomid, sdkid, sign and the
 * two tokens. Reaching the room id takes getData().getParameters().getRoomid(), and each step can
 * be null when that part is absent, so each step needs its own check. Every field is read-only,
 * and stateNum is the only value that is not a string.
 */
package com.wellera.bean;

/** The live detail reply: the room data sits under "data". */
public class LiveDetailsBean {
    private LiveDetails data;

    public LiveDetails getData() {
        return data;
    }

    public static class LiveDetails {
        private String createType;
        /**
         * hasBuy is a String, so any check on it compares text rather than testing a boolean.
         */
        private String hasBuy;
        private String categoryId;
        private String ytkCourseid;
        private String courseName;
        private String liveclassid;
        private String title;
        /**
         * An int that reads 0 when absent, so 0 cannot tell an unset state from a real state 0.
         */
        private int stateNum;
        private String livesource;
        private String channelnumber;
        private String cover;
        private String starttime;
        private String talkroomid;
        private Parameters parameters;

        public String getCreateType() {
            return createType;
        }

        public String getHasBuy() {
            return hasBuy;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getYtkCourseid() {
            return ytkCourseid;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getLiveclassid() {
            return liveclassid;
        }

        public String getTitle() {
            return title;
        }

        public int getStateNum() {
            return stateNum;
        }

        public String getLivesource() {
            return livesource;
        }

        public String getChannelnumber() {
            return channelnumber;
        }

        public String getCover() {
            return cover;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getTalkroomid() {
            return talkroomid;
        }

        public Parameters getParameters() {
            return parameters;
        }

        /**
         * Plain read-only holder. sign and the two token fields are kept exactly as received, and
         * nothing here checks or refreshes them.
         */
        public static class Parameters {
            private String avatar;
            private String domain;
            private String number;
            private String replaynumber;
            private String roomid;
            private String sdkid;
            private String serviceType;
            private String sign;
            private String studentClientToken;
            private String studentToken;
            /**
             * uid and bjy_uid are two separate fields, and neither getter falls back to the other
             * when one is null.
             */
            private String uid;
            private String bjy_uid;
            private String username;

            public String getAvatar() {
                return avatar;
            }

            public String getDomain() {
                return domain;
            }

            public String getNumber() {
                return number;
            }

            public String getReplaynumber() {
                return replaynumber;
            }

            public String getRoomid() {
                return roomid;
            }

            public String getSdkid() {
                return sdkid;
            }

            public String getServiceType() {
                return serviceType;
            }

            public String getSign() {
                return sign;
            }

            public String getStudentClientToken() {
                return studentClientToken;
            }

            public String getStudentToken() {
                return studentToken;
            }

            public String getUid() {
                return uid;
            }

            public String getBjy_uid() {
                return bjy_uid;
            }

            public String getUsername() {
                return username;
            }
        }
    }
}
