/*
 * Models a lecture catalogue under FstBean. Each FstBean names a part and holds SndBean sections,
 * and each section holds ListBean videos. The top level carries isBuy and isfree as ints, while
 * isEvaluation and the video-level isfree are strings. Related flags are therefore tested as
 * numbers in one place and as text in another. Only a section's expland flag and a video's check
 * flag can be written, so those two change after loading while everything else stays as received.
 * Every class is Serializable, so the catalogue can be serialized whole.
 */
package com.wellera.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The catalogue of an intensive lecture course: parts, sections and their videos. */
public class IntensiveLecture implements Serializable {
    private int isBuy;
    private int isfree;
    private List<FstBean> fst;

    public int getIsBuy() {
        return isBuy;
    }

    public int getIsfree() {
        return isfree;
    }

    public List<FstBean> getFst() {
        return fst;
    }

    public static class FstBean implements Serializable {
        private String name;
        /**
         * Declared as ArrayList rather than List, so whatever is assigned here must be an
         * ArrayList instance.
         */
        private ArrayList<SndBean> snd;

        public String getName() {
            return name;
        }

        public static class SndBean implements Serializable {
            private String id;
            private String name;
            private String isEvaluation;
            /**
             * Starts false until setExpland is called. It is kept per section, so changing one
             * section leaves the others as they are.
             */
            private boolean expland;
            private ArrayList<ListBean> list;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIsEvaluation() {
                return isEvaluation;
            }

            public boolean isExpland() {
                return expland;
            }

            public void setExpland(boolean expland) {
                this.expland = expland;
            }

            public ArrayList<ListBean> getList() {
                return list;
            }

            public static class ListBean implements Serializable {
                private String id;
                private String name;
                private String isfree;
                private String isEvaluation;
                /**
                 * Starts false. setCheck marks one video only and does not clear the others.
                 */
                private boolean check;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getIsfree() {
                    return isfree;
                }

                public String getIsEvaluation() {
                    return isEvaluation;
                }

                public boolean isCheck() {
                    return check;
                }

                public void setCheck(boolean check) {
                    this.check = check;
                }
            }
        }

        public ArrayList<SndBean> getSnd() {
            return snd;
        }
    }
}
