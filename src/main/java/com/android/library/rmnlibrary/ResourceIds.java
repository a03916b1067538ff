/*
 * Re-exports Android resource ids from the generated R class as int fields, grouped into nested
 * holder classes for colors, drawables, layouts, view ids and strings. Each field is set by
 * reading the matching R field when its holder class is first loaded, so the numbers come from
 * whatever R the build produces and none is written here. Callers pass these ints wherever a
 * resource id is expected, such as a Resources lookup, findViewById or a RemoteViews call. There
 * are no methods, no mutable state and no call order to respect. A field stays valid only while
 * its R entry exists: renaming or removing a resource makes this class fail to compile rather than
 * fail at run time.
 */
package com.android.library.rmnlibrary;

/**
 * Holds only nested static classes, so a constant is always reached through its holder, as in
 * ResourceIds.ColorIds.white. That qualifier keeps apart fields that share a name but come from
 * different resource types.
 */
public final class ResourceIds {

	/**
	 * Colors
	 */
	public static final class ColorIds {
		/**
		 * Each ColorIds value is a color resource id, not an ARGB color. Resolve it through a
		 * Context or Resources first. Passing it straight to a setter that expects a color int
		 * would paint the id's number as if it were a color.
		 */
		public static final int white = R.color.white;
		public static final int black = R.color.black;

		/*Theme Color*/
		public static final int Theme_Grey = R.color.Theme_Grey;
		/**
		 * Like every field here, this copies its R entry by name, so the field name and the R name
		 * must match exactly or this line fails to compile.
		 */
		public static final int Theme_Black_80 = R.color.Theme_Black_80;
		public static final int Theme_Black = R.color.Theme_Black;
		public static final int Theme_Yellow = R.color.Theme_Yellow;
		public static final int Theme_Yellow_Dark = R.color.Theme_Yellow_Dark;
		public static final int Theme_Black_Dribble =R.color.Theme_Black_Dribble;
		public static final int Theme_Black_Light_Dribble =R.color.Theme_Black_Light_Dribble;
		public static final int Theme_Blue_light_Dribble =R.color.Theme_Blue_light_Dribble;
		public static final int Theme_Brown_Dribble =R.color.Theme_Brown_Dribble;
		public static final int Theme_Grey_Dribble =R.color.Theme_Grey_Dribble;
		//Google Signin Button Colors
		public static final int common_google_signin_btn_text_dark = R.color.common_google_signin_btn_text_dark;
		public static final int common_google_signin_btn_text_dark_default = R.color.common_google_signin_btn_text_dark_default;
		public static final int common_google_signin_btn_text_dark_disabled = R.color.common_google_signin_btn_text_dark_disabled;
		public static final int common_google_signin_btn_text_dark_focused = R.color.common_google_signin_btn_text_dark_focused;
		public static final int common_google_signin_btn_text_dark_pressed = R.color.common_google_signin_btn_text_dark_pressed;
		public static final int common_google_signin_btn_text_light = R.color.common_google_signin_btn_text_light;
		public static final int common_google_signin_btn_text_light_default = R.color.common_google_signin_btn_text_light_default;
		public static final int common_google_signin_btn_text_light_disabled = R.color.common_google_signin_btn_text_light_disabled;
		public static final int common_google_signin_btn_text_light_focused = R.color.common_google_signin_btn_text_light_focused;
		public static final int common_google_signin_btn_text_light_pressed = R.color.common_google_signin_btn_text_light_pressed;
		public static final int common_google_signin_btn_tint = R.color.common_google_signin_btn_tint;

		/**
		 * These are looked up the same way as the theme colors above. Grouping them under ColorIds
		 * adds no behaviour; it only fixes the qualifier callers must use.
		 */
		public static final int primary_text = R.color.primary_text;
		public static final int secondary_text = R.color.secondary_text;
		public static final int secondary_text_transparent_70 = R.color.secondary_text_transparent_70;
		public static final int chrome_grey= R.color.chrome_grey;

		/*Navigation Color*/
		public static final int nav_pink = R.color.nav_pink;
		public static final int nav_blue = R.color.nav_blue;
		public static final int nav_green = R.color.nav_green;

