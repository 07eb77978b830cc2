/*
 * Nests three list levels: FstBean holds SndBean entries, and those hold TrdBean leaves with an
 * id, a name, an isbuy string and an int isfree. The first two levels each carry an isdownall
 * flag, and only that flag has a setter. A branch can therefore be marked after loading while
 * names and lists stay as received. Every class in the tree is Serializable, so the whole tree can
 * be serialized as one object.
 */
package com.wellera.bean;

import java.io.Serializable;
import java.util.List;

/** The three-level knowledge tree of a course (fst, snd, trd). */
public class ClassListBaen implements Serializable {
    private List<FstBean> fst;

    public List<FstBean> getFst() {
        return fst;
    }

    public static class FstBean implements Serializable {
        private String name;
        private boolean isdownall;
        private List<SndBean> snd;

        public String getName() {
            return name;
        }

        public boolean isIsdownall() {
            return isdownall;
        }

        /**
         * Setting this flag changes only this node; the isdownall flags on its SndBean children
         * keep their own values.
         */
        public void setIsdownall(boolean isdownall) {
            this.isdownall = isdownall;
        }

        public List<SndBean> getSnd() {
            return snd;
        }

        public static class SndBean implements Serializable {
            private String name;
            private boolean isdownall;
            private List<TrdBean> trd;

            public String getName() {
                return name;
            }

            public boolean isIsdownall() {
                return isdownall;
            }

            public void setIsdownall(boolean isdownall) {
                this.isdownall = isdownall;
            }

            public List<TrdBean> getTrd() {
                return trd;
            }

            public static class TrdBean implements Serializable {
                private String id;
                private String name;
                /**
                 * isbuy is text while the sibling isfree is an int, so the two are tested in
                 * different ways.
                 */
                private String isbuy;
                private int isfree;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getIsbuy() {
                    return isbuy;
                }

                public int getIsfree() {
                    return isfree;
                }
            }
        }
    }
}
