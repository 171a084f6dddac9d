package com.valtevex.serving.utils;

/**
 * ACache的缓存KEY的常量类
 * 
 */
public class ACacheUtil {

	// 首页最热页面缓存
	public static final String MAIN_HOT_PAGE_CACHE = "main_hot_page_cache";

	// 首页动态--类型是竞榜的动态
	public static final String MAIN_DYNAMIC_ATTENTION_CACHE = "main_dynamic_attention_cache";
	// 首页动态--我的动态
	public static final String MAIN_DYNAMIC_MESSAGE_CACHE = "main_dynamic_message_cache";

	// 发现
	public static final String MAIN_FIND_TOP_CACHE = "main_find_top_cache";
	
	// 魔兽最热页面缓存
	public static final String MAIN_WAR3_PAGE_CACHE = "main_War3_page_cache";
	
	// 魔兽最新页面缓存
	public static final String MAIN_NEW_WAR3_PAGE_CACHE = "main_new_war3_page_cache";
	
	// 魔兽名片锁定的游戏Id
	public static final String FRIEND_CARD_GAMEID = "friendcard_militaryGameId";
	
	// 魔兽名片锁定的用户Id
	public static final String FRIEND_CARD_USERID = "friendcard_militaryUserId";
}