		/*App Colors*/
		public static final int rmn_blue = R.color.rmn_blue;
		/**
		 * The app colors are plain ids like the rest. Nothing in this class checks that any two of
		 * them resolve to different colors.
		 */
		public static final int rmn_bg=R.color.rmn_bg;
		public static final int rmn_green=R.color.rmn_green;
		public static final int rmn_red=R.color.rmn_red;
		public static final int rmn_yellow=R.color.rmn_yellow;
		public static final int rmn_orange=R.color.rmn_orange;
		public static final int rmn_teal=R.color.rmn_teal;
		public static final int rmn_white_divider=R.color.rmn_white_divider;
		public static final int rmn_black=R.color.rmn_black;
		public static final int rmn_black_price=R.color.rmn_black_price;
		public static final int rmn_white=R.color.rmn_white;
		public static final int rmn_transparent=R.color.rmn_transparent;
		public static final int rmn_text_grey_light=R.color.rmn_text_grey_light;

		/**
		 * Each transparent variant is its own resource with its own id. The numbers in these names
		 * are part of the resource names, and nothing here derives an alpha value from them.
		 */
		public static final int rmn_white_transparent_80 = R.color.rmn_white_transparent_80;
		public static final int rmn_transparent_black_80 = R.color.rmn_transparent_black_80;
		public static final int rmn_white_transparent_25 = R.color.rmn_white_transparent_25;
		public static final int rmn_transparent_black_25 = R.color.rmn_transparent_black_25;
		public static final int rmn_white_transparent_40 = R.color.rmn_white_transparent_40;
		public static final int rmn_transparent_black_50 = R.color.rmn_transparent_black_50;
		public static final int rmn_transparent_black= R.color.rmn_transparent_black;
		public static final int rmn_white_transparent= R.color.rmn_white_transparent;


		/*ActionBar Colors*/
		public static final int toolbar_title_color = R.color.toolbar_title_color;

		/*Card View Colors*/
		public static final int search_layover_bg = R.color.search_layover_bg;
		/**
		 * Read from R.color like its neighbours. Using this field where a drawable id is expected
		 * resolves against the wrong resource type.
		 */
		public static final int transparent_bg = R.color.transparent_bg;

		/*DIVIDER COLOR*/
		public static final int divider  = R.color.divider;

	}

	/**
	 * Drawables
	 */

	public static final class DrawableIds {
		/**
		 * DrawableIds values are drawable resource ids, for calls such as setImageResource or a
		 * notification's small icon, which take an id. The int carries no image data; the image is
		 * loaded when the id is resolved.
		 */
		public static final int common_full_open_on_phone = R.drawable.common_full_open_on_phone;
		public static final int common_google_signin_btn_icon_dark = R.drawable.common_google_signin_btn_icon_dark;
		public static final int common_google_signin_btn_icon_dark_focused = R.drawable.common_google_signin_btn_icon_dark_focused;
		public static final int common_google_signin_btn_icon_dark_normal = R.drawable.common_google_signin_btn_icon_dark_normal;
		public static final int common_google_signin_btn_icon_dark_normal_background = R.drawable.common_google_signin_btn_icon_dark_normal_background;
		public static final int common_google_signin_btn_icon_disabled = R.drawable.common_google_signin_btn_icon_disabled;
		public static final int common_google_signin_btn_icon_light = R.drawable.common_google_signin_btn_icon_light;
		public static final int common_google_signin_btn_icon_light_focused = R.drawable.common_google_signin_btn_icon_light_focused;
		public static final int common_google_signin_btn_icon_light_normal = R.drawable.common_google_signin_btn_icon_light_normal;
		public static final int common_google_signin_btn_icon_light_normal_background = R.drawable.common_google_signin_btn_icon_light_normal_background;
		/**
		 * Shares its name with the ColorIds field above, but reads R.drawable, so it holds a
		 * different id for a different resource type.
		 */
		public static final int common_google_signin_btn_text_dark = R.drawable.common_google_signin_btn_text_dark;
		public static final int common_google_signin_btn_text_dark_focused = R.drawable.common_google_signin_btn_text_dark_focused;
		public static final int common_google_signin_btn_text_dark_normal = R.drawable.common_google_signin_btn_text_dark_normal;
		public static final int common_google_signin_btn_text_dark_normal_background = R.drawable.common_google_signin_btn_text_dark_normal_background;
		public static final int common_google_signin_btn_text_disabled = R.drawable.common_google_signin_btn_text_disabled;
		public static final int common_google_signin_btn_text_light = R.drawable.common_google_signin_btn_text_light;
		public static final int common_google_signin_btn_text_light_focused = R.drawable.common_google_signin_btn_text_light_focused;
		public static final int common_google_signin_btn_text_light_normal = R.drawable.common_google_signin_btn_text_light_normal;
		public static final int common_google_signin_btn_text_light_normal_background = R.drawable.common_google_signin_btn_text_light_normal_background;
		public static final int googleg_disabled_color_18 = R.drawable.googleg_disabled_color_18;
		public static final int googleg_standard_color_18 = R.drawable.googleg_standard_color_18;
		public static final int rmngifpng = R.drawable.rmngifpng;
		/**
		 * Several names differ only in their trailing size, for example the 48dp and 24dp play
		 * icons. They are separate resources with separate ids, so picking the wrong field loads a
		 * different image file.
		 */
		public static final int ic_noti_close_24dp = R.drawable.ic_noti_close_24dp;
		public static final int ic_noti_next_36dp = R.drawable.ic_noti_next_36dp;
		public static final int ic_noti_play_circle_white_48dp = R.drawable.ic_noti_play_circle_white_48dp;
		public static final int ic_noti_pause_circle_white_48dp = R.drawable.ic_noti_pause_circle_white_48dp;
		public static final int ic_noti_prev_36dp = R.drawable.ic_noti_prev_36dp;
		public static final int ic_noti_calendar_white_24dp = R.drawable.ic_noti_calendar_white_24dp;
		public static final int ic_noti_calendar_grey_24dp = R.drawable.ic_noti_calendar_grey_24dp;
		public static final int bg_circle_trans_black = R.drawable.bg_circle_trans_black;
		public static final int ic_noti_close_grey_24dp = R.drawable.ic_noti_close_grey_24dp;
		public static final int ic_noti_play_circle_grey_24dp = R.drawable.ic_noti_play_circle_grey_24dp;
		public static final int ic_noti_play_circle_white_24dp = R.drawable.ic_noti_play_circle_white_24dp;
		public static final int ic_noti_pause_circle_white_24dp = R.drawable.ic_noti_pause_circle_white_24dp;
		public static final int ic_noti_pause_circle_grey_24dp = R.drawable.ic_noti_pause_circle_grey_24dp;
        public static final int ic_placeholder_notification = R.drawable.ic_placeholder_notification;

