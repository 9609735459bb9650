package info.obberex.earaids;

/** Resource identifiers. */
public final class R$drawable {
  /** resource class. */
  private R$drawable() {}

  /** id. */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230761;
  /** id. */
  public static final int abc_action_bar_item_background_material = 2131230762;
  /** id. */
  public static final int abc_btn_borderless_material = 2131230763;
  /** id. */
  public static final int abc_btn_check_material = 2131230764;
  /** id. */
  public static final int abc_btn_check_material_anim = 2131230765;
  /** id. */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230766;
  /** id. */
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230767;
  /** id. */
  public static final int abc_btn_colored_material = 2131230768;
  /** id. */
  public static final int abc_btn_default_mtrl_shape = 2131230769;
  /** id. */
  public static final int abc_btn_radio_material = 2131230770;
  /** id. */
  public static final int abc_btn_radio_material_anim = 2131230771;
  /** id. */
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230772;
  /** id. */
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230773;
  /** id. */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230774;
  /** id. */
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230775;
  /** id. */
  public static final int abc_cab_background_internal_bg = 2131230776;
  /** id. */
  public static final int abc_cab_background_top_material = 2131230777;
  /** id. */
  public static final int abc_cab_background_top_mtrl_alpha = 2131230778;
  /** id. */
  public static final int abc_control_background_material = 2131230779;
  /** id. */
  public static final int abc_dialog_material_background = 2131230780;
  /** id. */
  public static final int abc_edit_text_material = 2131230781;
  /** id. */
  public static final int abc_ic_ab_back_material = 2131230782;
  /** id. */
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230783;
  /** id. */
  public static final int abc_ic_clear_material = 2131230784;
  /** id. */
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230785;
  /** id. */
  public static final int abc_ic_go_search_api_material = 2131230786;
  /** id. */
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230787;
  /** id. */
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230788;
  /** id. */
  public static final int abc_ic_menu_overflow_material = 2131230789;
  /** id. */
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230790;
  /** id. */
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230791;
  /** id. */
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230792;
  /** id. */
  public static final int abc_ic_search_api_material = 2131230793;
  /** id. */
  public static final int abc_ic_voice_search_api_material = 2131230794;
  /** id. */
  public static final int abc_item_background_holo_dark = 2131230795;
  /** id. */
  public static final int abc_item_background_holo_light = 2131230796;
  /** id. */
  public static final int abc_list_divider_material = 2131230797;
  /** id. */
  public static final int abc_list_divider_mtrl_alpha = 2131230798;
  /** id. */
  public static final int abc_list_focused_holo = 2131230799;
  /** id. */
  public static final int abc_list_longpressed_holo = 2131230800;
  /** id. */
  public static final int abc_list_pressed_holo_dark = 2131230801;
  /** id. */
  public static final int abc_list_pressed_holo_light = 2131230802;
  /** id. */
  public static final int abc_list_selector_background_transition_holo_dark = 2131230803;
  /** id. */
  public static final int abc_list_selector_background_transition_holo_light = 2131230804;
  /** id. */
  public static final int abc_list_selector_disabled_holo_dark = 2131230805;
  /** id. */
  public static final int abc_list_selector_disabled_holo_light = 2131230806;
  /** id. */
  public static final int abc_list_selector_holo_dark = 2131230807;
  /** id. */
  public static final int abc_list_selector_holo_light = 2131230808;
  /** id. */
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230809;
  /** id. */
  public static final int abc_popup_background_mtrl_mult = 2131230810;
  /** id. */
  public static final int abc_ratingbar_indicator_material = 2131230811;
  /** id. */
  public static final int abc_ratingbar_material = 2131230812;
  /** id. */
  public static final int abc_ratingbar_small_material = 2131230813;
  /** id. */
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230814;
  /** id. */
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230815;
  /** id. */
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230816;
  /** id. */
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230817;
  /** id. */
  public static final int abc_scrubber_track_mtrl_alpha = 2131230818;
  /** id. */
  public static final int abc_seekbar_thumb_material = 2131230819;
  /** id. */
  public static final int abc_seekbar_tick_mark_material = 2131230820;
  /** id. */
  public static final int abc_seekbar_track_material = 2131230821;
  /** id. */
  public static final int abc_spinner_mtrl_am_alpha = 2131230822;
  /** id. */
  public static final int abc_spinner_textfield_background_material = 2131230823;
  /** id. */
  public static final int abc_star_black_48dp = 2131230824;
  /** id. */
  public static final int abc_star_half_black_48dp = 2131230825;
  /** id. */
  public static final int abc_switch_thumb_material = 2131230826;
  /** id. */
  public static final int abc_switch_track_mtrl_alpha = 2131230827;
  /** id. */
  public static final int abc_tab_indicator_material = 2131230828;
  /** id. */
  public static final int abc_tab_indicator_mtrl_alpha = 2131230829;
  /** id. */
  public static final int abc_text_cursor_material = 2131230830;
  /** id. */
  public static final int abc_text_select_handle_left_mtrl = 2131230831;
  /** id. */
  public static final int abc_text_select_handle_middle_mtrl = 2131230832;
  /** id. */
  public static final int abc_text_select_handle_right_mtrl = 2131230833;
  /** id. */
  public static final int abc_textfield_activated_mtrl_alpha = 2131230834;
  /** id. */
  public static final int abc_textfield_default_mtrl_alpha = 2131230835;
  /** id. */
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230836;
  /** id. */
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230837;
  /** id. */
  public static final int abc_textfield_search_material = 2131230838;
  /** id. */
  public static final int abc_vector_test = 2131230839;
  /** id. */
  public static final int about = 2131230840;
  /** id. */
  public static final int ad = 2131230841;
  /** id. */
  public static final int alarm = 2131230842;
  /** id. */
  public static final int alipayhw = 2131230843;
  /** id. */
  public static final int avd_hide_password = 2131230844;
  /** id. */
  public static final int avd_show_password = 2131230845;
  /** id. */
  public static final int bd_bg_app_icon = 2131230846;
  /** id. */
  public static final int bd_bg_black_round_rectangle = 2131230847;
  /** id. */
  public static final int bd_bg_blur_white = 2131230848;
  /** id. */
  public static final int bd_bg_hot_recommendation = 2131230849;
  /** id. */
  public static final int bd_bg_round_corner_blue = 2131230850;
  /** id. */
  public static final int bd_bg_square_round_corner_blue = 2131230851;
  /** id. */
  public static final int bd_ic_arrow_up = 2131230852;
  /** id. */
  public static final int bd_ic_black_arrow_left = 2131230853;
  /** id. */
  public static final int bd_ic_black_cross = 2131230854;
  /** id. */
  public static final int bd_ic_black_three_points = 2131230855;
  /** id. */
  public static final int bd_ic_blue_no_ad = 2131230856;
  /** id. */
  public static final int bd_ic_fallback = 2131230857;
  /** id. */
  public static final int bd_ic_fallback_gray = 2131230858;
  /** id. */
  public static final int bd_ic_gift_box = 2131230859;
  /** id. */
  public static final int bd_ic_gift_ribbon = 2131230860;
  /** id. */
  public static final int bd_ic_gold_star = 2131230861;
  /** id. */
  public static final int bd_ic_gray_ad = 2131230862;
  /** id. */
  public static final int bd_ic_gray_ad_logo = 2131230863;
  /** id. */
  public static final int bd_ic_gray_bqt_logo = 2131230864;
  /** id. */
  public static final int bd_ic_gray_complaints = 2131230865;
  /** id. */
  public static final int bd_ic_gray_cross = 2131230866;
  /** id. */
  public static final int bd_ic_gray_cross_black_round = 2131230867;
  /** id. */
  public static final int bd_ic_gray_cross_white_oval = 2131230868;
  /** id. */
  public static final int bd_ic_gray_left_quot = 2131230869;
  /** id. */
  public static final int bd_ic_gray_logo = 2131230870;
  /** id. */
  public static final int bd_ic_gray_low_quality = 2131230871;
  /** id. */
  public static final int bd_ic_gray_repeat = 2131230872;
  /** id. */
  public static final int bd_ic_gray_right_quot = 2131230873;
  /** id. */
  public static final int bd_ic_gray_star = 2131230874;
  /** id. */
  public static final int bd_ic_gray_unlike = 2131230875;
  /** id. */
  public static final int bd_ic_guide_circle = 2131230876;
  /** id. */
  public static final int bd_ic_guide_finger = 2131230877;
  /** id. */
  public static final int bd_ic_half_gold_star = 2131230878;
  /** id. */
  public static final int bd_ic_light_gray_cross = 2131230879;
  /** id. */
  public static final int bd_ic_orange_cross = 2131230880;
  /** id. */
  public static final int bd_ic_slide_arrow_duplicate = 2131230881;
  /** id. */
  public static final int bd_ic_slide_arrow_point = 2131230882;
  /** id. */
  public static final int bd_ic_stars = 2131230883;
  /** id. */
  public static final int bd_ic_twist_phone = 2131230884;
  /** id. */
  public static final int bd_ic_video_play = 2131230885;
  /** id. */
  public static final int bd_ic_white_ad_gray_bg = 2131230886;
  /** id. */
  public static final int bd_ic_white_ad_logo = 2131230887;
  /** id. */
  public static final int bd_ic_white_ad_logo_gray_bg = 2131230888;
  /** id. */
  public static final int bd_ic_white_answer_error = 2131230889;
  /** id. */
  public static final int bd_ic_white_answer_right = 2131230890;
  /** id. */
  public static final int bd_ic_white_apo = 2131230891;
  /** id. */
  public static final int bd_ic_white_arrow_left = 2131230892;
  /** id. */
  public static final int bd_ic_white_arrow_right = 2131230893;
  /** id. */
  public static final int bd_ic_white_bqt_gray_bg = 2131230894;
  /** id. */
  public static final int bd_ic_white_bqt_logo = 2131230895;
  /** id. */
  public static final int bd_ic_white_bqt_logo_gray_bg = 2131230896;
  /** id. */
  public static final int bd_ic_white_comments = 2131230897;
  /** id. */
  public static final int bd_ic_white_cross = 2131230898;
  /** id. */
  public static final int bd_ic_white_cross_circle_shadow = 2131230899;
  /** id. */
  public static final int bd_ic_white_cross_dark_round = 2131230900;
  /** id. */
  public static final int bd_ic_white_cross_in_circle = 2131230901;
  /** id. */
  public static final int bd_ic_white_dl = 2131230902;
  /** id. */
  public static final int bd_ic_white_finger_shadow = 2131230903;
  /** id. */
  public static final int bd_ic_white_fullscreen_shrink = 2131230904;
  /** id. */
  public static final int bd_ic_white_fullscreen_stretch = 2131230905;
  /** id. */
  public static final int bd_ic_white_link = 2131230906;
  /** id. */
  public static final int bd_ic_white_logo = 2131230907;
  /** id. */
  public static final int bd_ic_white_logo_gray_bg = 2131230908;
  /** id. */
  public static final int bd_ic_white_pause = 2131230909;
  /** id. */
  public static final int bd_ic_white_pause_gray_round = 2131230910;
  /** id. */
  public static final int bd_ic_white_play = 2131230911;
  /** id. */
  public static final int bd_ic_white_replay = 2131230912;
  /** id. */
  public static final int bd_ic_white_replay_gray_round = 2131230913;
  /** id. */
  public static final int bd_ic_white_shake_gesture = 2131230914;
  /** id. */
  public static final int bd_ic_white_speed075 = 2131230915;
  /** id. */
  public static final int bd_ic_white_speed100 = 2131230916;
  /** id. */
  public static final int bd_ic_white_speed125 = 2131230917;
  /** id. */
  public static final int bd_ic_white_speed150 = 2131230918;
  /** id. */
  public static final int bd_ic_white_speed175 = 2131230919;
  /** id. */
  public static final int bd_ic_white_speed200 = 2131230920;
  /** id. */
  public static final int bd_ic_white_three_points = 2131230921;
  /** id. */
  public static final int bd_ic_white_voice = 2131230922;
  /** id. */
  public static final int bd_ic_white_voice_mute = 2131230923;
  /** id. */
  public static final int bd_ic_yellow_dl_black_bg = 2131230924;
  /** id. */
  public static final int bd_ic_yellow_lp_black_bg = 2131230925;
  /** id. */
  public static final int bd_progress_bar_horizontal_blue = 2131230926;
  /** id. */
  public static final int bd_rsp_big_red_heart = 2131230927;
  /** id. */
  public static final int bd_rsp_small_red_heart = 2131230928;
  /** id. */
  public static final int books = 2131230929;
  /** id. */
  public static final int btn_checkbox_checked_mtrl = 2131230930;
  /** id. */
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230931;
  /** id. */
  public static final int btn_checkbox_unchecked_mtrl = 2131230932;
  /** id. */
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230933;
  /** id. */
  public static final int btn_radio_off_mtrl = 2131230934;
  /** id. */
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230935;
  /** id. */
  public static final int btn_radio_on_mtrl = 2131230936;
  /** id. */
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230937;
  /** id. */
  public static final int button_background_selector = 2131230938;
  /** id. */
  public static final int button_bg = 2131230939;
  /** id. */
  public static final int button_bg2 = 2131230940;
  /** id. */
  public static final int button_bg3 = 2131230941;
  /** id. */
  public static final int close = 2131230942;
  /** id. */
  public static final int common_border = 2131230943;
  /** id. */
  public static final int createwifimic = 2131230944;
  /** id. */
  public static final int cstmlst = 2131230945;
  /** id. */
  public static final int delay = 2131230946;
  /** id. */
  public static final int design_fab_background = 2131230947;
  /** id. */
  public static final int design_ic_visibility = 2131230948;
  /** id. */
  public static final int design_ic_visibility_off = 2131230949;
  /** id. */
  public static final int design_password_eye = 2131230950;
  /** id. */
  public static final int design_snackbar_background = 2131230951;
  /** id. */
  public static final int dialog = 2131230952;
  /** id. */
  public static final int dialog2 = 2131230953;
  /** id. */
  public static final int dialog3 = 2131230954;
  /** id. */
  public static final int direction = 2131230955;
  /** id. */
  public static final int disablemic = 2131230956;
  /** id. */
  public static final int doctor = 2131230957;
  /** id. */
  public static final int earth = 2131230958;
  /** id. */
  public static final int eq = 2131230959;
  /** id. */
  public static final int erming = 2131230960;
  /** id. */
  public static final int fontbig = 2131230961;
  /** id. */
  public static final int fontlittle = 2131230962;
  /** id. */
  public static final int fontsize = 2131230963;
  /** id. */
  public static final int futing = 2131230964;
  /** id. */
  public static final int fzd = 2131230965;
  /** id. */
  public static final int fzd2 = 2131230966;
  /** id. */
  public static final int gdt_ic_express_pause = 2131230967;
  /** id. */
  public static final int gdt_ic_express_play = 2131230968;
  /** id. */
  public static final int generic_confirmation = 2131230969;
  /** id. */
  public static final int generic_confirmation_animation = 2131230970;
  /** id. */
  public static final int headset = 2131230971;
  /** id. */
  public static final int help = 2131230972;
  /** id. */
  public static final int help2 = 2131230973;
  /** id. */
  public static final int hpass = 2131230974;
  /** id. */
  public static final int ic_arrow_back_black_24 = 2131230975;
  /** id. */
  public static final int ic_clear_black_24 = 2131230976;
  /** id. */
  public static final int ic_clock_black_24dp = 2131230977;
  /** id. */
  public static final int ic_dashboard_black_24dp = 2131230978;
  /** id. */
  public static final int ic_home_black_24dp = 2131230979;
  /** id. */
  public static final int ic_keyboard_black_24dp = 2131230980;
  /** id. */
  public static final int ic_launcher_background = 2131230981;
  /** id. */
  public static final int ic_launcher_foreground = 2131230982;
  /** id. */
  public static final int ic_m3_chip_check = 2131230983;
  /** id. */
  public static final int ic_m3_chip_checked_circle = 2131230984;
  /** id. */
  public static final int ic_m3_chip_close = 2131230985;
  /** id. */
  public static final int ic_mtrl_checked_circle = 2131230986;
  /** id. */
  public static final int ic_mtrl_chip_checked_black = 2131230987;
  /** id. */
  public static final int ic_mtrl_chip_checked_circle = 2131230988;
  /** id. */
  public static final int ic_mtrl_chip_close_circle = 2131230989;
  /** id. */
  public static final int ic_notifications_black_24dp = 2131230990;
  /** id. */
  public static final int ic_search_black_24 = 2131230991;
  /** id. */
  public static final int ic_stat_bd_notif_download = 2131230992;
  /** id. */
  public static final int itisme = 2131230993;
  /** id. */
  public static final int itismepop = 2131230994;
  /** id. */
  public static final int jian81 = 2131230995;
  /** id. */
  public static final int join = 2131230996;
  /** id. */
  public static final int joinwifimic = 2131230997;
  /** id. */
  public static final int keyboard = 2131230998;
  /** id. */
  public static final int keyboard1 = 2131230999;
  /** id. */
  public static final int keyboard2 = 2131231000;
  /** id. */
  public static final int laba = 2131231001;
  /** id. */
  public static final int laba2 = 2131231002;
  /** id. */
  public static final int laba3 = 2131231003;
  /** id. */
  public static final int light = 2131231004;
  /** id. */
  public static final int light2 = 2131231005;
  /** id. */
  public static final int light3 = 2131231006;
  /** id. */
  public static final int login_dialog_bg = 2131231007;
  /** id. */
  public static final int login_dialog_button_bgl = 2131231008;
  /** id. */
  public static final int login_dialog_button_bgr = 2131231009;
  /** id. */
  public static final int logo108 = 2131231010;
  /** id. */
  public static final int logo216 = 2131231011;
  /** id. */
  public static final int logo512 = 2131231012;
  /** id. */
  public static final int logo64 = 2131231013;
  /** id. */
  public static final int logo78 = 2131231014;
  /** id. */
  public static final int m3_appbar_background = 2131231015;
  /** id. */
  public static final int m3_avd_hide_password = 2131231016;
  /** id. */
  public static final int m3_avd_show_password = 2131231017;
  /** id. */
  public static final int m3_password_eye = 2131231018;
  /** id. */
  public static final int m3_popupmenu_background_overlay = 2131231019;
  /** id. */
  public static final int m3_radiobutton_ripple = 2131231020;
  /** id. */
  public static final int m3_selection_control_ripple = 2131231021;
  /** id. */
  public static final int m3_tabs_background = 2131231022;
  /** id. */
  public static final int m3_tabs_line_indicator = 2131231023;
  /** id. */
  public static final int m3_tabs_rounded_line_indicator = 2131231024;
  /** id. */
  public static final int m3_tabs_transparent_background = 2131231025;
  /** id. */
  public static final int material_cursor_drawable = 2131231026;
  /** id. */
  public static final int material_ic_calendar_black_24dp = 2131231027;
  /** id. */
  public static final int material_ic_clear_black_24dp = 2131231028;
  /** id. */
  public static final int material_ic_edit_black_24dp = 2131231029;
  /** id. */
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231030;
  /** id. */
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231031;
  /** id. */
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231032;
  /** id. */
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231033;
  /** id. */
  public static final int material_ic_menu_arrow_down_black_24dp = 2131231034;
  /** id. */
  public static final int material_ic_menu_arrow_up_black_24dp = 2131231035;
  /** id. */
  public static final int me = 2131231036;
  /** id. */
  public static final int model = 2131231037;
  /** id. */
  public static final int moneybag = 2131231038;
  /** id. */
  public static final int mtrl_bottomsheet_drag_handle = 2131231039;
  /** id. */
  public static final int mtrl_checkbox_button = 2131231040;
  /** id. */
  public static final int mtrl_checkbox_button_checked_unchecked = 2131231041;
  /** id. */
  public static final int mtrl_checkbox_button_icon = 2131231042;
  /** id. */
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231043;
  /** id. */
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231044;
  /** id. */
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231045;
  /** id. */
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231046;
  /** id. */
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231047;
  /** id. */
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231048;
  /** id. */
  public static final int mtrl_checkbox_button_unchecked_checked = 2131231049;
  /** id. */
  public static final int mtrl_dialog_background = 2131231050;
  /** id. */
  public static final int mtrl_dropdown_arrow = 2131231051;
  /** id. */
  public static final int mtrl_ic_arrow_drop_down = 2131231052;
  /** id. */
  public static final int mtrl_ic_arrow_drop_up = 2131231053;
  /** id. */
  public static final int mtrl_ic_cancel = 2131231054;
  /** id. */
  public static final int mtrl_ic_check_mark = 2131231055;
  /** id. */
  public static final int mtrl_ic_checkbox_checked = 2131231056;
  /** id. */
  public static final int mtrl_ic_checkbox_unchecked = 2131231057;
  /** id. */
  public static final int mtrl_ic_error = 2131231058;
  /** id. */
  public static final int mtrl_ic_indeterminate = 2131231059;
  /** id. */
  public static final int mtrl_navigation_bar_item_background = 2131231060;
  /** id. */
  public static final int mtrl_popupmenu_background = 2131231061;
  /** id. */
  public static final int mtrl_popupmenu_background_overlay = 2131231062;
  /** id. */
  public static final int mtrl_switch_thumb = 2131231063;
  /** id. */
  public static final int mtrl_switch_thumb_checked = 2131231064;
  /** id. */
  public static final int mtrl_switch_thumb_checked_pressed = 2131231065;
  /** id. */
  public static final int mtrl_switch_thumb_checked_unchecked = 2131231066;
  /** id. */
  public static final int mtrl_switch_thumb_pressed = 2131231067;
  /** id. */
  public static final int mtrl_switch_thumb_pressed_checked = 2131231068;
  /** id. */
  public static final int mtrl_switch_thumb_pressed_unchecked = 2131231069;
  /** id. */
  public static final int mtrl_switch_thumb_unchecked = 2131231070;
  /** id. */
  public static final int mtrl_switch_thumb_unchecked_checked = 2131231071;
  /** id. */
  public static final int mtrl_switch_thumb_unchecked_pressed = 2131231072;
  /** id. */
  public static final int mtrl_switch_track = 2131231073;
  /** id. */
  public static final int mtrl_switch_track_decoration = 2131231074;
  /** id. */
  public static final int mtrl_tabs_default_indicator = 2131231075;
  /** id. */
  public static final int navigation_empty_icon = 2131231076;
  /** id. */
  public static final int newmsga = 2131231077;
  /** id. */
  public static final int newmsgb = 2131231078;
  /** id. */
  public static final int normal_button_background = 2131231079;
  /** id. */
  public static final int notification_action_background = 2131231080;
  /** id. */
  public static final int notification_bg = 2131231081;
  /** id. */
  public static final int notification_bg_low = 2131231082;
  /** id. */
  public static final int notification_bg_low_normal = 2131231083;
  /** id. */
  public static final int notification_bg_low_pressed = 2131231084;
  /** id. */
  public static final int notification_bg_normal = 2131231085;
  /** id. */
  public static final int notification_bg_normal_pressed = 2131231086;
  /** id. */
  public static final int notification_icon_background = 2131231087;
  /** id. */
  public static final int notification_template_icon_bg = 2131231088;
  /** id. */
  public static final int notification_template_icon_low_bg = 2131231089;
  /** id. */
  public static final int notification_tile_bg = 2131231090;
  /** id. */
  public static final int notify_panel_notification_icon_bg = 2131231091;
  /** id. */
  public static final int ns = 2131231092;
  /** id. */
  public static final int open_on_phone = 2131231093;
  /** id. */
  public static final int pauseme = 2131231094;
  /** id. */
  public static final int pauseme_new = 2131231095;
  /** id. */
  public static final int playme = 2131231096;
  /** id. */
  public static final int playme_new = 2131231097;
  /** id. */
  public static final int plugin = 2131231098;
  /** id. */
  public static final int pluginwo = 2131231099;
  /** id. */
  public static final int plus = 2131231100;
  /** id. */
  public static final int pressed_button_background = 2131231101;
  /** id. */
  public static final int right = 2131231102;
  /** id. */
  public static final int secondhand = 2131231103;
  /** id. */
  public static final int sendvoice = 2131231104;
  /** id. */
  public static final int sendvoice2 = 2131231105;
  /** id. */
  public static final int shareico = 2131231106;
  /** id. */
  public static final int shareico2 = 2131231107;
  /** id. */
  public static final int shareico3 = 2131231108;
  /** id. */
  public static final int shop = 2131231109;
  /** id. */
  public static final int switchhome = 2131231110;
  /** id. */
  public static final int switchhome2 = 2131231111;
  /** id. */
  public static final int sxz3 = 2131231112;
  /** id. */
  public static final int syslog1 = 2131231113;
  /** id. */
  public static final int talk = 2131231114;
  /** id. */
  public static final int talks = 2131231115;
  /** id. */
  public static final int talkstudy = 2131231116;
  /** id. */
  public static final int teacher = 2131231117;
  /** id. */
  public static final int test = 2131231118;
  /** id. */
  public static final int test111 = 2131231119;
  /** id. */
  public static final int test2 = 2131231120;
  /** id. */
  public static final int test3 = 2131231121;
  /** id. */
  public static final int test_level_drawable = 2131231122;
  /** id. */
  public static final int testl = 2131231123;
  /** id. */
  public static final int testm = 2131231124;
  /** id. */
  public static final int testr = 2131231125;
  /** id. */
  public static final int textview_bg = 2131231126;
  /** id. */
  public static final int that = 2131231127;
  /** id. */
  public static final int thatpop = 2131231128;
  /** id. */
  public static final int tooltip_frame_dark = 2131231129;
  /** id. */
  public static final int tooltip_frame_light = 2131231130;
  /** id. */
  public static final int translate_view_bg = 2131231131;
  /** id. */
  public static final int tts = 2131231132;
  /** id. */
  public static final int tts_edittext_background = 2131231133;
  /** id. */
  public static final int tts_input_voice_background = 2131231134;
  /** id. */
  public static final int tts_progressbar_bg = 2131231135;
  /** id. */
  public static final int v2ttxt = 2131231136;
  /** id. */
  public static final int viewminimize = 2131231137;
  /** id. */
  public static final int voiceinput = 2131231138;
  /** id. */
  public static final int vrecord = 2131231139;
  /** id. */
  public static final int welcomeback = 2131231140;
  /** id. */
  public static final int welcometop = 2131231141;
  /** id. */
  public static final int wifimic = 2131231142;
  /** id. */
  public static final int ws_action_item_background = 2131231143;
  /** id. */
  public static final int ws_action_item_icon_background = 2131231144;
  /** id. */
  public static final int ws_full_sad = 2131231145;
  /** id. */
  public static final int ws_ic_expand_less_white_22 = 2131231146;
  /** id. */
  public static final int ws_ic_expand_more_white_22 = 2131231147;
  /** id. */
  public static final int ws_ic_more_horiz_24dp_wht = 2131231148;
  /** id. */
  public static final int ws_ic_more_vert_24dp_wht = 2131231149;
  /** id. */
  public static final int ws_open_on_phone_animation = 2131231150;
  /** id. */
  public static final int ws_switch_thumb_material_anim = 2131231151;
  /** id. */
  public static final int ws_switch_thumb_mtrl_14w = 2131231152;
  /** id. */
  public static final int ws_switch_thumb_mtrl_15w = 2131231153;
  /** id. */
  public static final int ws_switch_thumb_mtrl_16w = 2131231154;
  /** id. */
  public static final int ws_switch_thumb_mtrl_17w = 2131231155;
  /** id. */
  public static final int ws_switch_thumb_mtrl_18w = 2131231156;
  /** id. */
  public static final int ws_switch_track_mtrl = 2131231157;
  /** id. */
  public static final int wxpayhw = 2131231158;
  /** id. */
  public static final int xun = 2131231159;
  /** id. */
  public static final int zeng81 = 2131231160;
  /** id. */
  public static final int zhiting = 2131231161;
  /** id. */
  public static final int zhitingold = 2131231162;
}
