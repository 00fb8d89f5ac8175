/*
 * Holds the notification settings: manifest meta-data keys and the defaults used when a key is
 * absent. Each key is the fixed prefix com.renralia.vcode.fcm plus a setting name, and each
 * default pairs with the key of the same setting. VCShowNotification reads most of them through
 * VCResourceUtil.loadMetaData as key and fallback pairs. The prefix is declared last, but it is a
 * compile-time constant, so it is folded into the keys and declaration order does not matter.
 */
package com.renralia.vcode.fcm;

/**
 * 共通の定義する場所
 */
public class VCDefine {

	///////////////////////////////////////////
	// 設定項目
	///////////////////////////////////////////
	//
	//  ・DEBUG
	//    デバッグログ表示の有無を設定
	//  ・DEFAULT_NOTIFICATION_IS_TOAST
	//  「TOAST」, 「NOTIFICATION」の切り替えのデフォルト値。
	//  ・DEFAULT_NOTIFICATION_MESSAGE
	//    Tickerが指定されていない場合に表示される文言。
	//  ・DEFAULT_NOTIFICATION_APP_ICON_NAME
	//    アイコンが指定されていない場合に使用するアイコンのリソース名。
	//  ・DEFAULT_NOTIFICATION_IS_USE_CUSTOM_SMALL_ICON
	//    smallIconにDEFAULT_NOTIFICATION_APP_CUSTOM_SMALL_ICON_NAMEの画像を使用する場合は「true」。
	//  ・DEFAULT_NOTIFICATION_APP_CUSTOM_SMALL_ICON_NAME
	//    カスタムsmallIconのリソース名。
	//  ・DEFAULT_NOTIFICATION_IS_USE_LARGE_ICON
	//    通知にlargeIconを設定する場合は「true」。
	//  ・DEFAULT_RETURN_ACTIVITY
	//    通知選択時に開くアクティビティを指定。
	//
	//  各値はmanifestのmeta-dataで上書きできる。
	//
	///////////////////////////////////////////
	

	public static final boolean DEBUG = false;

	// NOTIFICATION_IS_TOASTのKey
	public static final String NOTIFICATION_IS_TOAST_KEY = VCDefine.VCODE_PLUGIN_PACKAGE_NAME
			+".NOTIFICATION_IS_TOAST";
	// NOTIFICATION_MESSAGEのKey
	public static final String NOTIFICATION_MESSAGE_KEY
		= VCDefine.VCODE_PLUGIN_PACKAGE_NAME
		+".NOTIFICATION_MESSAGE";
	// RETURN_ACTIVITY_KEYのKey
	public static final String RETURN_ACTIVITY_KEY
		= VCDefine.VCODE_PLUGIN_PACKAGE_NAME
		+".RETURN_ACTIVITY";

	/**
	 * Meta-data key naming the drawable used when the caller passes icon id 0; the full key is
	 * com.renralia.vcode.fcm.NOTIFICATION_APP_ICON_NAME.
	 */
	public static final String NOTIFICATION_APP_ICON_NAME
			= VCDefine.VCODE_PLUGIN_PACKAGE_NAME
			+".NOTIFICATION_APP_ICON_NAME";

	/**
	 * Key for the resource name of the small icon, read only when the custom small icon flag is
	 * true.
	 */
	public static final String NOTIFICATION_APP_CUSTOM_SMALL_ICON_NAME
			= VCDefine.VCODE_PLUGIN_PACKAGE_NAME
			+".NOTIFICATION_APP_CUSTOM_SMALL_ICON_NAME";

	/**
	 * Boolean key; true takes the small icon from the custom name instead of the resolved
	 * notification icon.
	 */
	public static final String NOTIFICATION_IS_USE_CUSTOM_SMALL_ICON
			= VCDefine.VCODE_PLUGIN_PACKAGE_NAME
			+".NOTIFICATION_IS_USE_CUSTOM_SMALL_ICON";

	/**
	 * Boolean key; it decides only whether the decoded large icon is attached to the notification.
	 */
	public static final String NOTIFICATION_IS_USE_LARGE_ICON
			= VCDefine.VCODE_PLUGIN_PACKAGE_NAME
			+".NOTIFICATION_IS_USE_LARGE_ICON";

	/****************************************************************
	 * デフォルト値
	 ****************************************************************/
	public static final boolean DEFAULT_NOTIFICATION_IS_TOAST = false;

	/**
	 * Fallback ticker text for a null or empty ticker when no meta-data value is set.
	 */
	public static final String DEFAULT_NOTIFICATION_MESSAGE = "通知を受け取りました";

	/**
	 * Fully qualified activity opened from the notification when no class name is passed; it is
	 * resolved inside the package of the calling context.
	 */
	public static final String DEFAULT_RETURN_ACTIVITY = "com.renralia.plugin.MainActivity";

	public static final String DEFAULT_NOTIFICATION_APP_ICON_NAME = "app_icon";

	/**
	 * Used only when the custom small icon flag is enabled.
	 */
	public static final String DEFAULT_NOTIFICATION_APP_CUSTOM_SMALL_ICON_NAME = "push_icon";

	public static final boolean DEFAULT_NOTIFICATION_IS_USE_CUSTOM_SMALL_ICON = false;

	public static final boolean DEFAULT_NOTIFICATION_IS_USE_LARGE_ICON = true;

	// meta-dataのKeyのプレフィックス
	private static final String VCODE_PLUGIN_PACKAGE_NAME = "com.renralia.vcode.fcm";
}
