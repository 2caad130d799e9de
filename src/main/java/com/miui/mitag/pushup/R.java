package com.miui.mitag.pushup;

public final class R {

    public static final class anim {
        public static final int v5_dialog_enter = 2130968576;
        public static final int v5_dialog_exit = 2130968577;
    }

    public static final class attr {
        public static final int src = 2130771968;
    }

    public static final class color {
        public static final int black_20 = 2131099652;
        public static final int black_30 = 2131099651;
        public static final int black_50 = 2131099650;
        public static final int black_70 = 2131099649;
        public static final int black_80 = 2131099648;
        public static final int button_text_color = 2131099659;
        public static final int cayan = 2131099655;
        public static final int dialog_bg = 2131099658;
        public static final int gray = 2131099654;
        public static final int pink = 2131099656;
        public static final int title_text_color = 2131099657;
        public static final int white_100 = 2131099653;
    }

    public static final class dimen {
        public static final int action_bar_height = 2131165186;
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
        public static final int demo_no_text = 2131165205;
        public static final int demo_phone_margin_top = 2131165201;
        public static final int demo_pushup_margin_top = 2131165199;
        public static final int demo_tip1_margin_top = 2131165200;
        public static final int demo_tip2_margin_top = 2131165202;
        public static final int demo_tip_text = 2131165204;
        public static final int demo_title_margin_top = 2131165198;
        public static final int demo_title_text = 2131165203;
        public static final int done_challenge_margin_top = 2131165221;
        public static final int done_challenge_text = 2131165226;
        public static final int done_count_minute_margin_top = 2131165225;
        public static final int done_count_minute_text = 2131165230;
        public static final int done_count_text = 2131165228;
        public static final int done_count_unit_margin_top = 2131165224;
        public static final int done_count_unit_text = 2131165229;
        public static final int done_duration_icon_margin_right = 2131165223;
        public static final int done_duration_margin_top = 2131165222;
        public static final int done_duration_text = 2131165227;
        public static final int item_margin_lr = 2131165244;
        public static final int item_margin_tb = 2131165245;
        public static final int item_padding_lr = 2131165246;
        public static final int item_padding_tb = 2131165247;
        public static final int list_padding_lr = 2131165187;
        public static final int main_first_item_margin_top = 2131165193;
        public static final int main_icon_margin_right = 2131165195;
        public static final int main_item_margin_top = 2131165194;
        public static final int main_pushup_margin_bottom = 2131165196;
        public static final int main_text = 2131165197;
        public static final int page_padding_lr = 2131165191;
        public static final int page_padding_tb = 2131165192;
        public static final int pushup_count_margin_top = 2131165213;
        public static final int pushup_count_text = 2131165217;
        public static final int pushup_count_unit_margin_top = 2131165214;
        public static final int pushup_count_unit_text = 2131165218;
        public static final int pushup_dialog_title_margin_bottom = 2131165220;
        public static final int pushup_dialog_title_margin_top = 2131165219;
        public static final int pushup_icon_margin_top = 2131165215;
        public static final int pushup_timer_margin_top = 2131165212;
        public static final int pushup_timer_text = 2131165216;
        public static final int ready_info_margin_top = 2131165209;
        public static final int ready_info_text = 2131165208;
        public static final int ready_margin_top = 2131165211;
        public static final int ready_text = 2131165210;
        public static final int ready_tip_margin_top = 2131165206;
        public static final int ready_tip_text = 2131165207;
        public static final int records_date_margin_left = 2131165238;
        public static final int records_date_margin_right = 2131165239;
        public static final int records_digit_margin_top = 2131165233;
        public static final int records_digit_text = 2131165235;
        public static final int records_divider_margin_bottom = 2131165243;
        public static final int records_header_image_height = 2131165231;
        public static final int records_icon_margin_left = 2131165240;
        public static final int records_item_left_text = 2131165241;
        public static final int records_item_right_text = 2131165242;
        public static final int records_text = 2131165234;
        public static final int records_text_margin_top = 2131165232;
        public static final int records_unit_text = 2131165236;
        public static final int records_unit_text_margin_bottom = 2131165237;
        public static final int text_font_size_primary = 2131165189;
        public static final int text_font_size_title = 2131165188;
        public static final int wide_button_text = 2131165190;
    }

