/*
 * Holds the fixed values the app reads: HTTP endpoint strings for versions, courses, articles,
 * search and more apps, a local image folder, the category labels and small int constants. Some
 * entries are complete URLs, while others end in '?' or '=' and need a value appended. CASE, LABEL
 * and SEARCH_LAST start with '&', so they can only follow a URL that already has a query part.
 */
package com.renrazo.constant;

public class Final
{
	// HTTP
	public static final String VERSION = "http://appbg.example/version_manages/version_update.json?number=android001";
	public static final String TPO_NUMBER = "http://appbg.example/courses/case_number.json?topic=TPO1&label=%E5%90%AC%E5%8A%9B";
	public static final String TPO_PHONE_NUM = "http://appbg.example/api/v1/analyses/create";
	public static final String TPO_NUM = "http://appbg.example/api/v1/courses/case_number?";
	public static final String ALL = "http://appbg.example/api/v1/courses/select_result?topic=";
	public static final String MORE = "http://appbg.example/more_apps/category.json?label=android";
	public static final String MAIN = "http://appbg.example";
	public static final String SHARE_URL = "http://appbg.example/articles/";
	public static final String HOT_SUGGEST = "http://appbg.example/articles/top_articles.json";

	/**
	 * Builds the paged article list URL by plain concatenation, so page 2 with per_page 10 ends in
	 * 'page=2&per_page=10'. Values are not checked, so zero or negative numbers go out as they
	 * are.
	 */
	public static String getArticles(int page, int per_page)
	{
		return "http://appbg.example/articles.json?page=" + page
				+ "&per_page=" + per_page;
	}

	public static final String CASE = "&case=";
	public static final String TOPIC_NUMBER = "http://appbg.example/courses/topic_number.json";
	public static final String LABEL = "&label=";
	public static final String SUGGEST_COURSE = "http://appbg.example/courses/find_img_url.json";
	// 表明首次更新数据/刷新数据
	public static final String ALL_FLUSH = "http://appbg.example/courses/all_load.json";
	public static final String ALL_MORE = "http://appbg.example/courses/all_push.json?push=";
	public static final String CONTENT_HTTP = "http://appbg.example/courses/show.json?id=";
	public static final String SEARCH_HTTP = "http://appbg.example/courses/android_result.json?search=";
	public static final String SEARCH_LAST = "&page=";
	// 图片下载地址
	public static final String download_dir = "/mnt/sdcard/TPO/image/";
	/**
	 * Five labels: index 0 means all, and the other four name one section each.
	 */
	public static final String[] textArray =
	{ "全部", "阅读", "听力", "口语", "写作" };
	public static final int ONE = 1;
	public static final int TWO = 2;
	public static final int THREE = 3;
	public static final int FOUR = 4;
	/**
	 * Five days counted in seconds: 5 × 24 × 60 × 60 = 432000. Compare it only against other
	 * values in seconds.
	 */
	public static final long interval_day = 5 * 24 * 60 * 60;

}
