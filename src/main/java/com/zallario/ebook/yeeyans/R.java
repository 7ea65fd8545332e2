package com.zallario.ebook.yeeyans;

public final class R {

    public static final class anim {
        public static final int push_up_in = 2130968576;
    }

    public static final class array {
        public static final int api_types = 2131165184;
        public static final int country_codes = 2131165186;
        public static final int examples = 2131165185;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int black = 2131230722;
        public static final int brightBlue = 2131230727;
        public static final int brightGreen = 2131230726;
        public static final int brightRed = 2131230725;
        public static final int contents_text = 2131230736;
        public static final int darkBlue = 2131230728;
        public static final int darkGray = 2131230723;
        public static final int encode_view = 2131230737;
        public static final int lightGray = 2131230724;
        public static final int lightgrey = 2131230730;
        public static final int navpage = 2131230735;
        public static final int offWhite = 2131230721;
        public static final int possible_result_points = 2131230738;
        public static final int result_minor_text = 2131230739;
        public static final int result_points = 2131230740;
        public static final int result_text = 2131230741;
        public static final int result_view = 2131230742;
        public static final int semitransparent = 2131230734;
        public static final int status_text = 2131230743;
        public static final int transparent = 2131230729;
        public static final int viewfinder_laser = 2131230744;
        public static final int viewfinder_mask = 2131230745;
        public static final int weibosdk_dialog_title_blue = 2131230733;
        public static final int weibosdk_text_num_gray = 2131230732;
        public static final int weibosdk_transparent = 2131230731;
        public static final int white = 2131230720;
    }

    public static final class drawable {
        public static final int bg_btn = 2130837504;
        public static final int bg_delwords = 2130837505;
        public static final int bg_delwords_nor = 2130837506;
        public static final int bg_delwords_sel = 2130837507;
        public static final int bg_title = 2130837508;
        public static final int border = 2130837509;
        public static final int btn_back_normal = 2130837510;
        public static final int btn_back_press = 2130837511;
        public static final int close_normal = 2130837512;
        public static final int close_press = 2130837513;
        public static final int close_selector = 2130837514;
        public static final int del_pic = 2130837515;
        public static final int dialog_bg = 2130837516;
        public static final int ic_action_search = 2130837517;
        public static final int ic_dialog_alert = 2130837518;
        public static final int ic_launcher = 2130837519;
        public static final int icon = 2130837520;
        public static final int icon_delwords = 2130837521;
        public static final int image_background = 2130837522;
        public static final int nodeclose = 2130837523;
        public static final int s = 2130837524;
        public static final int scan_light = 2130837525;
        public static final int scrollbar_thumb = 2130837526;
        public static final int seekbar_back = 2130837527;
        public static final int seekbar_thumb = 2130837528;
        public static final int shopper_icon = 2130837529;
        public static final int splash = 2130837530;
        public static final int splash1 = 2130837531;
        public static final int vp_pause_shadow = 2130837532;
        public static final int vp_play_shadow = 2130837533;
        public static final int xxt_1 = 2130837534;
        public static final int xxt_2 = 2130837535;
        public static final int xxt_3 = 2130837536;
    }

    public static final class dimen {
        public static final int BasicTextSize = 2131296257;
        public static final int ChattingContentMinHeight = 2131296263;
        public static final int ChattingTextSize = 2131296262;
        public static final int ConversationItemHeight = 2131296265;
        public static final int LargeAvatarSize = 2131296266;
        public static final int LargestTextSize = 2131296261;
        public static final int LargeTextSize = 2131296256;
        public static final int PreferenceItemHeight = 2131296264;
        public static final int SmallTextSize = 2131296259;
        public static final int SmallerTextSize = 2131296260;
        public static final int TitleTextSize = 2131296258;
        public static final int checkmark_area = 2131296269;
        public static final int half_padding = 2131296268;
        public static final int standard_padding = 2131296267;
    }

