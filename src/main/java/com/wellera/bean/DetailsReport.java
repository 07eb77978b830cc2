/*
 * Holds three percentage strings, an int preScore, a total point count and three lists. All three
 * lists share the element type UnMasterListBean, so the unmastered, weak and mastered groups are
 * handled alike. Each group has an id, a title and its knowledge points, and each point has an id,
 * a unitId and a title. The outer class is not Serializable but the nested beans are, so single
 * groups can be serialized on their own.
 */
package com.wellera.bean;

import java.io.Serializable;
import java.util.List;

/** The knowledge point report of a course: shares and lists of unmastered, weak and mastered points. */
public class DetailsReport {
    private String unMasteredPercent;
    /**
     * The getters keep the field spelling Pecent, so callers must use getWeakPecent and
     * getMasteredPecent exactly.
     */
    private String weakPecent;
    private String masteredPecent;
    private int preScore;
    /**
     * Both are primitive ints and read 0 when unset.
     */
    private int totalKnowPointCount;
    private List<UnMasterListBean> unMasterList;
    /**
     * weakList and masterList reuse the unmastered bean type, so a group's level is known only
     * from the list it sits in.
     */
    private List<UnMasterListBean> weakList;
    private List<UnMasterListBean> masterList;

    public String getUnMasteredPercent() {
        return unMasteredPercent;
    }

    public String getWeakPecent() {
        return weakPecent;
    }

    public String getMasteredPecent() {
        return masteredPecent;
    }

    public int getPreScore() {
        return preScore;
    }

    public int getTotalKnowPointCount() {
        return totalKnowPointCount;
    }

    public List<UnMasterListBean> getUnMasterList() {
        return unMasterList;
    }

    public List<UnMasterListBean> getWeakList() {
        return weakList;
    }

    public List<UnMasterListBean> getMasterList() {
        return masterList;
    }

    public static class UnMasterListBean implements Serializable {
        private String id;
        private String title;
        private List<KnowPointListBean> knowPointList;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<KnowPointListBean> getKnowPointList() {
            return knowPointList;
        }

        public static class KnowPointListBean implements Serializable {
            private String id;
            private String unitId;
            private String title;

            public String getTitle() {
                return title;
            }

            public String getId() {
                return id;
            }

            public String getUnitId() {
                return unitId;
            }
        }
    }
}
