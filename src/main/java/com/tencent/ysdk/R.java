package com.tencent.ysdk;

public final class R {
    public static final class xml {
        public static final int com_tencent_ysdk_fileprovider_path = 2131623936;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = new int[]{2130903050, 2130903057};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130903051, 2130903052, 2130903053, 2130903054, 2130903055, 2130903056};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = new int[]{2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903041, 2130903048, 2130903049};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }

    public static final class style {
        public static final int unipay_text = 2131492881;
        public static final int unipay_toast = 2131492882;
        public static final int TextAppearance_Compat_Notification = 2131492867;
        public static final int TextAppearance_Compat_Notification_Info = 2131492868;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131492869;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131492870;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131492871;
        public static final int TextAppearance_Compat_Notification_Media = 2131492872;
        public static final int TextAppearance_Compat_Notification_Time = 2131492873;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131492874;
        public static final int TextAppearance_Compat_Notification_Title = 2131492875;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131492876;
        public static final int Widget_Compat_NotificationActionContainer = 2131492877;
        public static final int Widget_Compat_NotificationActionText = 2131492878;
        public static final int Widget_Support_CoordinatorLayout = 2131492879;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131427418;
    }

    public static final class layout {
        public static final int com_tencent_ysdk_qr = 2131361809;
        public static final int notification_action = 2131361817;
        public static final int notification_action_tombstone = 2131361818;
        public static final int notification_media_action = 2131361819;
        public static final int notification_media_cancel_action = 2131361820;
        public static final int notification_template_big_media = 2131361821;
        public static final int notification_template_big_media_custom = 2131361822;
        public static final int notification_template_big_media_narrow = 2131361823;
        public static final int notification_template_big_media_narrow_custom = 2131361824;
        public static final int notification_template_custom_big = 2131361825;
        public static final int notification_template_icon_group = 2131361826;
        public static final int notification_template_lines_media = 2131361827;
        public static final int notification_template_media = 2131361828;
        public static final int notification_template_media_custom = 2131361829;
        public static final int notification_template_part_chronometer = 2131361830;
        public static final int notification_template_part_time = 2131361831;
        public static final int unipay_layout_activity_web = 2131361835;
        public static final int unipay_layout_activity_web_x5 = 2131361836;
        public static final int unipay_layout_loadding = 2131361837;
        public static final int unipay_view_header = 2131361838;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296256;
        public static final int status_bar_notification_info_maxnum = 2131296257;
    }

    public static final class id {
        public static final int action0 = 2131230720;
        public static final int cancel_action = 2131230734;
        public static final int chronometer = 2131230739;
        public static final int end_padder = 2131230831;
        public static final int icon = 2131230838;
        public static final int info = 2131230841;
        public static final int italic = 2131230842;
        public static final int line1 = 2131230848;
        public static final int line3 = 2131230849;
        public static final int media_actions = 2131230850;
        public static final int none = 2131230857;
        public static final int normal = 2131230858;
        public static final int status_bar_latest_event_content = 2131230871;
        public static final int text = 2131230873;
        public static final int text2 = 2131230874;
        public static final int time = 2131230882;
        public static final int title = 2131230884;
        public static final int action_container = 2131230721;
        public static final int async = 2131230727;
        public static final int blocking = 2131230728;
        public static final int bottom = 2131230729;
        public static final int end = 2131230830;
        public static final int forever = 2131230835;
        public static final int icon_group = 2131230839;
        public static final int left = 2131230846;
        public static final int right = 2131230867;
        public static final int start = 2131230870;
        public static final int top = 2131230885;
        public static final int action_divider = 2131230722;
        public static final int action_image = 2131230723;
        public static final int action_text = 2131230724;
        public static final int actions = 2131230725;
        public static final int notification_background = 2131230859;
        public static final int notification_main_column = 2131230860;
        public static final int notification_main_column_container = 2131230861;
        public static final int right_icon = 2131230868;
        public static final int right_side = 2131230869;
        public static final int tag_transition_group = 2131230872;
        public static final int unipay_id_LoadingTxt = 2131230891;
        public static final int unipay_id_ProgressDialog = 2131230892;
        public static final int unipay_id_WebView = 2131230893;
        public static final int unipay_id_webview_layout = 2131230894;
        public static final int unipay_progress = 2131230895;
        public static final int midas_header_back = 2131230851;
        public static final int midas_header_close = 2131230852;
        public static final int midas_header_layout = 2131230853;
        public static final int midas_header_refresh = 2131230854;
        public static final int midas_header_title = 2131230855;
        public static final int com_tencent_ysdk_loadingIm = 2131230801;
        public static final int com_tencent_ysdk_qrCodeIm = 2131230803;
        public static final int com_tencent_ysdk_tipsTv = 2131230825;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165256;
        public static final int notification_bg = 2131165257;
        public static final int notification_bg_low = 2131165258;
        public static final int notification_bg_low_normal = 2131165259;
        public static final int notification_bg_low_pressed = 2131165260;
        public static final int notification_bg_normal = 2131165261;
        public static final int notification_bg_normal_pressed = 2131165262;
        public static final int notification_icon_background = 2131165263;
        public static final int notification_template_icon_bg = 2131165264;
        public static final int notification_template_icon_low_bg = 2131165265;
        public static final int notification_tile_bg = 2131165266;
        public static final int notify_panel_notification_icon_bg = 2131165267;
        public static final int unipay_icon_close = 2131165270;
        public static final int unipay_icon_refresh = 2131165271;
        public static final int unipay_icon_return = 2131165272;
        public static final int unipay_pic_load = 2131165273;
        public static final int unipay_pic_tipsbg_thin = 2131165274;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099658;
        public static final int compat_button_inset_vertical_material = 2131099659;
        public static final int compat_button_padding_horizontal_material = 2131099660;
        public static final int compat_button_padding_vertical_material = 2131099661;
        public static final int compat_control_corner_material = 2131099662;
        public static final int notification_action_icon_size = 2131099663;
        public static final int notification_action_text_size = 2131099664;
        public static final int notification_big_circle_margin = 2131099665;
        public static final int notification_content_margin_start = 2131099666;
        public static final int notification_large_icon_height = 2131099667;
        public static final int notification_large_icon_width = 2131099668;
        public static final int notification_main_column_padding_top = 2131099669;
        public static final int notification_media_narrow_margin = 2131099670;
        public static final int notification_right_icon_size = 2131099671;
        public static final int notification_right_side_padding_top = 2131099672;
        public static final int notification_small_icon_background_padding = 2131099673;
        public static final int notification_small_icon_size_as_large = 2131099674;
        public static final int notification_subtext_size = 2131099675;
        public static final int notification_top_pad = 2131099676;
        public static final int notification_top_pad_large_text = 2131099677;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034126;
        public static final int notification_icon_bg_color = 2131034127;
        public static final int notification_material_background_media_default_color = 2131034128;
        public static final int primary_text_default_material_dark = 2131034129;
        public static final int ripple_material_light = 2131034131;
        public static final int secondary_text_default_material_dark = 2131034132;
        public static final int secondary_text_default_material_light = 2131034133;
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130903040;
        public static final int font = 2130903041;
        public static final int fontProviderAuthority = 2130903042;
        public static final int fontProviderCerts = 2130903043;
        public static final int fontProviderFetchStrategy = 2130903044;
        public static final int fontProviderFetchTimeout = 2130903045;
        public static final int fontProviderPackage = 2130903046;
        public static final int fontProviderQuery = 2130903047;
        public static final int fontStyle = 2130903048;
        public static final int fontWeight = 2130903049;
        public static final int keylines = 2130903050;
        public static final int layout_anchor = 2130903051;
        public static final int layout_anchorGravity = 2130903052;
        public static final int layout_behavior = 2130903053;
        public static final int layout_dodgeInsetEdges = 2130903054;
        public static final int layout_insetEdge = 2130903055;
        public static final int layout_keyline = 2130903056;
        public static final int statusBarBackground = 2130903057;
    }

    public static final class anim {
        public static final int unipay_anim_in_from_left = 2130771968;
        public static final int unipay_anim_in_from_right = 2130771969;
        public static final int unipay_anim_out_to_left = 2130771970;
        public static final int unipay_anim_out_to_right = 2130771971;
    }
}