		/**
		 * Kept apart from the notification icons only by blank lines. It is still a plain drawable
		 * id read from R when DrawableIds loads.
		 */
		public static final int ic_status_rmn = R.drawable.ic_status_rmn;


		public static final int ic_noti_rmn_default = R.drawable.ic_noti_rmn_default;
		public static final int ic_noti_carousel_next_24dp = R.drawable.ic_noti_carousel_next_24dp;
		public static final int ic_noti_carousel_prev_24dp = R.drawable.ic_noti_carousel_prev_24dp;

		/*Button Drawable*/
		public static final int btn_bg_trans_stroke_white = R.drawable.btn_bg_trans_stroke_white;
		public static final int btn_bg_trans_stroke_grey = R.drawable.btn_bg_trans_stroke_grey;

		public static final int line_vertical = R.drawable.line_vertical;
	}


	/**
	 * Layouts
	 */

	public static final class LayoutIds {
		/**
		 * LayoutIds values are layout resource ids, usable with LayoutInflater, setContentView or
		 * the RemoteViews constructor, which takes a package name plus one of these ids.
		 */
		public static final int activity_youtube_player = R.layout.activity_youtube_player;
		public static final int include_noti_collapse_layout = R.layout.include_noti_collapse_layout;
		public static final int list_imageslider_item = R.layout.list_imageslider_item;
		public static final int noti_view_banner_type = R.layout.noti_view_banner_type;
		public static final int noti_view_basic_type = R.layout.noti_view_basic_type;
		public static final int noti_view_imageslider = R.layout.noti_view_imageslider;
		public static final int noti_view_branding = R.layout.noti_view_branding;
		public static final int noti_view_banner_multi_type = R.layout.noti_view_banner_multi_type;
		public static final int view_dialog_alert_notification = R.layout.view_dialog_alert_notification;
		public static final int view_dialog_alert_notification_ua = R.layout.view_dialog_alert_notification_ua;

		/**
		 * Collapsed and expanded views are separate layouts with separate ids. A caller that
		 * builds both needs both ids, and each later view lookup must target the hierarchy
		 * inflated from the layout that declares that view.
		 */
		public static final int noti_view_video_collapse = R.layout.noti_view_video_collapse;
		public static final int noti_view_video_expand = R.layout.noti_view_video_expand;

		public static final int noti_view_audio_collapse = R.layout.noti_view_audio_collapse;
		public static final int noti_view_audio_expand = R.layout.noti_view_audio_expand;

		public static final int noti_view_user_acquisition = R.layout.noti_view_user_acquisition;

