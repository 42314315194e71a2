package com.uc.base.push.business;

public final class R {
    public static final class attr {
        public static final int font = 2130771970;
        public static final int fontProviderAuthority = 2130771971;
        public static final int fontProviderCerts = 2130771972;
        public static final int fontProviderFetchStrategy = 2130771973;
        public static final int fontProviderFetchTimeout = 2130771974;
        public static final int fontProviderPackage = 2130771975;
        public static final int fontProviderQuery = 2130771976;
        public static final int fontStyle = 2130771977;
        public static final int fontWeight = 2130771979;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130837504;
        public static final int notification_content_title_color = 2130837505;
        public static final int notification_custom_bg_color = 2130837506;
        public static final int notification_custom_mark_bg_color = 2130837507;
        public static final int notification_custom_mark_color = 2130837508;
        public static final int notification_custom_text_color = 2130837509;
        public static final int notification_custom_title_color = 2130837510;
        public static final int notification_icon_bg_color = 2130837511;
        public static final int notification_material_background_media_default_color = 2130837512;
        public static final int primary_text_default_material_dark = 2130837513;
        public static final int ripple_material_light = 2130837514;
        public static final int secondary_text_default_material_dark = 2130837515;
        public static final int secondary_text_default_material_light = 2130837516;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2130903040;
        public static final int compat_button_inset_vertical_material = 2130903041;
        public static final int compat_button_padding_horizontal_material = 2130903042;
        public static final int compat_button_padding_vertical_material = 2130903043;
        public static final int compat_control_corner_material = 2130903044;
        public static final int notification_action_icon_size = 2130903047;
        public static final int notification_action_text_size = 2130903048;
        public static final int notification_big_circle_margin = 2130903049;
        public static final int notification_content_margin_start = 2130903050;
        public static final int notification_large_icon_height = 2130903051;
        public static final int notification_large_icon_width = 2130903052;
        public static final int notification_main_column_padding_top = 2130903053;
        public static final int notification_media_narrow_margin = 2130903054;
        public static final int notification_right_icon_size = 2130903055;
        public static final int notification_right_side_padding_top = 2130903056;
        public static final int notification_small_icon_background_padding = 2130903057;
        public static final int notification_small_icon_size_as_large = 2130903058;
        public static final int notification_subtext_size = 2130903059;
        public static final int notification_top_pad = 2130903060;
        public static final int notification_top_pad_large_text = 2130903061;
        public static final int push_sdk_headsup_notificaiton_icon_width = 2130903062;
        public static final int push_sdk_headsup_notificaiton_margin_top = 2130903063;
        public static final int push_sdk_notification_button_margin_left = 2130903064;
        public static final int push_sdk_notification_center_tips_left_margin = 2130903065;
        public static final int push_sdk_notification_content_padding_left = 2130903066;
        public static final int push_sdk_notification_content_text_margin_top = 2130903067;
        public static final int push_sdk_notification_content_text_size = 2130903068;
        public static final int push_sdk_notification_content_text_size_small = 2130903069;
        public static final int push_sdk_notification_content_title_size = 2130903070;
        public static final int push_sdk_notification_content_title_size_small = 2130903071;
        public static final int push_sdk_notification_custom_content_padding_left = 2130903072;
        public static final int push_sdk_notification_custom_fill_title_size = 2130903073;
        public static final int push_sdk_notification_custom_mark_pad_left = 2130903074;
        public static final int push_sdk_notification_custom_mark_pad_top = 2130903075;
        public static final int push_sdk_notification_custom_padding_right = 2130903076;
        public static final int push_sdk_notification_custom_small_icon_width = 2130903077;
        public static final int push_sdk_notification_custom_small_mar_left = 2130903078;
        public static final int push_sdk_notification_custom_text_size = 2130903079;
        public static final int push_sdk_notification_custom_title_size = 2130903080;
        public static final int push_sdk_notification_custom_video_icon_width = 2130903081;
        public static final int push_sdk_notification_large_icon_height = 2130903082;
        public static final int push_sdk_notification_large_icon_width = 2130903083;
        public static final int push_sdk_notification_mark_text_size = 2130903084;
        public static final int push_sdk_notification_padding_right = 2130903085;
        public static final int push_sdk_notification_title_with_time_margin_right = 2130903086;
        public static final int push_sdk_notification_video_icon_width = 2130903087;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int icon = 2130968576;
        public static final int notification_action_background = 2130968577;
        public static final int notification_action_button_bg = 2130968578;
        public static final int notification_action_button_pressed = 2130968579;
        public static final int notification_action_button_selector = 2130968580;
        public static final int notification_bg = 2130968581;
        public static final int notification_bg_low = 2130968582;
        public static final int notification_bg_low_normal = 2130968583;
        public static final int notification_bg_low_pressed = 2130968584;
        public static final int notification_bg_normal = 2130968585;
        public static final int notification_bg_normal_pressed = 2130968586;
        public static final int notification_custom_video_play = 2130968587;
        public static final int notification_icon_background = 2130968588;
        public static final int notification_small_icon = 2130968589;
        public static final int notification_template_icon_bg = 2130968590;
        public static final int notification_template_icon_low_bg = 2130968591;
        public static final int notification_tile_bg = 2130968592;
        public static final int notify_panel_notification_icon_bg = 2130968593;
        public static final int pervade_bg = 2130968594;
        public static final int pervade_remoteview_bg = 2130968595;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131034112;
        public static final int action_container = 2131034113;
        public static final int action_divider = 2131034114;
        public static final int action_image = 2131034115;
        public static final int action_text = 2131034116;
        public static final int actions = 2131034117;
        public static final int async = 2131034119;
        public static final int background = 2131034120;
        public static final int blocking = 2131034121;
        public static final int button = 2131034123;
        public static final int cancel_action = 2131034124;
        public static final int chronometer = 2131034128;
        public static final int content = 2131034131;
        public static final int custom_notification_fill_content = 2131034133;
        public static final int custom_notification_fill_icon = 2131034134;
        public static final int custom_notification_fill_text = 2131034135;
        public static final int custom_notification_fill_time = 2131034136;
        public static final int custom_notification_fill_tip = 2131034137;
        public static final int custom_notification_fill_title = 2131034138;
        public static final int custom_notification_mark = 2131034139;
        public static final int custom_notification_video_content = 2131034140;
        public static final int custom_notification_video_icon = 2131034141;
        public static final int custom_notification_video_im = 2131034142;
        public static final int custom_notification_video_text = 2131034143;
        public static final int custom_notification_video_title = 2131034144;
        public static final int date = 2131034145;
        public static final int end_padder = 2131034147;
        public static final int forever = 2131034151;
        public static final int icon = 2131034152;
        public static final int icon_group = 2131034153;
        public static final int info = 2131034154;
        public static final int italic = 2131034155;
        public static final int line1 = 2131034157;
        public static final int line3 = 2131034158;
        public static final int media_actions = 2131034159;
        public static final int normal = 2131034161;
        public static final int notification_background = 2131034162;
        public static final int notification_custom_video_icon_layout = 2131034163;
        public static final int notification_main_column = 2131034164;
        public static final int notification_main_column_container = 2131034165;
        public static final int right_icon = 2131034167;
        public static final int right_side = 2131034168;
        public static final int smallIcon = 2131034169;
        public static final int status_bar_latest_event_content = 2131034171;
        public static final int text = 2131034175;
        public static final int text2 = 2131034176;
        public static final int time = 2131034177;
        public static final int tip_icon = 2131034178;
        public static final int tip_layout = 2131034179;
        public static final int title = 2131034180;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131099648;
        public static final int status_bar_notification_info_maxnum = 2131099650;

