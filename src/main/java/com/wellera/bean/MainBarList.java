package com.wellera.bean;

import com.wellera.R;

/** One bottom-bar tab from the server's appTabbarList. type 1 home, 5 class, 6 my, 7 live, 8 questions. */
public class MainBarList {
    private String id;
    private String title;
    private String type;
    private String icon;
    private String selectionIcon;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public String getSelectionIcon() {
        return selectionIcon;
    }

    /** The local icon selector for this tab type, used while the remote icons are missing. */
    public int getSelectorIconId() {
        switch (String.valueOf(type)) {
            case "5":
                return R.drawable.main_tab_class;
            case "6":
                return R.drawable.main_tab_my;
            case "7":
                return R.drawable.main_tab_live;
            case "8":
                return R.drawable.main_tab_question;
            default:
                return R.drawable.main_tab_home;
        }
    }
}
