/*
 * Static WeChat settings: texts and page for following the official account, the mini-program id
 * and page paths, and share links. The pending fields start empty, or at -1 for pendingType, and
 * are left for callers to fill.
 */
package com.wellera;

public class WxConfig {
	public static boolean isDebug;
	public static boolean isPreRelease;
	public static boolean reviewEnabled;
	public static String followTitle = "关注示例教育公众号";// 关注标题
	public static String followDesc = "点击，关注公众号免费领取考试通关资料";// 关注描述
	public static String textColor = "#000";// 字体颜色
	public static String followPageUrl = "http://wap.example/page/activity/guanzhu.html?";// 关注页面地址
	public static String followAccountId = "YOUR_FOLLOW_ACCOUNT_ID";// 关注公众号ID
	public static String miniProgramId = "YOUR_MINI_PROGRAM_ID";// 小程序ID
	/**
	 * Each path ends in "?", so a query string can be appended to it directly.
	 */
	public static String indexPath = "/pages/index/index?";// 主页地址
	public static String signPath = "/group_sign/pages/signTotal/signTotal?";
	public static String freeLessonPath = "/group_assemble/pages/freelesson/freelesson?";// 免费领课
	public static String servicePath = "/group_admin/pages/toService/toService?";// 跳转客服界面
	/**
	 * The nested URL is percent-encoded, so it stays a single url parameter of the page path.
	 */
	public static String shareUrl = "group_share/pages/wxPublic/wxPublic?url=http%3A%2F%2Fmp.weixin.qq.com%2Fs%3F__biz%3DYOUR_BIZ_ID%26mid%3D100001639%26idx%3D1%26sn%3DYOUR_SN%26chksm%3DYOUR_CHKSM%23rd";

	public static String pendingPath = "";
	public static String pendingTitle = "";
	public static String pendingUrl = "";
	public static String pendingImage = "";
	public static int pendingType = -1;
	public static String pendingQuery = "";
	public static String pendingKey = "";
	/**
	 * Unlike shareUrl, its nested URL is not percent-encoded.
	 */
	public static String paaShareUrl = "group_share/pages/wxPublic/wxPublic?url=https://e.example/paa/";
}