		public static final int noti_view_user_acquisition_banner = R.layout.noti_view_user_acquisition_banner;
		/**
		 * Unlike the other layouts, this one has no space around the equals sign. That spacing has
		 * no effect; the value is still read from R.layout.
		 */
		public static final int view_gif=R.layout.view_gif;

		public static final int activity_video = R.layout.activity_video;

		public static final int activity_in_app_notifications = R.layout.activity_in_app_notifications;

		public static final int cust_view_video_media_controller = R.layout.cust_view_video_media_controller;

		public static final int activity_twitter_follow = R.layout.activity_twitter_follow;
		public static final int activity_facebook_like = R.layout.activity_facebook_like;

		/**
		 * Listed with the activity layouts but used the same way: it is only an id until something
		 * inflates it.
		 */
		public static final int dialog_bottom_sheet = R.layout.dialog_bottom_sheet;
	}

	/**
	 * Views
	 */

	public static final class ViewIds {

		/**
		 * ViewIds values are view ids from R.id. findViewById with one of them returns null unless
		 * the searched hierarchy was inflated from a layout that declares that id. When R's fields
		 * are not constant expressions, these fields are not either, so they cannot serve as
		 * switch case labels.
		 */
		public static final int prev = R.id.prev;
		public static final int rew = R.id.rew;
		public static final int pause = R.id.pause;
		public static final int ffwd = R.id.ffwd;
		public static final int next = R.id.next;
		public static final int time_current = R.id.time_current;
		public static final int mediacontroller_progress = R.id.mediacontroller_progress;
		public static final int time = R.id.time;
		public static final int txt_time = R.id.txt_time;
		public static final int fullscreen = R.id.fullscreen;

		/**
		 * These are ordinary R.id entries read like the rest. The field holds only the id number R
		 * assigns and carries no other meaning here.
		 */
		public static final int none = R.id.none;
		public static final int auto = R.id.auto;
		public static final int txt_noti_title = R.id.txt_noti_title;
		public static final int txt_noti_message = R.id.txt_noti_message;
		public static final int img_noti_icon_small = R.id.img_noti_icon_small;


		public static final int txt_time_duration = R.id.txt_time_duration;
		/**
		 * The spelling follows the R.id entry it reads, and it must keep matching that entry for
		 * this line to compile.
		 */
		public static final int vedio_view_rmn = R.id.vedio_view_rmn;
		public static final int img_play_pause = R.id.img_play_pause;

		public static final int wide = R.id.wide;
		public static final int standard = R.id.standard;
		public static final int click_call_to_action_2 = R.id.click_call_to_action_2;
		public static final int click_call_to_action_1 = R.id.click_call_to_action_1;
		public static final int img_banner = R.id.img_banner;
		public static final int txt_title = R.id.txt_title;
		public static final int txt_message = R.id.txt_message;
		public static final int popup_window = R.id.popup_window;
		public static final int img_in_app_close = R.id.img_in_app_close;
		public static final int img_in_app_close_thumbnail = R.id.img_in_app_close_thumbnail;
		public static final int txt_in_app_title = R.id.txt_in_app_title;
		public static final int txt_in_app_sub_title = R.id.txt_in_app_sub_title;
		public static final int txt_call_to_action_1 = R.id.txt_call_to_action_1;
		public static final int txt_call_to_action_2 = R.id.txt_call_to_action_2;
		public static final int img_icon_small = R.id.img_icon_small;

		/**
		 * Read from R.id like the other view ids. Any meaning they carry depends on the resources
		 * that declare them, not on this class.
		 */
		public static final int dark = R.id.dark;
		public static final int light = R.id.light;
		public static final int icon_only = R.id.icon_only;
		public static final int adjust_height = R.id.adjust_height;
		public static final int adjust_width = R.id.adjust_width;

		public static final int btn_ua_left = R.id.btn_ua_left;
		public static final int btn_ua_right = R.id.btn_ua_right;

		public static final int txt_backup = R.id.txt_backup;
		public static final int txt_open = R.id.txt_open;
		public static final int txt_detail = R.id.txt_detail;
		public static final int txt_uninstall = R.id.txt_uninstall;

		public static final int img_gif=R.id.img_gif;

		/**
		 * The numbered call-to-action ids are separate resources. Nothing here makes their numbers
		 * consecutive, so code that walks them by index must list these fields explicitly rather
		 * than adding one to an id.
		 */
		public static final int click_call_to_action_3 = R.id.click_call_to_action_3;
		public static final int click_call_to_action_4 = R.id.click_call_to_action_4;
		public static final int click_call_to_action_5 = R.id.click_call_to_action_5;
		public static final int click_call_to_action_6 = R.id.click_call_to_action_6;
		public static final int youtube_view = R.id.youtube_view;

