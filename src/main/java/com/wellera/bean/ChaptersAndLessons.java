/*
 * Models a two-level catalogue. The outer list holds chapters, and each chapter has a label, a
 * download-all flag and a list of lessons. Each lesson carries a title, a vid and two size
 * strings. Nothing here is writable, so the flag and lists keep the values they were given when
 * the object was filled.
 */
package com.wellera.bean;

import java.util.List;

/** The chapters of a course with their lessons, for chapter downloads. */
public class ChaptersAndLessons {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String one;
        private boolean isdownall;
        private List<OnelistBean> onelist;

        public String getOne() {
            return one;
        }

        /**
         * The getter carries a doubled "is" because the field itself is named isdownall.
         */
        public boolean isIsdownall() {
            return isdownall;
        }

        public List<OnelistBean> getOnelist() {
            return onelist;
        }

        public static class OnelistBean {
            private String title;
            private String vid;
            private String video_size;
            private String kejian_size;

            public String getTitle() {
                return title;
            }

            public String getVid() {
                return vid;
            }

            public String getVideo_size() {
                return video_size;
            }

            public String getKejian_size() {
                return kejian_size;
            }
        }
    }
}
