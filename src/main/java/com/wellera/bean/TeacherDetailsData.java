/*
 * The outer class holds no fields and only namespaces ListBean, one comment row with the
 * commenter's icon and usernick, addtime, the advise text and xing.
 */
package com.wellera.bean;

/** The comments on a teacher. */
public class TeacherDetailsData {

    public static class ListBean {
        private String icon;
        private String usernick;
        private String addtime;
        private String advise;
        /**
         * xing is the only int here and reads 0 when unset.
         */
        private int xing;

        public String getIcon() {
            return icon;
        }

        public String getUsernick() {
            return usernick;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getAdvise() {
            return advise;
        }

        public int getXing() {
            return xing;
        }
    }
}
