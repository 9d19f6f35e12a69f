package com.limelight;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int boxart_fadein = 2130771968;

    public static int boxart_fadeout = 2130771969;
  }

  public static final class array {
    private array() {}

    public static int analog_scrolling_names = 2130837504;

    public static int analog_scrolling_values = 2130837505;

    public static int audio_config_names = 2130837506;

    public static int audio_config_values = 2130837507;

    public static int fps_names = 2130837508;

    public static int fps_values = 2130837509;

    public static int language_names = 2130837510;

    public static int language_values = 2130837511;

    public static int resolution_names = 2130837512;

    public static int resolution_values = 2130837513;

    public static int video_format_names = 2130837514;

    public static int video_format_values = 2130837515;

    public static int video_frame_pacing_names = 2130837516;

    public static int video_frame_pacing_values = 2130837517;
  }

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 2130903040;

    public static int ic_pc_scut_background = 2130903041;
  }

  public static final class dimen {
    private dimen() {}

    public static int activity_horizontal_margin = 2130968576;

    public static int activity_vertical_margin = 2130968577;

    public static int tv_channel_logo_height = 2130968578;

    public static int tv_channel_logo_width = 2130968579;
  }

  public static final class drawable {
    private drawable() {}

    public static int app_icon = 2131034112;

    public static int atv_banner = 2131034113;

    public static int ic_add = 2131034114;

    public static int ic_channel = 2131034115;

    public static int ic_computer = 2131034116;

    public static int ic_help = 2131034117;

    public static int ic_lime_layer = 2131034118;

    public static int ic_lock = 2131034119;

    public static int ic_pc_offline = 2131034120;

    public static int ic_play = 2131034121;

    public static int ic_settings = 2131034122;

    public static int list_view_unselected = 2131034123;

    public static int no_app_image = 2131034124;

    public static int ouya_icon = 2131034125;

    public static int reon_logo = 2131034126;

    public static int reon_machine = 2131034127;

    public static int reon_preference_card = 2131034128;

    public static int reon_wallpaper = 2131034129;
  }

  public static final class id {
    private id() {}

    public static int addPcButton = 2131099648;

    public static int appFragmentContainer = 2131099649;

    public static int appListText = 2131099650;

    public static int backgroundTouchView = 2131099651;

    public static int configure_virtual_controller_frameLayout = 2131099652;

    public static int fragmentView = 2131099653;

    public static int grid_image = 2131099654;

    public static int grid_image_layout = 2131099655;

    public static int grid_overlay = 2131099656;

    public static int grid_spinner = 2131099657;

    public static int grid_text = 2131099658;

    public static int helpButton = 2131099659;

    public static int hostTextView = 2131099660;

    public static int manuallyAddPc = 2131099661;

    public static int manuallyAddPcText = 2131099662;

    public static int no_pc_found_layout = 2131099663;

    public static int notificationOverlay = 2131099664;

    public static int pcFragmentContainer = 2131099665;

    public static int pcs_loading = 2131099666;

    public static int performanceOverlay = 2131099667;

    public static int reon_settings_back = 2131099668;

    public static int settingsButton = 2131099669;

    public static int stream_settings = 2131099670;

    public static int surfaceView = 2131099671;
  }

  public static final class layout {
    private layout() {}

    public static int activity_add_computer_manually = 2131165184;

    public static int activity_app_view = 2131165185;

    public static int activity_configure_virtual_controller = 2131165186;

    public static int activity_game = 2131165187;

    public static int activity_pc_view = 2131165188;

    public static int activity_stream_settings = 2131165189;

    public static int app_grid_item = 2131165190;

    public static int app_grid_item_small = 2131165191;

    public static int app_grid_view = 2131165192;

    public static int app_grid_view_small = 2131165193;

    public static int pc_grid_item = 2131165194;

    public static int pc_grid_view = 2131165195;

    public static int reon_preference = 2131165196;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131230720;

    public static int ic_launcher_foreground = 2131230721;

    public static int ic_pc_scut = 2131230722;

    public static int ic_pc_scut_foreground = 2131230723;
  }

  public static final class string {
    private string() {}

    public static int addpc_enter_ip = 2131296256;

    public static int addpc_fail = 2131296257;

    public static int addpc_success = 2131296258;

    public static int addpc_unknown_host = 2131296259;

    public static int addpc_wrong_sitelocal = 2131296260;

    public static int analogscroll_left = 2131296261;

    public static int analogscroll_none = 2131296262;

    public static int analogscroll_right = 2131296263;

    public static int app_label = 2131296265;

    public static int app_label_root = 2131296266;

    public static int applist_connect_msg = 2131296267;

    public static int applist_details_id = 2131296268;

    public static int applist_menu_cancel = 2131296269;

    public static int applist_menu_details = 2131296270;

    public static int applist_menu_hide_app = 2131296271;

    public static int applist_menu_quit = 2131296272;

    public static int applist_menu_quit_and_start = 2131296273;

    public static int applist_menu_resume = 2131296274;

    public static int applist_menu_scut = 2131296275;

    public static int applist_menu_tv_channel = 2131296276;

    public static int applist_quit_app = 2131296277;

    public static int applist_quit_confirmation = 2131296278;

    public static int applist_quit_fail = 2131296279;

    public static int applist_quit_success = 2131296280;

    public static int applist_refresh_error_msg = 2131296281;

    public static int applist_refresh_error_title = 2131296282;

    public static int applist_refresh_msg = 2131296283;

    public static int applist_refresh_title = 2131296284;

    public static int audioconf_51surround = 2131296285;

    public static int audioconf_71surround = 2131296286;

    public static int audioconf_stereo = 2131296287;

    public static int category_advanced_settings = 2131296288;

    public static int category_audio_settings = 2131296289;

    public static int category_basic_settings = 2131296290;

    public static int category_gamepad_settings = 2131296291;

    public static int category_help = 2131296292;

    public static int category_host_settings = 2131296293;

    public static int category_input_settings = 2131296294;

    public static int category_on_screen_controls_settings = 2131296295;

    public static int category_ui_settings = 2131296296;

    public static int check_ports_msg = 2131296297;

    public static int conn_client_latency = 2131296298;

    public static int conn_client_latency_hw = 2131296299;

    public static int conn_error_msg = 2131296300;

    public static int conn_error_title = 2131296301;

    public static int conn_establishing_msg = 2131296302;

    public static int conn_establishing_title = 2131296303;

    public static int conn_hardware_latency = 2131296304;

    public static int conn_metered = 2131296305;

    public static int conn_starting = 2131296306;

    public static int conn_terminated_msg = 2131296307;

    public static int conn_terminated_title = 2131296308;

    public static int delete_pc_msg = 2131296309;

    public static int dialog_text_reset_osc = 2131296310;

    public static int dialog_title_osc_opacity = 2131296311;

    public static int dialog_title_reset_osc = 2131296312;

    public static int early_termination_error = 2131296313;

    public static int error_404 = 2131296314;

    public static int error_code_prefix = 2131296315;

    public static int error_manager_not_running = 2131296316;

    public static int error_pc_offline = 2131296317;

    public static int error_unknown_host = 2131296318;

    public static int error_usb_prohibited = 2131296319;

    public static int fps_120 = 2131296320;

    public static int fps_30 = 2131296321;

    public static int fps_60 = 2131296322;

    public static int fps_90 = 2131296323;

    public static int fps_suffix_fps = 2131296324;

    public static int frame_conversion_error = 2131296325;

    public static int help = 2131296326;

    public static int help_loading_msg = 2131296327;

    public static int help_loading_title = 2131296328;

    public static int ip_hint = 2131296329;

    public static int local_network_rationale = 2131296330;

    public static int lost_connection = 2131296331;

    public static int message_decoding_error = 2131296332;

    public static int message_decoding_reset = 2131296333;

    public static int msg_add_pc = 2131296334;

    public static int nettest_text_blocked = 2131296335;

    public static int nettest_text_failure = 2131296336;

    public static int nettest_text_inconclusive = 2131296337;

    public static int nettest_text_success = 2131296338;

    public static int nettest_text_waiting = 2131296339;

    public static int nettest_title_done = 2131296340;

    public static int nettest_title_waiting = 2131296341;

    public static int no = 2131296342;

    public static int no_frame_received_error = 2131296343;

    public static int no_video_received_error = 2131296344;

    public static int pacing_balanced = 2131296345;

    public static int pacing_balanced_alt = 2131296346;

    public static int pacing_latency = 2131296347;

    public static int pacing_smoothness = 2131296348;

    public static int pair_already_in_progress = 2131296349;

    public static int pair_fail = 2131296350;

    public static int pair_incorrect_pin = 2131296351;

    public static int pair_pairing_help = 2131296352;

    public static int pair_pairing_msg = 2131296353;

    public static int pair_pairing_title = 2131296354;

    public static int pair_pc_ingame = 2131296355;

    public static int pair_pc_offline = 2131296356;

    public static int pairing = 2131296357;

    public static int pcview_menu_app_list = 2131296358;

    public static int pcview_menu_delete_pc = 2131296359;

    public static int pcview_menu_details = 2131296360;

    public static int pcview_menu_eol = 2131296361;

    public static int pcview_menu_header_offline = 2131296362;

    public static int pcview_menu_header_online = 2131296363;

    public static int pcview_menu_header_unknown = 2131296364;

    public static int pcview_menu_pair_pc = 2131296365;

    public static int pcview_menu_send_wol = 2131296366;

    public static int pcview_menu_test_network = 2131296367;

    public static int pcview_menu_unpair_pc = 2131296368;

    public static int perf_overlay_decoder = 2131296369;

    public static int perf_overlay_dectime = 2131296370;

    public static int perf_overlay_hostprocessinglatency = 2131296371;

    public static int perf_overlay_incomingfps = 2131296372;

    public static int perf_overlay_netdrops = 2131296373;

    public static int perf_overlay_netlatency = 2131296374;

    public static int perf_overlay_renderingfps = 2131296375;

    public static int perf_overlay_streamdetails = 2131296376;

    public static int poor_connection_msg = 2131296377;

    public static int resolution_1080p = 2131296378;

    public static int resolution_1440p = 2131296379;

    public static int resolution_360p = 2131296380;

    public static int resolution_480p = 2131296381;

    public static int resolution_4k = 2131296382;

    public static int resolution_720p = 2131296383;

    public static int resolution_prefix_native = 2131296384;

    public static int resolution_prefix_native_fullscreen = 2131296385;

    public static int resolution_prefix_native_landscape = 2131296386;

    public static int resolution_prefix_native_portrait = 2131296387;

    public static int scut_deleted_pc = 2131296388;

    public static int scut_invalid_app_id = 2131296389;

    public static int scut_invalid_uuid = 2131296390;

    public static int scut_not_paired = 2131296391;

    public static int scut_pc_not_found = 2131296392;

    public static int searching_pc = 2131296393;

    public static int slow_connection_msg = 2131296394;

    public static int suffix_osc_opacity = 2131296395;

    public static int suffix_seekbar_bitrate_mbps = 2131296396;

    public static int suffix_seekbar_deadzone = 2131296397;

    public static int suffix_seekbar_vibrate_fallback_strength = 2131296398;

    public static int summary_analog_scrolling = 2131296399;

    public static int summary_audio_config_list = 2131296400;

    public static int summary_checkbox_absolute_mouse_mode = 2131296401;

    public static int summary_checkbox_disable_warnings = 2131296402;

    public static int summary_checkbox_enable_audiofx = 2131296403;

    public static int summary_checkbox_enable_pip = 2131296404;

    public static int summary_checkbox_enable_sops = 2131296405;

    public static int summary_checkbox_flip_face_buttons = 2131296406;

    public static int summary_checkbox_gamepad_motion_fallback = 2131296407;

    public static int summary_checkbox_gamepad_motion_sensors = 2131296408;

    public static int summary_checkbox_gamepad_touchpad_as_mouse = 2131296409;

    public static int summary_checkbox_host_audio = 2131296410;

    public static int summary_checkbox_mouse_emulation = 2131296411;

    public static int summary_checkbox_mouse_nav_buttons = 2131296412;

    public static int summary_checkbox_multi_controller = 2131296413;

    public static int summary_checkbox_reduce_refresh_rate = 2131296414;

    public static int summary_checkbox_show_onscreen_controls = 2131296415;

    public static int summary_checkbox_small_icon_mode = 2131296416;

    public static int summary_checkbox_touchscreen_trackpad = 2131296417;

    public static int summary_checkbox_usb_bind_all = 2131296418;

    public static int summary_checkbox_vibrate_fallback = 2131296419;

    public static int summary_checkbox_vibrate_osc = 2131296420;

    public static int summary_checkbox_xb1_driver = 2131296421;

    public static int summary_disable_frame_drop = 2131296422;

    public static int summary_enable_hdr = 2131296423;

    public static int summary_enable_perf_overlay = 2131296424;

    public static int summary_enable_post_stream_toast = 2131296425;

    public static int summary_fps_list = 2131296426;

    public static int summary_frame_pacing = 2131296427;

    public static int summary_full_range = 2131296428;

    public static int summary_language_list = 2131296429;

    public static int summary_only_l3r3 = 2131296430;

    public static int summary_osc_opacity = 2131296431;

    public static int summary_privacy_policy = 2131296432;

    public static int summary_reset_osc = 2131296433;

    public static int summary_resolution_list = 2131296434;

    public static int summary_seekbar_bitrate = 2131296435;

    public static int summary_seekbar_deadzone = 2131296436;

    public static int summary_seekbar_vibrate_fallback_strength = 2131296437;

    public static int summary_setup_guide = 2131296438;

    public static int summary_show_guide_button = 2131296439;

    public static int summary_troubleshooting = 2131296440;

    public static int summary_unlock_fps = 2131296441;

    public static int summary_video_format = 2131296442;

    public static int text_native_res_dialog = 2131296443;

    public static int title_add_pc = 2131296444;

    public static int title_analog_scrolling = 2131296445;

    public static int title_audio_config_list = 2131296446;

    public static int title_checkbox_absolute_mouse_mode = 2131296447;

    public static int title_checkbox_disable_warnings = 2131296448;

    public static int title_checkbox_enable_audiofx = 2131296449;

    public static int title_checkbox_enable_pip = 2131296450;

    public static int title_checkbox_enable_sops = 2131296451;

    public static int title_checkbox_flip_face_buttons = 2131296452;

    public static int title_checkbox_gamepad_motion_fallback = 2131296453;

    public static int title_checkbox_gamepad_motion_sensors = 2131296454;

    public static int title_checkbox_gamepad_touchpad_as_mouse = 2131296455;

    public static int title_checkbox_host_audio = 2131296456;

    public static int title_checkbox_mouse_emulation = 2131296457;

    public static int title_checkbox_mouse_nav_buttons = 2131296458;

    public static int title_checkbox_multi_controller = 2131296459;

    public static int title_checkbox_reduce_refresh_rate = 2131296460;

    public static int title_checkbox_show_onscreen_controls = 2131296461;

    public static int title_checkbox_small_icon_mode = 2131296462;

    public static int title_checkbox_stretch_video = 2131296463;

    public static int title_checkbox_touchscreen_trackpad = 2131296464;

    public static int title_checkbox_usb_bind_all = 2131296465;

    public static int title_checkbox_vibrate_fallback = 2131296466;

    public static int title_checkbox_vibrate_osc = 2131296467;

    public static int title_checkbox_xb1_driver = 2131296468;

    public static int title_decoding_error = 2131296469;

    public static int title_decoding_reset = 2131296470;

    public static int title_details = 2131296471;

    public static int title_disable_frame_drop = 2131296472;

    public static int title_enable_hdr = 2131296473;

    public static int title_enable_perf_overlay = 2131296474;

    public static int title_enable_post_stream_toast = 2131296475;

    public static int title_fps_list = 2131296476;

    public static int title_frame_pacing = 2131296477;

    public static int title_full_range = 2131296478;

    public static int title_language_list = 2131296479;

    public static int title_native_fps_dialog = 2131296480;

    public static int title_native_res_dialog = 2131296481;

    public static int title_only_l3r3 = 2131296482;

    public static int title_osc_opacity = 2131296483;

    public static int title_privacy_policy = 2131296484;

    public static int title_reset_osc = 2131296485;

    public static int title_resolution_list = 2131296486;

    public static int title_seekbar_bitrate = 2131296487;

    public static int title_seekbar_deadzone = 2131296488;

    public static int title_seekbar_vibrate_fallback_strength = 2131296489;

    public static int title_setup_guide = 2131296490;

    public static int title_show_guide_button = 2131296491;

    public static int title_troubleshooting = 2131296492;

    public static int title_unlock_fps = 2131296493;

    public static int title_video_format = 2131296494;

    public static int toast_controller_type_changed = 2131296495;

    public static int toast_reset_osc_success = 2131296496;

    public static int unable_to_pin_shortcut = 2131296497;

    public static int unpair_error = 2131296498;

    public static int unpair_fail = 2131296499;

    public static int unpair_success = 2131296500;

    public static int unpairing = 2131296501;

    public static int video_decoder_init_failed = 2131296502;

    public static int videoformat_auto = 2131296503;

    public static int videoformat_av1always = 2131296504;

    public static int videoformat_h264always = 2131296505;

    public static int videoformat_hevcalways = 2131296506;

    public static int wol_fail = 2131296507;

    public static int wol_no_mac = 2131296508;

    public static int wol_pc_online = 2131296509;

    public static int wol_waking_msg = 2131296510;

    public static int wol_waking_pc = 2131296511;

    public static int yes = 2131296512;
  }

  public static final class style {
    private style() {}

    public static int AppBaseTheme = 2131361792;

    public static int AppTheme = 2131361793;

    public static int ReonTheme = 2131361794;

    public static int StreamBaseTheme = 2131361795;

    public static int StreamTheme = 2131361796;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131427328;

    public static int backup_rules_s = 2131427329;

    public static int game_mode_config = 2131427330;

    public static int locales_config = 2131427331;

    public static int network_security_config = 2131427332;

    public static int preferences = 2131427333;
  }
}