    public static final class drawable {
        public static final int action_hist_n = 2130837504;
        public static final int action_hist_p = 2130837505;
        public static final int action_info_n = 2130837506;
        public static final int action_info_p = 2130837507;
        public static final int banner_main_bg = 2130837508;
        public static final int banner_record_bg = 2130837509;
        public static final int button_bg = 2130837510;
        public static final int button_bg_d = 2130837511;
        public static final int button_bg_n = 2130837512;
        public static final int button_bg_p = 2130837513;
        public static final int button_left_bg = 2130837514;
        public static final int button_left_bg_n = 2130837515;
        public static final int button_left_bg_p = 2130837516;
        public static final int button_right_bg = 2130837517;
        public static final int button_right_bg_n = 2130837518;
        public static final int button_right_bg_p = 2130837519;
        public static final int button_timer_bg = 2130837520;
        public static final int count_1 = 2130837521;
        public static final int count_2 = 2130837522;
        public static final int count_3 = 2130837523;
        public static final int divider = 2130837524;
        public static final int icon_app = 2130837525;
        public static final int icon_back = 2130837526;
        public static final int icon_back_n = 2130837527;
        public static final int icon_back_p = 2130837528;
        public static final int icon_count_per_day = 2130837529;
        public static final int icon_count_today = 2130837530;
        public static final int icon_count_total = 2130837531;
        public static final int icon_duration_total = 2130837532;
        public static final int icon_hist = 2130837533;
        public static final int icon_info = 2130837534;
        public static final int icon_record_empty = 2130837535;
        public static final int icon_silent = 2130837536;
        public static final int icon_silent_n = 2130837537;
        public static final int icon_silent_p = 2130837538;
        public static final int icon_sound = 2130837539;
        public static final int icon_sound_n = 2130837540;
        public static final int icon_sound_p = 2130837541;
        public static final int icon_timer = 2130837542;
        public static final int phone = 2130837543;
        public static final int pushup = 2130837544;
        public static final int pushup_anim = 2130837545;
        public static final int pushup_down = 2130837546;
        public static final int pushup_head = 2130837547;
        public static final int pushup_ready = 2130837548;
        public static final int record_bubble = 2130837549;
        public static final int record_divider = 2130837550;
        public static final int record_line = 2130837551;
        public static final int titlebar_bg = 2130837552;
        public static final int v5_dialog_bg_light = 2130837553;
        public static final int window_bg = 2130837554;
    }

    public static final class id {
        public static final int action_back = 2131427328;
        public static final int action_hist = 2131427331;
        public static final int action_info = 2131427330;
        public static final int action_sound = 2131427332;
        public static final int cancel = 2131427335;
        public static final int challenge = 2131427340;
        public static final int count = 2131427342;
        public static final int count_down = 2131427361;
        public static final int count_per_day = 2131427352;
        public static final int count_per_day_icon = 2131427351;
        public static final int count_per_day_text = 2131427363;
        public static final int count_per_minute = 2131427343;
        public static final int count_today = 2131427346;
        public static final int count_today_icon = 2131427345;
        public static final int count_total = 2131427348;
        public static final int count_total_icon = 2131427347;
        public static final int count_total_text = 2131427364;
        public static final int count_unit = 2131427356;
        public static final int date = 2131427373;
        public static final int day_span = 2131427366;
        public static final int day_span_text = 2131427365;
        public static final int divider = 2131427372;
        public static final int duration = 2131427341;
        public static final int duration_total = 2131427350;
        public static final int duration_total_icon = 2131427349;
        public static final int empty_image = 2131427368;
        public static final int fragment_container = 2131427333;
        public static final int header_image = 2131427371;
        public static final int holder_image = 2131427370;
        public static final int intro_tip1 = 2131427337;
        public static final int intro_tip2 = 2131427338;
        public static final int list_frame = 2131427367;
        public static final int list_view = 2131427369;
        public static final int message = 2131427334;
        public static final int ok = 2131427336;
        public static final int pushup_icon = 2131427359;
        public static final int pushup_man = 2131427353;
        public static final int pushup_now = 2131427354;
        public static final int pushup_tip = 2131427358;
        public static final int ready = 2131427362;
        public static final int ready_info = 2131427360;
        public static final int share = 2131427344;
        public static final int start = 2131427339;
        public static final int stop = 2131427357;
        public static final int timer = 2131427355;
        public static final int title = 2131427329;
    }

