/*
 * Holds the VIP centre state as three strings, a list of module groups and a separate top-level
 * module list. Both levels use the same module type. Each group also carries its own modules and
 * mini-program fields. Only the module type is Serializable, so a single module can be serialized
 * on its own while the enclosing objects cannot.
 */
package com.wellera.bean;

import java.io.Serializable;
import java.util.List;

/** The VIP centre: its state, module groups and modules. */
public class VipCentreAllData {
    /**
     * isActivity and isBuy are flags kept as text, so callers compare strings rather than test
     * booleans.
     */
    private String isActivity;
    private String isBuy;
    private String endTime;
    private List<ListBean> list;
    /**
     * This list reuses the nested module type, so a top-level module has the same shape as one
     * inside a group.
     */
    private List<ListBean.ModuleListBeanX> moduleList;

    public String getIsActivity() {
        return isActivity;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<ListBean> getList() {
        return list;
    }

    public List<ListBean.ModuleListBeanX> getModuleList() {
        return moduleList;
    }

    /**
     * A group of modules with its title and type, and the mini-program page and origin id that the
     * group points to.
     */
    public static class ListBean {
        private String title;
        private String type;
        private String miniPage;
        private String miniOriginId;
        private List<ModuleListBeanX> moduleList;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getMiniPage() {
            return miniPage;
        }

        public String getMiniOriginId() {
            return miniOriginId;
        }

        public List<ModuleListBeanX> getModuleList() {
            return moduleList;
        }

        /**
         * The one Serializable type in this file, which lets a single module be serialized without
         * its group.
         */
        public static class ModuleListBeanX implements Serializable {
            private String title;
            private String module;
            private String cover;
            private String isUpdate;
            private String isToDaySign;
            /**
             * toDaySignNum and joinNum are counts stored as String, so any arithmetic needs
             * parsing by the caller first, and that parsing can fail on non-numeric text.
             */
            private String toDaySignNum;
            private String joinNum;
            private String miniPage;
            private List<String> headImgList;
            private String icon;
            private String oneSentenceIntroduction;
            private String privilegeContent;

            public String getTitle() {
                return title;
            }

            public String getModule() {
                return module;
            }

            public String getCover() {
                return cover;
            }

            public String getIsUpdate() {
                return isUpdate;
            }

            public String getIsToDaySign() {
                return isToDaySign;
            }

            public String getToDaySignNum() {
                return toDaySignNum;
            }

            public String getJoinNum() {
                return joinNum;
            }

            public String getMiniPage() {
                return miniPage;
            }

            /**
             * Returns the stored list reference itself, so a change made by the caller shows up in
             * this module.
             */
            public List<String> getHeadImgList() {
                return headImgList;
            }

            public String getIcon() {
                return icon;
            }

            public String getOneSentenceIntroduction() {
                return oneSentenceIntroduction;
            }

            public String getPrivilegeContent() {
                return privilegeContent;
            }
        }
    }
}