    public static final class id {
        public static final int apiBtn = 2131492875;
        public static final int apiCancel = 2131492876;
        public static final int appicon = 2131492897;
        public static final int auth = 2131492871;
        public static final int barcode_image_view = 2131492883;
        public static final int bookicon = 2131492900;
        public static final int btn_testHandler = 2131492894;
        public static final int btn_testPay = 2131492901;
        public static final int button_function = 2131492881;
        public static final int capture_imageview_back = 2131492879;
        public static final int contents_supplement_text_view = 2131492890;
        public static final int contents_text_view = 2131492889;
        public static final int controlPanel = 2131492907;
        public static final int decode = 2131492864;
        public static final int decode_failed = 2131492865;
        public static final int decode_succeeded = 2131492866;
        public static final int down_tv = 2131492895;
        public static final int format_text_view = 2131492884;
        public static final int launch_product_query = 2131492867;
        public static final int mediaControllerLayout = 2131492906;
        public static final int meta_text_view = 2131492888;
        public static final int meta_text_view_label = 2131492887;
        public static final int pb = 2131492896;
        public static final int playButton = 2131492908;
        public static final int preview_view = 2131492877;
        public static final int progress = 2131492904;
        public static final int quit = 2131492868;
        public static final int restart_preview = 2131492869;
        public static final int result_button_view = 2131492891;
        public static final int result_view = 2131492882;
        public static final int return_scan_result = 2131492870;
        public static final int sendBtn = 2131492874;
        public static final int shopper_button = 2131492892;
        public static final int show = 2131492873;
        public static final int sso = 2131492872;
        public static final int status_view = 2131492893;
        public static final int textNo = 2131492899;
        public static final int textview_title = 2131492880;
        public static final int time_text_view = 2131492886;
        public static final int title = 2131492905;
        public static final int titleNo = 2131492898;
        public static final int totaltime = 2131492910;
        public static final int type_text_view = 2131492885;
        public static final int vLayout = 2131492902;
        public static final int videoSeekBar = 2131492909;
        public static final int videoView = 2131492903;
        public static final int viewfinder_view = 2131492878;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int activity_typelist = 2130903041;
        public static final int activity_typelist_item = 2130903042;
        public static final int bg_delwords = 2130903043;
        public static final int capture = 2130903044;
        public static final int close_selector = 2130903045;
        public static final int handler_queue1 = 2130903046;
        public static final int notification = 2130903047;
        public static final int plugin_service_notification = 2130903048;
        public static final int seekbar_style = 2130903049;
        public static final int styles = 2130903050;
        public static final int thumb = 2130903051;
        public static final int union_pay = 2130903052;
        public static final int video = 2130903053;
    }

    public static final class raw {
        public static final int beep = 2131099648;
    }

