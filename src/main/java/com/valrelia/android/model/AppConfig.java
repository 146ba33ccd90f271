package com.valrelia.android.model;

/** The game's SDK settings, set by ValreLia.initialize and by ForeignPayActivity. */
public class AppConfig {
	public static String appId = "";
	public static String channel = "1";
	public static String serverId = "";
	public static String merchantId = "";
	public static String key = "";
	public static String appKey = "";
	public static String gameKey = "";
	public static String sdkTag = "android";
	public static final String version = "1.0";
}