    public static final class integer {
        public static final int records_row_count_inside_screen = 2131230720;
    }

    public static final class layout {
        public static final int action_bar_back = 2130903040;
        public static final int action_bar_info = 2130903041;
        public static final int action_bar_silent = 2130903042;
        public static final int action_bar_sound = 2130903043;
        public static final int activity_push_up = 2130903044;
        public static final int dialog_custom = 2130903045;
        public static final int fragment_demo = 2130903046;
        public static final int fragment_done = 2130903047;
        public static final int fragment_main = 2130903048;
        public static final int fragment_pushup = 2130903049;
        public static final int fragment_ready = 2130903050;
        public static final int fragment_records = 2130903051;
        public static final int record_holder = 2130903052;
        public static final int record_item = 2130903053;
    }

    public static final class raw {
        public static final int come_on = 2131034112;
        public static final int eight = 2131034113;
        public static final int eighteen = 2131034114;
        public static final int eighty = 2131034115;
        public static final int eleven = 2131034116;
        public static final int fifteen = 2131034117;
        public static final int fifty = 2131034118;
        public static final int fight = 2131034119;
        public static final int five = 2131034120;
        public static final int focus = 2131034121;
        public static final int four = 2131034122;
        public static final int fourteen = 2131034123;
        public static final int fourty = 2131034124;
        public static final int go = 2131034125;
        public static final int greate = 2131034126;
        public static final int hey = 2131034127;
        public static final int nice = 2131034128;
        public static final int nine = 2131034129;
        public static final int nineteen = 2131034130;
        public static final int one = 2131034131;
        public static final int one_hundred = 2131034132;
        public static final int powerful = 2131034133;
        public static final int seven = 2131034134;
        public static final int seventeen = 2131034135;
        public static final int six = 2131034136;
        public static final int sixteen = 2131034137;
        public static final int start = 2131034138;
        public static final int ten = 2131034139;
        public static final int thirteen = 2131034140;
        public static final int three = 2131034141;
        public static final int twelve = 2131034142;
        public static final int twenty = 2131034143;
        public static final int two = 2131034144;
        public static final int wow = 2131034145;
    }