    public static final class string {
        public static final int app_name = 2131361847;
        public static final int bookmark_picker_name = 2131361861;
        public static final int button_add_calendar = 2131361862;
        public static final int button_add_contact = 2131361863;
        public static final int button_back = 2131361864;
        public static final int button_book_search = 2131361865;
        public static final int button_cancel = 2131361866;
        public static final int button_cancel_download = 2131361813;
        public static final int button_custom_product_search = 2131361867;
        public static final int button_dial = 2131361868;
        public static final int button_done = 2131361869;
        public static final int button_email = 2131361870;
        public static final int button_get_directions = 2131361871;
        public static final int button_google_shopper = 2131361872;
        public static final int button_mms = 2131361873;
        public static final int button_ok = 2131361874;
        public static final int button_open_browser = 2131361875;
        public static final int button_product_search = 2131361876;
        public static final int button_queue_for_wifi = 2131361812;
        public static final int button_search_book_contents = 2131361877;
        public static final int button_share_app = 2131361878;
        public static final int button_share_bookmark = 2131361879;
        public static final int button_share_by_email = 2131361880;
        public static final int button_share_by_sms = 2131361881;
        public static final int button_share_clipboard = 2131361882;
        public static final int button_share_contact = 2131361883;
        public static final int button_show_map = 2131361884;
        public static final int button_sms = 2131361885;
        public static final int button_start_now = 2131361814;
        public static final int button_web_search = 2131361886;
        public static final int button_wifi = 2131361887;
        public static final int cancel_running_download = 2131361843;
        public static final int check_pay = 2131361983;
        public static final int contents_contact = 2131361888;
        public static final int contents_email = 2131361889;
        public static final int contents_location = 2131361890;
        public static final int contents_phone = 2131361891;
        public static final int contents_sms = 2131361892;
        public static final int contents_text = 2131361893;
        public static final int delete_download = 2131361839;
        public static final int deselect_all = 2131361845;
        public static final int dialog_cannot_resume = 2131361834;
        public static final int dialog_failed_body = 2131361826;
        public static final int dialog_file_already_exists = 2131361835;
        public static final int dialog_file_missing_body = 2131361831;
        public static final int dialog_insufficient_space_on_cache = 2131361833;
        public static final int dialog_insufficient_space_on_external = 2131361832;
        public static final int dialog_media_not_found = 2131361836;
        public static final int dialog_paused_body = 2131361828;
        public static final int dialog_queued_body = 2131361830;
        public static final int dialog_running_body = 2131361827;
        public static final int dialog_title_not_available = 2131361825;
        public static final int dialog_title_queued_body = 2131361829;
        public static final int download_error = 2131361824;
        public static final int download_menu_sort_by_date = 2131361819;
        public static final int download_menu_sort_by_size = 2131361818;
        public static final int download_no_application_title = 2131361837;
        public static final int download_paused = 2131361822;
        public static final int download_queued = 2131361820;
        public static final int download_running = 2131361821;
        public static final int download_success = 2131361823;
        public static final int download_title = 2131361815;
        public static final int download_unknown_title = 2131361802;
        public static final int get_access_token_fail = 2131361989;
        public static final int get_access_token_succ = 2131361988;
        public static final int get_prepayid_fail = 2131361993;
        public static final int get_prepayid_succ = 2131361992;
        public static final int getting_access_token = 2131361987;
        public static final int getting_prepayid = 2131361990;
        public static final int hello = 2131361846;
        public static final int history_clear_one_history_text = 2131361895;
        public static final int history_clear_text = 2131361894;
        public static final int history_email_title = 2131361896;
        public static final int history_empty = 2131361897;
        public static final int history_empty_detail = 2131361898;
        public static final int history_send = 2131361899;
        public static final int history_title = 2131361900;
        public static final int input_package_value = 2131361985;
        public static final int input_reqkey = 2131361984;
        public static final int input_sign = 2131361986;
        public static final int keep_queued_download = 2131361842;
        public static final int menu_encode_mecard = 2131361901;
        public static final int menu_encode_vcard = 2131361902;
        public static final int menu_help = 2131361903;
        public static final int menu_history = 2131361904;
        public static final int menu_share = 2131361905;
        public static final int missing_title = 2131361817;
        public static final int msg_bulk_mode_scanned = 2131361906;
        public static final int msg_camera_framework_bug = 2131361907;
        public static final int msg_default_format = 2131361908;
        public static final int msg_default_meta = 2131361909;
        public static final int msg_default_mms_subject = 2131361910;
        public static final int msg_default_status = 2131361911;
        public static final int msg_default_time = 2131361912;
        public static final int msg_default_type = 2131361913;
        public static final int msg_encode_contents_failed = 2131361914;
        public static final int msg_google_books = 2131361915;
        public static final int msg_google_product = 2131361916;
        public static final int msg_google_shopper_missing = 2131361917;
        public static final int msg_install_google_shopper = 2131361918;
        public static final int msg_intent_failed = 2131361919;
        public static final int msg_redirect = 2131361920;
        public static final int msg_sbc_book_not_searchable = 2131361921;
        public static final int msg_sbc_failed = 2131361922;
        public static final int msg_sbc_no_page_returned = 2131361923;
        public static final int msg_sbc_page = 2131361924;
        public static final int msg_sbc_results = 2131361925;
        public static final int msg_sbc_searching_book = 2131361926;
        public static final int msg_sbc_snippet_unavailable = 2131361927;
        public static final int msg_sbc_unknown_page = 2131361928;
        public static final int msg_share_explanation = 2131361929;
        public static final int msg_share_subject_line = 2131361930;
        public static final int msg_share_text = 2131361931;
        public static final int msg_sure = 2131361932;
        public static final int msg_unmount_usb = 2131361933;
        public static final int no_downloads = 2131361816;
        public static final int notification_download_complete = 2131361805;
        public static final int notification_download_failed = 2131361806;
        public static final int notification_filename_extras = 2131361804;
        public static final int notification_filename_separator = 2131361803;
        public static final int notification_need_wifi_for_size = 2131361807;
        public static final int orderinfo_merchant_amt = 2131361850;
        public static final int orderinfo_order_freight = 2131361852;
        public static final int orderinfo_order_id = 2131361849;
        public static final int orderinfo_order_information = 2131361854;
        public static final int orderinfo_order_status = 2131361851;
        public static final int orderinfo_pay_now = 2131361855;
        public static final int orderinfo_text = 2131361848;
        public static final int orderinfo_waiting_pay = 2131361853;
        public static final int orderpay_confirm = 2131361859;
        public static final int orderpay_result_fail = 2131361858;
        public static final int orderpay_result_succeed = 2131361857;
        public static final int orderpay_text = 2131361856;
        public static final int pause_download = 2131361840;
        public static final int pay__pre_by_wxap = 2131361981;
        public static final int pay_by_wxap = 2131361982;
        public static final int pay_result_callback_msg = 2131361995;
        public static final int pay_result_tip = 2131361994;
        public static final int paying = 2131361991;
        public static final int permdesc_accessAllDownloads = 2131361801;
        public static final int permdesc_downloadCacheNonPurgeable = 2131361799;
        public static final int permdesc_downloadCompletedIntent = 2131361797;
        public static final int permdesc_downloadManager = 2131361793;
        public static final int permdesc_downloadManagerAdvanced = 2131361795;
        public static final int permlab_accessAllDownloads = 2131361800;
        public static final int permlab_downloadCacheNonPurgeable = 2131361798;
        public static final int permlab_downloadCompletedIntent = 2131361796;
        public static final int permlab_downloadManager = 2131361792;
        public static final int permlab_downloadManagerAdvanced = 2131361794;
        public static final int preferences_actions_title = 2131361934;
        public static final int preferences_auto_focus_title = 2131361935;
        public static final int preferences_bulk_mode_summary = 2131361936;
        public static final int preferences_bulk_mode_title = 2131361937;
        public static final int preferences_copy_to_clipboard_title = 2131361938;
        public static final int preferences_custom_product_search_summary = 2131361939;
        public static final int preferences_custom_product_search_title = 2131361940;
        public static final int preferences_decode_1D_title = 2131361941;
        public static final int preferences_decode_Data_Matrix_title = 2131361942;
        public static final int preferences_decode_QR_title = 2131361943;
        public static final int preferences_device_bug_workarounds_title = 2131361944;
        public static final int preferences_disable_continuous_focus_summary = 2131361945;
        public static final int preferences_disable_continuous_focus_title = 2131361946;
        public static final int preferences_disable_exposure_title = 2131361947;
        public static final int preferences_front_light_summary = 2131361948;
        public static final int preferences_front_light_title = 2131361949;
        public static final int preferences_general_title = 2131361950;
        public static final int preferences_name = 2131361951;
        public static final int preferences_play_beep_title = 2131361952;
        public static final int preferences_remember_duplicates_summary = 2131361953;
        public static final int preferences_remember_duplicates_title = 2131361954;
        public static final int preferences_result_title = 2131361955;
        public static final int preferences_scanning_title = 2131361956;
        public static final int preferences_search_country = 2131361957;
        public static final int preferences_supplemental_summary = 2131361960;
        public static final int preferences_supplemental_title = 2131361961;
        public static final int preferences_try_bsplus = 2131361958;
        public static final int preferences_try_bsplus_summary = 2131361959;
        public static final int preferences_vibrate_title = 2131361962;
        public static final int remove_download = 2131361838;
        public static final int result_address_book = 2131361963;
        public static final int result_calendar = 2131361964;
        public static final int result_email_address = 2131361965;
        public static final int result_geo = 2131361966;
        public static final int result_isbn = 2131361967;
        public static final int result_product = 2131361968;
        public static final int result_sms = 2131361969;
        public static final int result_tel = 2131361970;
        public static final int result_text = 2131361971;
        public static final int result_uri = 2131361972;
        public static final int result_wifi = 2131361973;
        public static final int resume_download = 2131361841;
        public static final int retry_download = 2131361844;
        public static final int sbc_name = 2131361974;
        public static final int share_name = 2131361975;
        public static final int unifiedorder_v3_wx = 2131361980;
        public static final int viewfinderview_status_text1 = 2131361979;
        public static final int warn_plase_wait = 2131361860;
        public static final int wifi_changing_network = 2131361976;
        public static final int wifi_recommended_body = 2131361811;
        public static final int wifi_recommended_title = 2131361810;
        public static final int wifi_required_body = 2131361809;
        public static final int wifi_required_title = 2131361808;
        public static final int wifi_ssid_label = 2131361977;
        public static final int wifi_type_label = 2131361978;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427329;
        public static final int AppTheme = 2131427330;
        public static final int DataSheetAnimation = 2131427332;
        public static final int NavPage = 2131427331;
        public static final int Theme_Translucent = 2131427328;
        public static final int noBgFullScreen = 2131427333;
    }

    public static final class xml {
        public static final int config = 2131034112;
        public static final int dimens = 2131034113;
        public static final int preferences = 2131034114;
    }
}
