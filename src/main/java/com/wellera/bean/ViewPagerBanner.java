/*
 * Holds one banner entry as string fields plus a nested app-page target and a push target. Callers
 * read every field through its getter, and the image link is the only field a caller can replace
 * later.
 */
package com.wellera.bean;

import android.text.TextUtils;
import java.io.Serializable;

/** One banner: image, where it leads (urlType 1 link, 2 app page, 3 mini program, else push) and where it shows. */
public class ViewPagerBanner implements Serializable {
    private String id;
    private String imgUrl;
    private String imgLink;
    private String link;
    private String urlType;
    private String title;
    private String courseid;
    private String position;
    private AppPageBean appPage;
    private PushBean push;

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgLink() {
        return imgLink;
    }

    /**
     * The only setter in the class, so imgLink is the one value a caller can change after the
     * object exists.
     */
    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public String getLink() {
        return link;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getTitle() {
        return title;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getPosition() {
        return position;
    }

    public AppPageBean getAppPage() {
        return appPage;
    }

    public PushBean getPush() {
        return push;
    }

    /**
     * True when link is null or has length zero, because TextUtils.isEmpty treats both cases the
     * same.
     */
    public boolean isEmptyLink() {
        return TextUtils.isEmpty(link);
    }

    public static class AppPageBean implements Serializable {
        private String adType;
        private String module;

        public String getAdType() {
            return adType;
        }

        public String getModule() {
            return module;
        }
    }
}
