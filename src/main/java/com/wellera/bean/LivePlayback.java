/*
 * Describes the replay tree of a live course in three nested levels: ListBean entries hold
 * OnelistBean entries, which hold TwolistBean entries. Each level carries its own title or label,
 * and the two upper levels also carry a mutable isdownall flag, the only fields here with setters.
 * None of the classes is Serializable.
 */
package com.wellera.bean;

import java.util.List;

/** The replay chapters of a live course: chapters, their lessons and the lessons' parts. */
public class LivePlayback {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String one;
        /**
         * A primitive boolean, so it starts false; setIsdownall lets callers change it after
         * loading, independently of the flags on the entries below.
         */
        private boolean isdownall;
        private List<OnelistBean> onelist;

        public String getOne() {
            return one;
        }

        public boolean isIsdownall() {
            return isdownall;
        }

        public void setIsdownall(boolean isdownall) {
            this.isdownall = isdownall;
        }

        public List<OnelistBean> getOnelist() {
            return onelist;
        }

        public static class OnelistBean {
            private String title;
            private String two;
            private String vid;
            /**
             * isbuy and isfree are strings, so callers compare against string values rather than
             * booleans.
             */
            private String isbuy;
            private String isfree;
            /**
             * Sizes are plain strings; nothing here converts or sums them.
             */
            private String video_size;
            private String kejian_size;
            private boolean isdownall;
            private List<TwolistBean> twolist;

            public String getTitle() {
                return title;
            }

            public String getTwo() {
                return two;
            }

            public String getVid() {
                return vid;
            }

            public String getIsbuy() {
                return isbuy;
            }

            public String getIsfree() {
                return isfree;
            }

            public String getVideo_size() {
                return video_size;
            }

            public String getKejian_size() {
                return kejian_size;
            }

            public boolean isIsdownall() {
                return isdownall;
            }

            public void setIsdownall(boolean isdownall) {
                this.isdownall = isdownall;
            }

            public List<TwolistBean> getTwolist() {
                return twolist;
            }

            /**
             * The leaf level: no sizes, no flag and no further list.
             */
            public static class TwolistBean {
                private String title;
                private String vid;
                private String isbuy;
                private String isfree;

                public String getTitle() {
                    return title;
                }

                public String getVid() {
                    return vid;
                }

                public String getIsbuy() {
                    return isbuy;
                }

                public String getIsfree() {
                    return isfree;
                }
            }
        }
    }
}