		public static final int img = R.id.img;
		public static final int img_banner_musics = R.id.img_banner_musics;
		public static final int rl_action_2 = R.id.rl_action_2;
		public static final int rl_action_1 = R.id.rl_action_1;
		public static final int ll_action_2 = R.id.ll_action_2;
		public static final int img_next = R.id.img_next;
		public static final int img_play_video = R.id.img_play_video;
		public static final int img_previous = R.id.img_previous;
		/**
		 * The capitalised name is copied from its R.id entry as it stands. Changing the case here
		 * without changing the resource breaks compilation.
		 */
		public static final int ViewFlipper01 = R.id.ViewFlipper01;
		public static final int img_banner_UA = R.id.img_banner_UA;
		public static final int btn_flipkart = R.id.btn_flipkart;
		public static final int btn_ola = R.id.btn_ola;
		public static final int btn_whatsapp = R.id.btn_whatsapp;
		public static final int btn_fb = R.id.btn_fb;




		/**
		 * The rows ending in 1, 2 and 3 each have their own icon, title and message ids. Filling
		 * row 2, for example, needs img_noti_icon_small2, txt_noti_title2 and txt_noti_message2
		 * together, and mixing suffixes writes into another row's views.
		 */
		public static final int img_noti_icon_small1 = R.id.img_noti_icon_small1;
		public static final int txt_noti_title1 = R.id.txt_noti_title1;
		public static final int txt_noti_message1 = R.id.txt_noti_message1;

		public static final int img_noti_icon_small2 = R.id.img_noti_icon_small2;
		public static final int txt_noti_title2 = R.id.txt_noti_title2;
		public static final int txt_noti_message2 = R.id.txt_noti_message2;

		public static final int img_noti_icon_small3 = R.id.img_noti_icon_small3;
		public static final int txt_noti_title3 = R.id.txt_noti_title3;
		public static final int txt_noti_message3 = R.id.txt_noti_message3;

		/**
		 * Extends the rl_action_1 and rl_action_2 ids declared earlier. Like them, it is found
		 * only in a layout that declares it.
		 */
		public static final int rl_action_3 = R.id.rl_action_3;

	}

	/**
	 * StringIds values are string resource ids, resolved with getString or getText on a Context or
	 * Resources. Concatenating the int into text prints the id number, not the string.
	 */
	public static final class StringIds {
		public static final int com_crashlytics_android_build_id = R.string.com_crashlytics_android_build_id;
		/**
		 * A resource id that names the string holding the value, not the value itself. Read the
		 * text through Resources before using it.
		 */
		public static final int app_id = R.string.app_id;
		public static final int app_version_number = R.string.app_version_number;
		public static final int app_name = R.string.app_name;
		public static final int cd_play = R.string.cd_play;
		public static final int cd_next = R.string.cd_next;
		public static final int cd_previous = R.string.cd_previous;
		public static final int cd_repeat = R.string.cd_repeat;
		public static final int normal = R.string.normal;
		public static final int menu_settings = R.string.menu_settings;
		public static final int error_player = R.string.error_player;
		/**
		 * Read from R.string like the other entries. The actual text is only available after
		 * resolving this id at run time.
		 */
		public static final int google_app_id = R.string.google_app_id;
		public static final int description = R.string.description;
		public static final int big_text_style = R.string.big_text_style;
		public static final int big_picture_style = R.string.big_picture_style;
		public static final int inbox_style = R.string.inbox_style;
		public static final int in_app_notification = R.string.in_app_notification;
		public static final int codeversed_logo = R.string.codeversed_logo;
		public static final int custom_view = R.string.custom_view;

		/**
		 * The common_ strings are read from R.string like the app's own strings. If their resource
		 * source is dropped, these lines stop compiling rather than falling back at run time.
		 */
		public static final int common_signin_button_text = R.string.common_signin_button_text;
		public static final int common_signin_button_text_long = R.string.common_signin_button_text_long;
		public static final int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
		public static final int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
		public static final int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
		public static final int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
		public static final int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
		public static final int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;
		public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
		public static final int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
		public static final int common_open_on_phone = R.string.common_open_on_phone;
		public static final int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
		public static final int common_google_play_services_install_text = R.string.common_google_play_services_install_text;
		public static final int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
		public static final int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
		public static final int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
		/**
		 * The last entry of StringIds. A new string id belongs in this holder, read from R.string,
		 * so callers reach it as ResourceIds.StringIds.name.
		 */
		public static final int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;


	}
}