        private integer() {
        }
    }

    public static final class layout {
        public static final int headsup_notification = 2131165185;
        public static final int notification = 2131165186;
        public static final int notification_action = 2131165187;
        public static final int notification_action_tombstone = 2131165188;
        public static final int notification_banner = 2131165189;
        public static final int notification_custom_fill_icon_new = 2131165190;
        public static final int notification_custom_fill_single_icon = 2131165191;
        public static final int notification_custom_video_new = 2131165192;
        public static final int notification_headsup = 2131165193;
        public static final int notification_media_action = 2131165194;
        public static final int notification_media_cancel_action = 2131165195;
        public static final int notification_mulit_line = 2131165196;
        public static final int notification_template_big_media = 2131165197;
        public static final int notification_template_big_media_custom = 2131165198;
        public static final int notification_template_big_media_narrow = 2131165199;
        public static final int notification_template_big_media_narrow_custom = 2131165200;
        public static final int notification_template_custom_big = 2131165201;
        public static final int notification_template_icon_group = 2131165202;
        public static final int notification_template_lines_media = 2131165203;
        public static final int notification_template_media = 2131165204;
        public static final int notification_template_media_custom = 2131165205;
        public static final int notification_template_part_chronometer = 2131165206;
        public static final int notification_template_part_time = 2131165207;
        public static final int notification_title_double_line = 2131165208;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131296256;
        public static final int null_string = 2131296267;
        public static final int quake_module_name = 2131296269;
        public static final int status_bar_notification_info_overflow = 2131296272;

        private string() {
        }
    }

    public static final class style {
        public static final int PushSdkNotificationButton = 2131361792;
        public static final int PushSdkNotificationLargeIcon = 2131361793;
        public static final int PushSdkNotificationText = 2131361794;
        public static final int PushSdkNotificationTitle = 2131361795;
        public static final int PushSdkNotificationTitleSmall = 2131361796;
        public static final int TextAppearance_Compat_Notification = 2131361797;
        public static final int TextAppearance_Compat_Notification_Info = 2131361798;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131361799;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131361800;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131361801;
        public static final int TextAppearance_Compat_Notification_Media = 2131361802;
        public static final int TextAppearance_Compat_Notification_Time = 2131361803;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131361804;
        public static final int TextAppearance_Compat_Notification_Title = 2131361805;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131361806;
        public static final int Widget_Compat_NotificationActionContainer = 2131361807;
        public static final int Widget_Compat_NotificationActionText = 2131361808;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, 2130771970, 2130771977, 2130771978, 2130771979, 2130771988};

        private styleable() {
        }
    }

    private R() {
    }
}