    public static final class string {
        public static final int app_name = 2131296256;
        public static final int cancel = 2131296267;
        public static final int count_per_day = 2131296277;
        public static final int count_per_minute_with_unit = 2131296291;
        public static final int count_start = 2131296270;
        public static final int count_today = 2131296274;
        public static final int count_total = 2131296275;
        public static final int count_unit = 2131296292;
        public static final int count_with_unit = 2131296289;
        public static final int day_unit = 2131296293;
        public static final int duration_total = 2131296276;
        public static final int err_nfc_off = 2131296258;
        public static final int err_no_nfc = 2131296257;
        public static final int hour_with_unit = 2131296290;
        public static final int intro_tip1 = 2131296261;
        public static final int intro_tip2 = 2131296262;
        public static final int intro_title = 2131296260;
        public static final int pushup_challenge = 2131296272;
        public static final int pushup_now = 2131296279;
        public static final int pushup_tip = 2131296264;
        public static final int pushup_unit = 2131296271;
        public static final int ready = 2131296266;
        public static final int ready_info = 2131296265;
        public static final int records_count = 2131296284;
        public static final int records_count_per_day = 2131296281;
        public static final int records_count_per_minute = 2131296286;
        public static final int records_count_total = 2131296282;
        public static final int records_day_span = 2131296283;
        public static final int records_duration = 2131296285;
        public static final int records_title = 2131296280;
        public static final int share = 2131296273;
        public static final int share_msg_challenge = 2131296287;
        public static final int share_msg_records = 2131296288;
        public static final int start = 2131296263;
        public static final int stop = 2131296268;
        public static final int stop_confirm = 2131296269;
        public static final int toast_weibo_unavailable = 2131296259;
        public static final int view_records = 2131296278;
        public static final int xiaomi_bytes_unit = 2131296298;
        public static final int xiaomi_external_storage_unavailable = 2131296297;
        public static final int xiaomi_kilobytes_unit = 2131296299;
        public static final int xiaomi_megabytes_unit = 2131296300;
        public static final int xiaomi_update_dialog_message = 2131296295;
        public static final int xiaomi_update_dialog_message_diff = 2131296296;
        public static final int xiaomi_update_dialog_title = 2131296294;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int DialogCustomAnimation = 2131361830;
        public static final int Miui_Theme_Light = 2131361834;
        public static final int Miui_Theme_Light_Custom = 2131361835;
        public static final int TextAppearance = 2131361794;
        public static final int TextAppearance_Button = 2131361795;
        public static final int TextAppearance_TextView = 2131361796;
        public static final int TextAppearance_Title = 2131361797;
        public static final int Theme_Light = 2131361831;
        public static final int Theme_Light_Custom = 2131361832;
        public static final int Theme_Light_Dialog = 2131361833;
        public static final int Widget = 2131361798;
        public static final int Widget_ActionBar = 2131361799;
        public static final int Widget_ActionBar_Custom = 2131361800;
        public static final int Widget_Button = 2131361801;
        public static final int Widget_Button_Wide = 2131361802;
        public static final int Widget_Button_Wide_Left = 2131361803;
        public static final int Widget_Button_Wide_Right = 2131361804;
        public static final int Widget_ImageView = 2131361829;
        public static final int Widget_TextView = 2131361805;
        public static final int Widget_TextView_Cayan = 2131361807;
        public static final int Widget_TextView_DemoTip = 2131361810;
        public static final int Widget_TextView_DemoTitle = 2131361809;
        public static final int Widget_TextView_DoneChallenge = 2131361817;
        public static final int Widget_TextView_DoneCount = 2131361819;
        public static final int Widget_TextView_DoneCountMinute = 2131361821;
        public static final int Widget_TextView_DoneCountUnit = 2131361820;
        public static final int Widget_TextView_DoneDuration = 2131361818;
        public static final int Widget_TextView_Gray = 2131361806;
        public static final int Widget_TextView_MainRecord = 2131361823;
        public static final int Widget_TextView_MainText = 2131361822;
        public static final int Widget_TextView_Pink = 2131361808;
        public static final int Widget_TextView_PushUpCount = 2131361815;
        public static final int Widget_TextView_PushUpCountUnit = 2131361816;
        public static final int Widget_TextView_PushUpTimer = 2131361814;
        public static final int Widget_TextView_ReadyInfo = 2131361812;
        public static final int Widget_TextView_ReadyText = 2131361813;
        public static final int Widget_TextView_ReadyTip = 2131361811;
        public static final int Widget_TextView_RecordDigit = 2131361825;
        public static final int Widget_TextView_RecordItemLeft = 2131361827;
        public static final int Widget_TextView_RecordItemRight = 2131361828;
        public static final int Widget_TextView_RecordText = 2131361824;
        public static final int Widget_TextView_RecordUnit = 2131361826;
    }

    public static final class styleable {
        public static final int GifView_src = 0;
        public static final int[] GifView = {2130771968};
    }
}
