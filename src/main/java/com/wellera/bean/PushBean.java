package com.wellera.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/** The "push" object of banners, ads and modules: where a tap leads. toString gives it back as the JSON that JumpParam.setGtPush reads. */
public class PushBean implements Serializable {
    private String isUrl;
    private String jumpUrl;
    @SerializedName("SpecifiedPageId")
    private String specifiedPageId;
    @SerializedName("SpecifiedPageTitle")
    private String specifiedPageTitle;
    private String anyPage;
    private String categoryId;
    private String channelNumber;
    private String commodityId;
    private String courseId;
    private String grade;
    private String moduleId;
    private String noticeId;
    private String smallProgramAppId;
    private String taskId;
    private String title;
    private String type;
    private String videoId;

    public String getIsUrl() {
        return isUrl;
    }

    public String getSpecifiedPageId() {
        return specifiedPageId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
