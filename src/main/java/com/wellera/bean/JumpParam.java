/*
 * Describes where a tap on a banner, ad or push message should lead: a web link, a mini program
 * path, or an in-app page picked by a numeric page id string plus ids such as module, commodity,
 * notice or course. The two constructors translate banner and ad list beans. Any other input goes
 * through setGtPush, which parses a JSON payload and then remaps page ids 1 to 7 onto page "1"
 * with a fixed module id. Several getters fill in defaults lazily and write them back into the
 * fields, so reading a value can change what toString prints afterwards.
 */
package com.wellera.bean;

import android.text.TextUtils;

import com.wellera.App;
import com.wellera.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class JumpParam implements Serializable {
    /**
     * Log tag used when a bean's push payload is forwarded to setGtPush.
     */
    private static final String TAG = "JumpParam";
    private String pageId;
    private String link;
    /**
     * Kept as a string flag; getUseBrowser turns an empty value into "0", which means open in the
     * app.
     */
    private String useBrowser;
    private String noticeId;
    private String commodityId;   // 精品课、vip课 id
    private String moduleId;
    private String videoId;   // 视频 id
    private String courseId; // 课 id
    private String categoryId;
    private String channelNumber;
    /**
     * When empty, getMinProgramPath builds and caches a default index path.
     */
    private String minProgramPath;
    private String title;
    private String anyPage;  // 任意跳转界面标识

    private String grade;

    //个推透传的信息
    private String transmissionContent;
    //任务id
    private String taskId = "";
    //小程序的ID
    private String smallProgramAppId = "";
    private int isWXapp;
    private int close;

    public JumpParam(String pageId) {
        this.pageId = pageId;
    }

    public JumpParam() {

    }

    /**
     * Only one branch runs, chosen by urlType: "1" sets just the link; "2" with an app page sets
     * course, title and a page id from the ad type; "3" with a non-empty link targets the mini
     * program. A push payload is used only when none of these match, including urlType "2" with a
     * null app page.
     */
    public JumpParam(ViewPagerBanner bean) {
        if (TextUtils.equals(bean.getUrlType(), "1")) {// 网址
            setLink(bean.getLink());
        } else if (TextUtils.equals(bean.getUrlType(), "2") && bean.getAppPage() != null) {//APP内部
            setCourseId(bean.getCourseid());
            setTitle(bean.getTitle());
            ViewPagerBanner.AppPageBean appPage = bean.getAppPage();

            // Unknown ad types leave pageId unset, so getPageId later reports "-1" while course id
            // and title stay set.
            switch (appPage.getAdType()) {
                case "1":// 首页模块
                    setPageId("1");
                    setModuleId(appPage.getModule());
                    break;
                case "2":
                    setPageId("18");
                    setCategoryId(appPage.getModule());
                    break;
                case "3":// vip 课程
                    setPageId("19");
                    setCommodityId(appPage.getModule());
                    break;
                case "4":
                    setPageId("8");
                    break;
                case "10086":
                    // The course id doubles as the tab index stored in the shared App.selectedTab;
                    // if it does not parse, the error is printed, the tab stays unchanged and page
                    // "9" is still chosen.
                    try {
                        App.selectedTab = Integer.parseInt(bean.getCourseid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setPageId("9");
                    break;
                case "10087":
                    setPageId("15");
                    break;
                case "10088":
                    setPageId("10");
                    setCommodityId(appPage.getModule());
                    break;
                case "10089":// 通知页
                    setPageId("11");
                    setNoticeId(appPage.getModule());
                    break;
                case "10010":
                    setPageId("17");
                    setCommodityId(appPage.getModule());
                    break;
                default:
                    break;
            }
        } else if (TextUtils.equals(bean.getUrlType(), "3") && !bean.isEmptyLink()) {//小程序
            setPageId("16");
            setMinProgramPath(bean.getLink());
        } else if (bean.getPush() != null) {
            LogUtils.log(TAG, "==============" + bean.getPush().toString());
            setGtPush(bean.getPush().toString());
        }
    }

    /**
     * Same mapping as the ViewPagerBanner constructor, except that the mini program branch checks
     * the link with TextUtils.isEmpty directly.
     */
    public JumpParam(ADMData.ListBean bean) {
        if (TextUtils.equals(bean.getUrlType(), "1")) {// 网址
            setLink(bean.getLink());
        } else if (TextUtils.equals(bean.getUrlType(), "2") && bean.getAppPage() != null) {//APP内部
            setCourseId(bean.getCourseid());
            setTitle(bean.getTitle());
            switch (bean.getAppPage().getAdType()) {
                case "1":// 首页模块
                    setPageId("1");
                    setModuleId(bean.getAppPage().getModule());
                    break;
                case "2":
                    setPageId("18");
                    setCategoryId(bean.getAppPage().getModule());
                    break;
                case "3":// vip 课程
                    setPageId("19");
                    setCommodityId(bean.getAppPage().getModule());
                    break;
                case "4":
                    setPageId("8");
                    break;
                case "10086":
                    try {
                        App.selectedTab = Integer.parseInt(bean.getCourseid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setPageId("9");
                    break;
                case "10087":
                    setPageId("15");
                    break;
                case "10088":
                    setPageId("10");
                    setCommodityId(bean.getAppPage().getModule());
                    break;
                case "10089":// 通知页
                    setPageId("11");
                    setNoticeId(bean.getAppPage().getModule());
                    break;
                case "10010":
                    setPageId("17");
                    setCommodityId(bean.getAppPage().getModule());
                    break;
                default:
                    break;
            }
        } else if (TextUtils.equals(bean.getUrlType(), "3") && !TextUtils.isEmpty(bean.getLink())) {//小程序
            setPageId("16");
            setMinProgramPath(bean.getLink());
        } else if (bean.getPush() != null) {
            LogUtils.log(TAG, "==============" + bean.getPush().toString());
            setGtPush(bean.getPush().toString());
        }
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSmallProgramAppId() {
        return smallProgramAppId;
    }

    public void setSmallProgramAppId(String smallProgramAppId) {
        this.smallProgramAppId = smallProgramAppId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTransmissionContent() {
        return transmissionContent;
    }

    public void setTransmissionContent(String transmissionContent) {
        this.transmissionContent = transmissionContent;
    }

    public int getClose() {
        return close;
    }

    public void setClose(int close) {
        this.close = close;
    }

    public int getIsWXapp() {
        return isWXapp;
    }

    public void setIsWXapp(int isWXapp) {
        this.isWXapp = isWXapp;
    }

    /**
     * True for both null and "".
     */
    public boolean isEmptyLink() {
        return TextUtils.isEmpty(link);
    }

    /**
     * Stores "0" back into the field on first read when empty, so later toString output shows "0"
     * instead of null.
     */
    public String getUseBrowser() {
        if (TextUtils.isEmpty(useBrowser)) {
            useBrowser = "0";
        }
        return useBrowser;
    }

    /**
     * Any value other than "0" counts as yes; null and empty become "0" first and so mean no.
     */
    public boolean shouldUseBrowser() {
        return !TextUtils.equals(getUseBrowser(), "0");
    }

    public void setUseBrowser(String useBrowser) {
        this.useBrowser = useBrowser;
    }

    /**
     * On an empty path it builds "pages/index/index", adding "?categoryId=" with the home courses'
     * category id when App holds home courses and that id is non-empty, then caches the result.
     */
    public String getMinProgramPath() {
        if (TextUtils.isEmpty(minProgramPath)) {
            String homeCategoryId = null;
            if (App.getInstance().homeCourses != null) {
                homeCategoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
            }
            if (TextUtils.isEmpty(homeCategoryId)) {
                minProgramPath = "pages/index/index";
            } else {
                minProgramPath = "pages/index/index?categoryId=" + homeCategoryId;
            }
        }
        return minProgramPath;
    }

    public void setMinProgramPath(String minProgramPath) {
        this.minProgramPath = minProgramPath;
    }

    /**
     * An empty page id is replaced by "-1" and kept, and callers treat "-1" as no target.
     */
    public String getPageId() {
        if (isEmptyPageId()) {
            pageId = "-1";
        }
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    /**
     * Returns "" for null so callers can compare it without a null check.
     */
    public String getModuleId() {
        if (TextUtils.isEmpty(moduleId)) {
            return "";
        }
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * @return 获取课id， 若为空，则取当前课id
     */
    public String getCourseId() {
        // An empty id takes the current course's id from App when one is set; otherwise the stored
        // id is parsed, and any value at or below zero becomes "0", so "-3" is returned as "0".
        if (TextUtils.isEmpty(courseId) && App.getInstance().currentCourse != null) {
            courseId = App.getInstance().currentCourse.getId();
        } else if (Integer.parseInt(courseId) <= 0) {
            courseId = "0";
        }
        return courseId;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Without an explicit title, the page id's default title is cached; because getPageId may
     * first turn an empty id into "-1", that case gives "".
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            title = getTitleById(getPageId());
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnyPage() {
        return anyPage;
    }

    public void setAnyPage(String anyPage) {
        this.anyPage = anyPage;
    }

    /**
     * Stores the raw payload, then picks the target from "isUrl": "3" gives mini program page "16"
     * with path and app id, "1" gives a web link, and any other value decides by "type". After
     * that it copies the common ids and normalises the page id. It returns this so calls can be
     * chained.
     */
    public JumpParam setGtPush(String transmission) {
        transmissionContent = transmission;
        // A null or empty payload sets only transmissionContent and leaves every other field as it
        // was.
        if (!TextUtils.isEmpty(transmission)) {
            try {
                JSONObject jsonObject = new JSONObject(transmission);
                //小程序
                if (TextUtils.equals(jsonObject.optString("isUrl"), "3")) {
                    setPageId("16");
                    setMinProgramPath(jsonObject.optString("jumpUrl"));
                    setSmallProgramAppId(jsonObject.optString("smallProgramAppId"));
                } else if (TextUtils.equals(jsonObject.optString("isUrl"), "1")) {
                    setLink(jsonObject.optString("jumpUrl"));
                } else {
                    // Type "5" goes to page "14", types "3" and "4" both go to page "13", and any
                    // other type uses the page id sent in "SpecifiedPageId".
                    String type = jsonObject.optString("type");
                    if (TextUtils.equals(type, "5")) {
                        setPageId("14");   //直播
                    } else if (!TextUtils.equals(type, "4") && !TextUtils.equals(type, "3")) {
                        setPageId(jsonObject.optString("SpecifiedPageId"));
                    } else {
                        setPageId("13");
                    }
                }
                //任务id
                setTaskId(jsonObject.optString("taskId"));
                // optString gives "" for a missing key, so each setter below clears that field
                // when the payload lacks it.
                setTitle(jsonObject.optString("SpecifiedPageTitle"));
                setCommodityId(jsonObject.optString("commodityId"));
                // Applied after SpecifiedPageTitle, so "title" wins; when it is absent the title
                // becomes "" and getTitle falls back to the page id's default title.
                setTitle(jsonObject.optString("title"));
                setModuleId(jsonObject.optString("moduleId"));
                setNoticeId(jsonObject.optString("noticeId"));
                setVideoId(jsonObject.optString("videoId"));
                setCourseId(jsonObject.optString("courseId"));
                setCategoryId(jsonObject.optString("categoryId"));
                setChannelNumber(jsonObject.optString("channelNumber"));
                setAnyPage(jsonObject.optString("anyPage"));
                setGrade(jsonObject.optString("grade"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reading through getPageId turns a missing page id into "-1", which skips the
            // remapping; a JSON parse failure reaches here with whatever fields were already set.
            String pageId = getPageId();
            if (!TextUtils.isEmpty(pageId) && !TextUtils.equals(pageId, "-1")) {
                // page ids 1-7 are mapped onto home module page with a fixed module id
                switch (pageId) {
                    case "1":
                        setPageId("1");
                        setModuleId(String.valueOf(17));
                        break;
                    case "2":
                        setPageId("1");
                        setModuleId(String.valueOf(133));
                        break;
                    case "3":
                        setPageId("1");
                        setModuleId(String.valueOf(11));
                        break;
                    case "4":
                        setPageId("1");
                        setModuleId(String.valueOf(20));
                        break;
                    // Page "5" keeps a module id sent in the payload and uses the fixed default
                    // only when none came, so a payload with moduleId "42" ends as page "1" with
                    // module "42".
                    case "5":
                        setPageId("1");
                        if (TextUtils.isEmpty(getModuleId())) {
                            setModuleId(String.valueOf(293));
                        } else {
                            setModuleId(getModuleId());
                        }
                        break;
                    case "6":
                        setPageId("1");
                        setModuleId(String.valueOf(31));
                        break;
                    case "7":
                        setPageId("1");
                        setModuleId(String.valueOf(5));
                        break;
                    default:
                        // Ids outside 1 to 7 are written back unchanged.
                        setPageId(pageId);
                        break;
                }
            }
        }
        return this;
    }

    /**
     * Checks the raw field without the "-1" default that getPageId applies.
     */
    public boolean isEmptyPageId() {
        return TextUtils.isEmpty(pageId);
    }

    public boolean isEmptyModuleId() {
        return TextUtils.isEmpty(moduleId);
    }

    /**
     * Maps a page id to its default display title; ids that are not listed, including "-1", give
     * "".
     */
    private String getTitleById(String id) {
        String title = "";
        switch (id) {
            case "0":
                title = "首页";
                break;
            case "1":
                title = "首页模块类页面";
                break;
            case "2":
                title = "班级";
                break;
            case "3":
                title = "我的";
                break;
            case "4":
                title = "直播";
                break;
            case "5":
                title = "提问";
                break;
            case "6":
                title = "题库";
                break;
            case "7":
                title = "学习";
                break;
            case "8":
                title = "章节课";
                break;
            case "9":
                title = "精选";
                break;
            case "10":
                title = "商品详情";
                break;
            case "11":
                title = "通知详情";
                break;
            case "12":
                title = "精讲课堂视频详情页";
                break;
            case "13":
                title = "公开课";
                break;
            case "14":
                title = "直播室";
                break;
            case "15":
                title = "免费领";
                break;
            case "16":
                title = "小程序";
                break;
            case "17":
                title = "免费领详情";
                break;
            case "18":
                title = "精选Vip课";
                break;
            case "19":
                title = "Vip课详情";
                break;
            case "20":
                title = "章节课播放页";
                break;
            case "21":
                title = "视频课程";
                break;
            case "22":
                title = "直播课程";
                break;
            case "23":
                title = "题库课程";
                break;
            case "24":
                title = "限时秒杀";
                break;
            case "30":
                title = "会员中心";
                break;
            case "100":
                title = "跳转任意界面";
                break;
            default:
                break;
        }
        return title;
    }


    /**
     * Prints the raw fields rather than the getters, so values not yet defaulted show as null, and
     * grade, isWXapp and close are left out.
     */
    @Override
    public String toString() {
        return "{" +
                "pageId='" + pageId + '\'' +
                ", link='" + link + '\'' +
                ", useBrowser='" + useBrowser + '\'' +
                ", noticeId='" + noticeId + '\'' +
                ", commodityId='" + commodityId + '\'' +
                ", moduleId='" + moduleId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", courseId='" + courseId + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", channelNumber='" + channelNumber + '\'' +
                ", minProgramPath='" + minProgramPath + '\'' +
                ", title='" + title + '\'' +
                ", anyPage='" + anyPage + '\'' +
                ", transmissionContent='" + transmissionContent + '\'' +
                ", taskId='" + taskId + '\'' +
                ", smallProgramAppId='" + smallProgramAppId + '\'' +
                '}';
    }
}
