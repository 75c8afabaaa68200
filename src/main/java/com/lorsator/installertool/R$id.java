/*
 * Declares a flat table of named integer identifiers, all held as public static final int fields
 * of one final class that cannot be instantiated from outside. The values share the high part
 * 0x7f0a and rise by one from each declaration to the next, starting at 0x7f0a0000. The names are
 * laid out in character-code order, so uppercase names come before lowercase ones and digits
 * inside names sort as text rather than as numbers. There are no methods and no mutable state, so
 * callers only read fields, and the fields can be read in any order.
 */
package com.lorsator.installertool;

/**
 * Being final with only a private constructor, the class serves purely as a namespace reached as
 * R$id.name and cannot be subclassed. Each field has a literal initializer, which makes it a
 * compile-time constant expression. That means it can appear in switch case labels and annotation
 * values. It also means compiled callers hold a copy of the number rather than a link to the
 * field, so changing a value here only takes effect in a caller once that caller is recompiled.
 */
public final class R$id {
  /**
   * AAChartView (0x7f0a0000) and aaChartView (0x7f0a0014) are two distinct fields because Java
   * names are case-sensitive. They hold different numbers, so typing the wrong case compiles
   * cleanly but yields a different identifier.
   */
  public static final int AAChartView = 0x7f0a0000;

  /**
   * The fields from here through Translate all start with an uppercase letter and come first
   * because 'A'–'Z' (0x41–0x5A) sort below 'a'–'z' (0x61–0x7A). That uppercase block takes
   * 0x7f0a0000 through 0x7f0a0013.
   */
  public static final int ALT = 0x7f0a0001;

  public static final int BOTTOM_END = 0x7f0a0002;

  public static final int BOTTOM_START = 0x7f0a0003;

  public static final int CTRL = 0x7f0a0004;

  public static final int FUNCTION = 0x7f0a0005;

  /**
   * FixedBehind follows FUNCTION because the comparison is by character code at the second letter:
   * 'U' (0x55) is lower than 'i' (0x69).
   */
  public static final int FixedBehind = 0x7f0a0006;

  public static final int FixedFront = 0x7f0a0007;

  public static final int META = 0x7f0a0008;

  /**
   * MatchLayout follows META for the same reason: 'E' (0x45) sorts below 'a' (0x61) at the second
   * character.
   */
  public static final int MatchLayout = 0x7f0a0009;

  public static final int NO_DEBUG = 0x7f0a000a;

  public static final int SHIFT = 0x7f0a000b;

  public static final int SHOW_ALL = 0x7f0a000c;

  public static final int SHOW_PATH = 0x7f0a000d;

  public static final int SHOW_PROGRESS = 0x7f0a000e;

  public static final int SYM = 0x7f0a000f;

  /**
   * Scale here (0x7f0a0010) and scale further down (0x7f0a035e) are separate fields with unrelated
   * values. The case of the first letter alone places them more than 800 entries apart.
   */
  public static final int Scale = 0x7f0a0010;

  public static final int TOP_END = 0x7f0a0011;

  public static final int TOP_START = 0x7f0a0012;

  /**
   * Translate has no lowercase counterpart, unlike Scale/scale and AAChartView/aaChartView. A
   * lowercase reference to it would therefore fail to compile rather than silently resolve to
   * another value.
   */
  public static final int Translate = 0x7f0a0013;

  /**
   * This is the first lowercase name, and it gets 0x7f0a0014, which is 20 past the base. Twenty
   * uppercase names precede it, holding offsets 0x00 through 0x13.
   */
  public static final int aaChartView = 0x7f0a0014;

  public static final int about_web = 0x7f0a0015;

  public static final int accelerate = 0x7f0a0016;

  public static final int accessibility_action_clickable_span = 0x7f0a0017;

  /**
   * The numbered series from here runs _0, _1, _10 … _19, _2, _20 … _29, _3, _30, _31, _4 … _9,
   * because the suffixes are ordered as text. The value therefore cannot be computed from the
   * suffix. For example, _0 is 0x7f0a0018 and _2 is 0x7f0a0024, not 0x7f0a001a; 0x7f0a001a belongs
   * to _10.
   */
  public static final int accessibility_custom_action_0 = 0x7f0a0018;

  public static final int accessibility_custom_action_1 = 0x7f0a0019;

  public static final int accessibility_custom_action_10 = 0x7f0a001a;

  public static final int accessibility_custom_action_11 = 0x7f0a001b;

  public static final int accessibility_custom_action_12 = 0x7f0a001c;

  public static final int accessibility_custom_action_13 = 0x7f0a001d;

  public static final int accessibility_custom_action_14 = 0x7f0a001e;

  public static final int accessibility_custom_action_15 = 0x7f0a001f;

  public static final int accessibility_custom_action_16 = 0x7f0a0020;

  public static final int accessibility_custom_action_17 = 0x7f0a0021;

  public static final int accessibility_custom_action_18 = 0x7f0a0022;

  public static final int accessibility_custom_action_19 = 0x7f0a0023;

  /**
   * _2 lands twelve slots after _0 (0x18 to 0x24). The ten entries _10 through _19, plus _1
   * itself, sort between them.
   */
  public static final int accessibility_custom_action_2 = 0x7f0a0024;

  public static final int accessibility_custom_action_20 = 0x7f0a0025;

  public static final int accessibility_custom_action_21 = 0x7f0a0026;

  public static final int accessibility_custom_action_22 = 0x7f0a0027;

  public static final int accessibility_custom_action_23 = 0x7f0a0028;

  public static final int accessibility_custom_action_24 = 0x7f0a0029;

  public static final int accessibility_custom_action_25 = 0x7f0a002a;

  public static final int accessibility_custom_action_26 = 0x7f0a002b;

  public static final int accessibility_custom_action_27 = 0x7f0a002c;

  public static final int accessibility_custom_action_28 = 0x7f0a002d;

  public static final int accessibility_custom_action_29 = 0x7f0a002e;

  /**
   * _3 sits at 0x7f0a002f, between _29 and _30. With _31 at 0x7f0a0031, the single-digit suffixes
   * _4 through _9 continue at 0x7f0a0032 up to 0x7f0a0037.
   */
  public static final int accessibility_custom_action_3 = 0x7f0a002f;

  public static final int accessibility_custom_action_30 = 0x7f0a0030;

  public static final int accessibility_custom_action_31 = 0x7f0a0031;

  public static final int accessibility_custom_action_4 = 0x7f0a0032;

  public static final int accessibility_custom_action_5 = 0x7f0a0033;

  public static final int accessibility_custom_action_6 = 0x7f0a0034;

  public static final int accessibility_custom_action_7 = 0x7f0a0035;

  public static final int accessibility_custom_action_8 = 0x7f0a0036;

  public static final int accessibility_custom_action_9 = 0x7f0a0037;

  /**
   * After the numbered series ends at 0x7f0a0037, the account_ names continue directly at
   * 0x7f0a0038. No value is skipped between groups of related names.
   */
  public static final int account_email = 0x7f0a0038;

  public static final int account_phone = 0x7f0a0039;

  public static final int account_username = 0x7f0a003a;

  public static final int action0 = 0x7f0a003b;

  /**
   * The action_bar names run as a prefix family: action_bar itself comes first, then its longer
   * variants in text order. action_bar_activity_content and the other _a… names sort before
   * action_bar_back (_b…), which sorts before action_bar_close (_c…).
   */
  public static final int action_bar = 0x7f0a003c;

  public static final int action_bar_activity_content = 0x7f0a003d;

  public static final int action_bar_back = 0x7f0a003e;

  public static final int action_bar_close = 0x7f0a003f;

  public static final int action_bar_container = 0x7f0a0040;

  public static final int action_bar_root = 0x7f0a0041;

  public static final int action_bar_save = 0x7f0a0042;

  public static final int action_bar_save_info = 0x7f0a0043;

  public static final int action_bar_spinner = 0x7f0a0044;

  public static final int action_bar_subtitle = 0x7f0a0045;

  public static final int action_bar_title = 0x7f0a0046;

  public static final int action_container = 0x7f0a0047;

  public static final int action_context_bar = 0x7f0a0048;

  public static final int action_divider = 0x7f0a0049;

  public static final int action_image = 0x7f0a004a;

  public static final int action_menu_divider = 0x7f0a004b;

  public static final int action_menu_presenter = 0x7f0a004c;

  public static final int action_mode_bar = 0x7f0a004d;

  public static final int action_mode_bar_stub = 0x7f0a004e;

  public static final int action_mode_close_button = 0x7f0a004f;

  public static final int action_text = 0x7f0a0050;

  public static final int actions = 0x7f0a0051;

  public static final int activity_chooser_view_content = 0x7f0a0052;

  public static final int activity_main_toolbar = 0x7f0a0053;

  public static final int activity_welcome_image = 0x7f0a0054;

  public static final int add = 0x7f0a0055;

  public static final int add_imageView = 0x7f0a0056;

  public static final int add_logo_div = 0x7f0a0057;

  public static final int add_textView = 0x7f0a0058;

  public static final int addr_item = 0x7f0a0059;

  public static final int addr_uid = 0x7f0a005a;

  public static final int address = 0x7f0a005b;

  public static final int alertTitle = 0x7f0a005c;

  public static final int aligned = 0x7f0a005d;

  public static final int all = 0x7f0a005e;

  public static final int always = 0x7f0a005f;

  public static final int animateToEnd = 0x7f0a0060;

  public static final int animateToStart = 0x7f0a0061;

  public static final int asConfigured = 0x7f0a0062;

  public static final int async = 0x7f0a0063;

  public static final int auto = 0x7f0a0064;

  public static final int autoComplete = 0x7f0a0065;

  public static final int autoCompleteToEnd = 0x7f0a0066;

  public static final int autoCompleteToStart = 0x7f0a0067;

  public static final int back = 0x7f0a0068;

  public static final int background = 0x7f0a0069;

  public static final int barrier = 0x7f0a006a;

  public static final int baseline = 0x7f0a006b;

  public static final int beginOnFirstDraw = 0x7f0a006c;

  public static final int beginning = 0x7f0a006d;

  public static final int blocking = 0x7f0a006e;

  public static final int bottom = 0x7f0a006f;

  public static final int bottom_negative = 0x7f0a0070;

  public static final int bottom_negative_content = 0x7f0a0071;

  public static final int bottom_title = 0x7f0a0072;

  public static final int bottom_title_content = 0x7f0a0073;

  public static final int bounce = 0x7f0a0074;

  public static final int bt_submit = 0x7f0a0075;

  public static final int btnCancel = 0x7f0a0076;

  public static final int btnSubmit = 0x7f0a0077;

  public static final int btn_add = 0x7f0a0078;

  public static final int btn_addok = 0x7f0a0079;

  public static final int btn_check = 0x7f0a007a;

  public static final int btn_connected = 0x7f0a007b;

  public static final int btn_copy = 0x7f0a007c;

  public static final int btn_data_list = 0x7f0a007d;

  public static final int btn_default = 0x7f0a007e;

  public static final int btn_delete = 0x7f0a007f;

  public static final int btn_grid_profile = 0x7f0a0080;

  public static final int btn_help = 0x7f0a0081;

  public static final int btn_history = 0x7f0a0082;

  public static final int btn_lan = 0x7f0a0083;

  public static final int btn_login = 0x7f0a0084;

  public static final int btn_ok = 0x7f0a0085;

  public static final int btn_parameter = 0x7f0a0086;

  public static final int btn_privacy_policy = 0x7f0a0087;

  public static final int btn_save = 0x7f0a0088;

  public static final int btn_service_agreement = 0x7f0a0089;

  public static final int btn_set_date = 0x7f0a008a;

  public static final int btn_set_time = 0x7f0a008b;

  public static final int btn_skip_login = 0x7f0a008c;

  /**
   * btn_sync, btn_sync_time and btn_sync_timezone take three consecutive values (0x8d, 0x8e,
   * 0x8f). Each name is a prefix of the next, and a shorter prefix always sorts first.
   */
  public static final int btn_sync = 0x7f0a008d;

  public static final int btn_sync_time = 0x7f0a008e;

  public static final int btn_sync_timezone = 0x7f0a008f;

  public static final int btn_update = 0x7f0a0090;

  public static final int btn_wlan = 0x7f0a0091;

  public static final int business_license = 0x7f0a0092;

  public static final int button = 0x7f0a0093;

  public static final int buttonPanel = 0x7f0a0094;

  public static final int cache_measures = 0x7f0a0095;

  public static final int cancel = 0x7f0a0096;

  public static final int cancel_action = 0x7f0a0097;

  public static final int cancel_button = 0x7f0a0098;

  public static final int card_index_view_icon = 0x7f0a0099;

  public static final int card_index_view_title = 0x7f0a009a;

  public static final int card_index_view_unit = 0x7f0a009b;

  public static final int card_index_view_value = 0x7f0a009c;

  public static final int cascader_cancel = 0x7f0a009d;

  public static final int cascader_loop_view = 0x7f0a009e;

  public static final int cascader_ok = 0x7f0a009f;

  public static final int cascader_root = 0x7f0a00a0;

  public static final int cb_confirm = 0x7f0a00a1;

  public static final int center = 0x7f0a00a2;

  public static final int centerCrop = 0x7f0a00a3;

  public static final int center_horizontal = 0x7f0a00a4;

  public static final int center_vertical = 0x7f0a00a5;

  public static final int chain = 0x7f0a00a6;

  public static final int chains = 0x7f0a00a7;

  public static final int chat_view = 0x7f0a00a8;

  public static final int checkbox = 0x7f0a00a9;

  public static final int checkbox_all = 0x7f0a00aa;

  public static final int checkbox_backup_battery = 0x7f0a00ab;

  public static final int checkbox_item = 0x7f0a00ac;

  public static final int checkbox_legal_notice = 0x7f0a00ad;

  public static final int checkbox_manual_control = 0x7f0a00ae;

  public static final int checkbox_mixed = 0x7f0a00af;

  public static final int checkbox_redundant_energy_control = 0x7f0a00b0;

  public static final int checkcode = 0x7f0a00b1;

  public static final int checked = 0x7f0a00b2;

  public static final int china = 0x7f0a00b3;

  public static final int chip = 0x7f0a00b4;

  public static final int chip1 = 0x7f0a00b5;

  public static final int chip2 = 0x7f0a00b6;

  public static final int chip3 = 0x7f0a00b7;

  public static final int chip_group = 0x7f0a00b8;

  public static final int chronometer = 0x7f0a00b9;

  public static final int city = 0x7f0a00ba;

  public static final int clear_text = 0x7f0a00bb;

  public static final int click_setting_unit_icon = 0x7f0a00bc;

  public static final int click_setting_unit_name = 0x7f0a00bd;

  public static final int click_setting_unit_title_icon = 0x7f0a00be;

  public static final int click_setting_unit_value = 0x7f0a00bf;

  public static final int clip_horizontal = 0x7f0a00c0;

  public static final int clip_vertical = 0x7f0a00c1;

  public static final int collapseActionView = 0x7f0a00c2;

  public static final int company_edit_address = 0x7f0a00c3;

  public static final int company_edit_city = 0x7f0a00c4;

  public static final int company_edit_company_code = 0x7f0a00c5;

  public static final int company_edit_company_name = 0x7f0a00c6;

  public static final int company_edit_country = 0x7f0a00c7;

  public static final int company_edit_email = 0x7f0a00c8;

  public static final int company_edit_phone = 0x7f0a00c9;

  public static final int company_edit_postal_code = 0x7f0a00ca;

  public static final int company_edit_state = 0x7f0a00cb;

  public static final int company_email = 0x7f0a00cc;

  public static final int company_logo = 0x7f0a00cd;

  public static final int company_logo_div = 0x7f0a00ce;

  public static final int company_name = 0x7f0a00cf;

  public static final int component_calendar = 0x7f0a00d0;

  public static final int component_options = 0x7f0a00d1;

  public static final int component_options_ecu = 0x7f0a00d2;

  public static final int component_options_ecu_out = 0x7f0a00d3;

  public static final int component_options_method = 0x7f0a00d4;

  public static final int component_options_method_out = 0x7f0a00d5;

  public static final int component_options_ok = 0x7f0a00d6;

  public static final int component_options_root = 0x7f0a00d7;

  public static final int component_options_string = 0x7f0a00d8;

  public static final int component_options_string_item = 0x7f0a00d9;

  public static final int component_options_string_out = 0x7f0a00da;

  public static final int component_play = 0x7f0a00db;

  public static final int component_scale_view = 0x7f0a00dc;

  public static final int component_seek_bar = 0x7f0a00dd;

  public static final int component_total = 0x7f0a00de;

  public static final int component_total_title = 0x7f0a00df;

  public static final int component_views = 0x7f0a00e0;

  public static final int confirm_button = 0x7f0a00e1;

  public static final int container = 0x7f0a00e2;

  /**
   * content, content0, contentPanel and content_container appear in this order because after the
   * shared prefix the next characters compare as '0' (0x30) < 'P' (0x50) < '_' (0x5F). A name that
   * simply ends sorts before all of them.
   */
  public static final int content = 0x7f0a00e3;

  public static final int content0 = 0x7f0a00e4;

  public static final int contentPanel = 0x7f0a00e5;

  public static final int content_container = 0x7f0a00e6;

  public static final int coordinator = 0x7f0a00e7;

  public static final int cos = 0x7f0a00e8;

  public static final int country = 0x7f0a00e9;

  public static final int custom = 0x7f0a00ea;

  public static final int customPanel = 0x7f0a00eb;

  public static final int cut = 0x7f0a00ec;

  public static final int dalu = 0x7f0a00ed;

  public static final int data_after_btn = 0x7f0a00ee;

  public static final int data_calendar = 0x7f0a00ef;

  public static final int data_calendar_btn = 0x7f0a00f0;

  public static final int data_calendar_div = 0x7f0a00f1;

  public static final int data_calendar_icon = 0x7f0a00f2;

  public static final int data_chart_calendar_div = 0x7f0a00f3;

  public static final int data_dialog_body = 0x7f0a00f4;

  public static final int data_dialog_recycle = 0x7f0a00f5;

  public static final int data_dialog_title = 0x7f0a00f6;

  public static final int data_energy = 0x7f0a00f7;

  public static final int data_left_data = 0x7f0a00f8;

  public static final int data_left_introduction = 0x7f0a00f9;

  public static final int data_left_unit = 0x7f0a00fa;

  public static final int data_list_btn = 0x7f0a00fb;

  public static final int data_list_div = 0x7f0a00fc;

  public static final int data_list_text = 0x7f0a00fd;

  public static final int data_list_title = 0x7f0a00fe;

  public static final int data_meter_left_data = 0x7f0a00ff;

  public static final int data_meter_left_introduction = 0x7f0a0100;

  public static final int data_meter_left_unit = 0x7f0a0101;

  public static final int data_meter_middle_data = 0x7f0a0102;

  public static final int data_meter_middle_introduction = 0x7f0a0103;

  public static final int data_meter_middle_unit = 0x7f0a0104;

  public static final int data_meter_right_data = 0x7f0a0105;

  public static final int data_meter_right_introduction = 0x7f0a0106;

  public static final int data_meter_right_unit = 0x7f0a0107;

  public static final int data_previous_btn = 0x7f0a0108;

  public static final int data_right_data = 0x7f0a0109;

  public static final int data_right_introduction = 0x7f0a010a;

  public static final int data_right_unit = 0x7f0a010b;

  public static final int data_three = 0x7f0a010c;

  public static final int data_title = 0x7f0a010d;

  public static final int data_title_btn = 0x7f0a010e;

  public static final int data_title_change = 0x7f0a010f;

  public static final int data_title_div = 0x7f0a0110;

  public static final int date_picker_actions = 0x7f0a0111;

  public static final int date_time = 0x7f0a0112;

  public static final int day = 0x7f0a0113;

  public static final int decelerate = 0x7f0a0114;

  public static final int decelerateAndComplete = 0x7f0a0115;

  public static final int decode = 0x7f0a0116;

  public static final int decode_failed = 0x7f0a0117;

  public static final int decode_succeeded = 0x7f0a0118;

  public static final int decor_content_parent = 0x7f0a0119;

  public static final int default_activity_button = 0x7f0a011a;

  public static final int default_gateway = 0x7f0a011b;

  public static final int deguo = 0x7f0a011c;

  public static final int deguocdn = 0x7f0a011d;

  public static final int delete_logo = 0x7f0a011e;

  public static final int delete_logo_div = 0x7f0a011f;

  public static final int delete_logo_onclick = 0x7f0a0120;

  public static final int deltaRelative = 0x7f0a0121;

  public static final int demo_button = 0x7f0a0122;

  public static final int demo_button1 = 0x7f0a0123;

  public static final int dependency_ordering = 0x7f0a0124;

  public static final int design_bottom_sheet = 0x7f0a0125;

  public static final int design_menu_item_action_area = 0x7f0a0126;

  public static final int design_menu_item_action_area_stub = 0x7f0a0127;

  public static final int design_menu_item_text = 0x7f0a0128;

  public static final int design_navigation_view = 0x7f0a0129;

  public static final int dialog_button = 0x7f0a012a;

  public static final int dialog_content = 0x7f0a012b;

  public static final int dialog_loading_view = 0x7f0a012c;

  public static final int dialog_ok = 0x7f0a012d;

  public static final int dimensions = 0x7f0a012e;

  public static final int direct = 0x7f0a012f;

  public static final int disableHome = 0x7f0a0130;

  public static final int disablePostScroll = 0x7f0a0131;

  public static final int disableScroll = 0x7f0a0132;

  public static final int dns_server = 0x7f0a0133;

  public static final int dns_server2 = 0x7f0a0134;

  public static final int dot1 = 0x7f0a0135;

  public static final int dot2 = 0x7f0a0136;

  public static final int dot3 = 0x7f0a0137;

  public static final int dot4 = 0x7f0a0138;

  public static final int dot5 = 0x7f0a0139;

  public static final int dotsList = 0x7f0a013a;

  public static final int dragDown = 0x7f0a013b;

  public static final int dragEnd = 0x7f0a013c;

  public static final int dragLeft = 0x7f0a013d;

  public static final int dragRight = 0x7f0a013e;

  public static final int dragStart = 0x7f0a013f;

  public static final int dragUp = 0x7f0a0140;

  public static final int dropdown_menu = 0x7f0a0141;

  public static final int easeIn = 0x7f0a0142;

  public static final int easeInOut = 0x7f0a0143;

  public static final int easeOut = 0x7f0a0144;

  public static final int edit = 0x7f0a0145;

  public static final int edit_cardId = 0x7f0a0146;

  public static final int edit_email = 0x7f0a0147;

  public static final int edit_first_name = 0x7f0a0148;

  public static final int edit_last_name = 0x7f0a0149;

  public static final int edit_mark = 0x7f0a014a;

  public static final int edit_phone = 0x7f0a014b;

  public static final int edit_query = 0x7f0a014c;

  public static final int edit_save = 0x7f0a014d;

  public static final int edittext_a = 0x7f0a014e;

  public static final int edittext_address = 0x7f0a014f;

  public static final int edittext_b = 0x7f0a0150;

  public static final int edittext_c = 0x7f0a0151;

  public static final int edittext_city = 0x7f0a0152;

  public static final int edittext_confirm_password = 0x7f0a0153;

  public static final int edittext_email = 0x7f0a0154;

  public static final int edittext_password = 0x7f0a0155;

  public static final int edittext_phone = 0x7f0a0156;

  public static final int edittext_pmax = 0x7f0a0157;

  public static final int edittext_redundent_energy = 0x7f0a0158;

  public static final int edittext_truename = 0x7f0a0159;

  public static final int edittext_unit = 0x7f0a015a;

  public static final int edittext_username = 0x7f0a015b;

  public static final int edittext_value = 0x7f0a015c;

  public static final int edittext_zero_export = 0x7f0a015d;

  public static final int email = 0x7f0a015e;

  public static final int email_login_form = 0x7f0a015f;

  public static final int email_sign_in_button = 0x7f0a0160;

  public static final int end = 0x7f0a0161;

  public static final int end_padder = 0x7f0a0162;

  public static final int end_tmpicker = 0x7f0a0163;

  public static final int end_user_added_yesterday = 0x7f0a0164;

  public static final int end_user_chart = 0x7f0a0165;

  public static final int end_user_home_accumulative_co2 = 0x7f0a0166;

  public static final int end_user_home_accumulative_co2_unit = 0x7f0a0167;

  public static final int end_user_home_accumulative_total = 0x7f0a0168;

  public static final int end_user_home_accumulative_total_unit = 0x7f0a0169;

  public static final int end_user_home_accumulative_tree = 0x7f0a016a;

  public static final int end_user_home_accumulative_tree_unit = 0x7f0a016b;

  public static final int end_user_home_average_energy = 0x7f0a016c;

  public static final int end_user_home_average_energy_title = 0x7f0a016d;

  public static final int end_user_home_average_energy_unit = 0x7f0a016e;

  public static final int end_user_home_installed_capacity = 0x7f0a016f;

  public static final int end_user_home_installed_capacity_unit = 0x7f0a0170;

  public static final int end_user_home_month_energy = 0x7f0a0171;

  public static final int end_user_home_month_energy_title = 0x7f0a0172;

  public static final int end_user_home_month_energy_unit = 0x7f0a0173;

  public static final int end_user_home_state_err_item_text = 0x7f0a0174;

  public static final int end_user_total = 0x7f0a0175;

  public static final int end_user_total_title = 0x7f0a0176;

  public static final int energy_added_yesterday = 0x7f0a0177;

  public static final int energy_added_yesterday_unit = 0x7f0a0178;

  public static final int energy_chart = 0x7f0a0179;

  public static final int energy_more = 0x7f0a017a;

  public static final int energy_tabs = 0x7f0a017b;

  public static final int energy_total = 0x7f0a017c;

  public static final int energy_total_unit = 0x7f0a017d;

  public static final int english = 0x7f0a017e;

  public static final int enterAlways = 0x7f0a017f;

  public static final int enterAlwaysCollapsed = 0x7f0a0180;

  public static final int enter_system = 0x7f0a0181;

  public static final int equipment_added_yesterday = 0x7f0a0182;

  public static final int equipment_more = 0x7f0a0183;

  public static final int equipment_total = 0x7f0a0184;

  public static final int equipment_type_list = 0x7f0a0185;

  public static final int et_input = 0x7f0a0186;

  public static final int et_obj = 0x7f0a0187;

  public static final int exitUntilCollapsed = 0x7f0a0188;

  public static final int expand_activities_button = 0x7f0a0189;

  public static final int expanded_menu = 0x7f0a018a;

  public static final int fab = 0x7f0a018b;

  public static final int fab_icon = 0x7f0a018c;

  public static final int fab_text = 0x7f0a018d;

  public static final int fade = 0x7f0a018e;

  public static final int fill = 0x7f0a018f;

  public static final int fill_horizontal = 0x7f0a0190;

  public static final int fill_vertical = 0x7f0a0191;

  public static final int filled = 0x7f0a0192;

  public static final int firstname = 0x7f0a0193;

  public static final int fitCenter = 0x7f0a0194;

  public static final int fitToContents = 0x7f0a0195;

  public static final int fitXY = 0x7f0a0196;

  public static final int fixed = 0x7f0a0197;

  public static final int flip = 0x7f0a0198;

  public static final int floating = 0x7f0a0199;

  public static final int forever = 0x7f0a019a;

  public static final int fragment_container_view_tag = 0x7f0a019b;

  public static final int fragment_data_body = 0x7f0a019c;

  public static final int fragment_data_chart_out = 0x7f0a019d;

  public static final int fragment_data_root = 0x7f0a019e;

  public static final int fragment_data_statica2 = 0x7f0a019f;

  public static final int fragment_data_statical = 0x7f0a01a0;

  public static final int french = 0x7f0a01a1;

  public static final int ghost_view = 0x7f0a01a2;

  public static final int ghost_view_holder = 0x7f0a01a3;

  public static final int gone = 0x7f0a01a4;

  public static final int graph = 0x7f0a01a5;

  public static final int graph_wrap = 0x7f0a01a6;

  public static final int grid = 0x7f0a01a7;

  public static final int group_divider = 0x7f0a01a8;

  public static final int grouping = 0x7f0a01a9;

  public static final int groups = 0x7f0a01aa;

  public static final int guide_image_1 = 0x7f0a01ab;

  public static final int height = 0x7f0a01ac;

  public static final int help_url = 0x7f0a01ad;

  public static final int hideable = 0x7f0a01ae;

  public static final int home = 0x7f0a01af;

  public static final int homeAsUp = 0x7f0a01b0;

  public static final int home_capacity = 0x7f0a01b1;

  public static final int home_co2 = 0x7f0a01b2;

  public static final int home_current_power = 0x7f0a01b3;

  public static final int home_current_power_unit = 0x7f0a01b4;

  public static final int home_datetime = 0x7f0a01b5;

  public static final int home_info_outer = 0x7f0a01b6;

  public static final int home_location = 0x7f0a01b7;

  public static final int home_logos = 0x7f0a01b8;

  public static final int home_root = 0x7f0a01b9;

  public static final int home_state_err = 0x7f0a01ba;

  public static final int home_state_err_list = 0x7f0a01bb;

  public static final int home_state_normal = 0x7f0a01bc;

  public static final int home_swipe_refresh = 0x7f0a01bd;

  public static final int home_system_name = 0x7f0a01be;

  public static final int home_tabs = 0x7f0a01bf;

  public static final int home_text = 0x7f0a01c0;

  public static final int home_today = 0x7f0a01c1;

  public static final int home_total = 0x7f0a01c2;

  public static final int home_wave_outer = 0x7f0a01c3;

  public static final int home_wave_view = 0x7f0a01c4;

  public static final int home_web = 0x7f0a01c5;

  public static final int honorRequest = 0x7f0a01c6;

  public static final int hour = 0x7f0a01c7;

  public static final int ib_after = 0x7f0a01c8;

  public static final int ib_back_full = 0x7f0a01c9;

  public static final int ib_before = 0x7f0a01ca;

  public static final int ib_calendar_icon = 0x7f0a01cb;

  public static final int ib_confirm_password = 0x7f0a01cc;

  public static final int ib_forward_full = 0x7f0a01cd;

  public static final int ib_password = 0x7f0a01ce;

  public static final int icon = 0x7f0a01cf;

  public static final int icon_group = 0x7f0a01d0;

  public static final int id_item = 0x7f0a01d1;

  public static final int id_scan = 0x7f0a01d2;

  public static final int ifRoom = 0x7f0a01d3;

  public static final int ignore = 0x7f0a01d4;

  public static final int ignoreRequest = 0x7f0a01d5;

  public static final int image = 0x7f0a01d6;

  public static final int imageview = 0x7f0a01d7;

  public static final int info = 0x7f0a01d8;

  public static final int installer_added_yesterday = 0x7f0a01d9;

  public static final int installer_chart = 0x7f0a01da;

  public static final int installer_outer = 0x7f0a01db;

  public static final int installer_total = 0x7f0a01dc;

  public static final int invisible = 0x7f0a01dd;

  public static final int ip_addr = 0x7f0a01de;

  public static final int ip_switch = 0x7f0a01df;

  public static final int italic = 0x7f0a01e0;

  public static final int item = 0x7f0a01e1;

  public static final int item_check = 0x7f0a01e2;

  public static final int item_spinner = 0x7f0a01e3;

  public static final int item_touch_helper_previous_elevation = 0x7f0a01e4;

  public static final int iv = 0x7f0a01e5;

  public static final int iv1_panel1 = 0x7f0a01e6;

  public static final int iv2_panel1 = 0x7f0a01e7;

  public static final int iv2_panel2 = 0x7f0a01e8;

  public static final int iv4_panel1 = 0x7f0a01e9;

  public static final int iv4_panel2 = 0x7f0a01ea;

  public static final int iv4_panel3 = 0x7f0a01eb;

  public static final int iv4_panel4 = 0x7f0a01ec;

  public static final int ivTorch = 0x7f0a01ed;

  public static final int iv_back = 0x7f0a01ee;

  public static final int iv_bottom = 0x7f0a01ef;

  public static final int iv_bottom_flicker = 0x7f0a01f0;

  public static final int iv_cancel = 0x7f0a01f1;

  public static final int iv_communication_status = 0x7f0a01f2;

  public static final int iv_connect_status = 0x7f0a01f3;

  public static final int iv_content = 0x7f0a01f4;

  public static final int iv_dialogclose = 0x7f0a01f5;

  public static final int iv_ecu = 0x7f0a01f6;

  public static final int iv_ecu_log = 0x7f0a01f7;

  public static final int iv_ecu_model = 0x7f0a01f8;

  public static final int iv_ecuid_icon = 0x7f0a01f9;

  public static final int iv_grid = 0x7f0a01fa;

  public static final int iv_house = 0x7f0a01fb;

  public static final int iv_image = 0x7f0a01fc;

  public static final int iv_info = 0x7f0a01fd;

  public static final int iv_inverter = 0x7f0a01fe;

  public static final int iv_left = 0x7f0a01ff;

  public static final int iv_left_flicker = 0x7f0a0200;

  public static final int iv_linked = 0x7f0a0201;

  public static final int iv_locked = 0x7f0a0202;

  public static final int iv_logout = 0x7f0a0203;

  public static final int iv_network_status = 0x7f0a0204;

  public static final int iv_next = 0x7f0a0205;

  public static final int iv_pcs = 0x7f0a0206;

  public static final int iv_pv = 0x7f0a0207;

  public static final int iv_right = 0x7f0a0208;

  public static final int iv_right_flicker = 0x7f0a0209;

  public static final int iv_run_status = 0x7f0a020a;

  public static final int iv_signal = 0x7f0a020b;

  public static final int iv_storage = 0x7f0a020c;

  public static final int iv_switch = 0x7f0a020d;

  public static final int iv_system = 0x7f0a020e;

  public static final int iv_title = 0x7f0a020f;

  public static final int iv_top = 0x7f0a0210;

  public static final int iv_top_flicker = 0x7f0a0211;

  public static final int iv_user = 0x7f0a0212;

  public static final int jumpToEnd = 0x7f0a0213;

  public static final int jumpToStart = 0x7f0a0214;

  public static final int labeled = 0x7f0a0215;

  public static final int largeLabel = 0x7f0a0216;

  public static final int lastname = 0x7f0a0217;

  public static final int launch_product_query = 0x7f0a0218;

  public static final int layout = 0x7f0a0219;

  public static final int layout_communication_status = 0x7f0a021a;

  public static final int layout_connect_status = 0x7f0a021b;

  public static final int layout_ecu = 0x7f0a021c;

  public static final int layout_inverter = 0x7f0a021d;

  public static final int layout_network_status = 0x7f0a021e;

  public static final int layout_panel2 = 0x7f0a021f;

  public static final int layout_panel3 = 0x7f0a0220;

  public static final int layout_panel4 = 0x7f0a0221;

  public static final int layout_params = 0x7f0a0222;

  public static final int layout_pcs = 0x7f0a0223;

  public static final int layout_run_status = 0x7f0a0224;

  public static final int layout_set_date = 0x7f0a0225;

  public static final int layout_set_time = 0x7f0a0226;

  public static final int layout_switch = 0x7f0a0227;

  public static final int layout_sync_timezone = 0x7f0a0228;

  public static final int layout_system = 0x7f0a0229;

  public static final int left = 0x7f0a022a;

  public static final int line = 0x7f0a022b;

  public static final int line1 = 0x7f0a022c;

  public static final int line2 = 0x7f0a022d;

  public static final int line3 = 0x7f0a022e;

  public static final int line_color = 0x7f0a022f;

  public static final int linear = 0x7f0a0230;

  /**
   * Every linearLayout… name (capital L) precedes every linearlayout… name (lowercase l, from
   * 0x7f0a023f on), because 'L' (0x4C) is below 'l' (0x6C). The two families are distinct fields,
   * so the spelling of that one letter selects which set a caller gets.
   */
  public static final int linearLayout = 0x7f0a0231;

  public static final int linearLayout2 = 0x7f0a0232;

  public static final int linearLayout3 = 0x7f0a0233;

  public static final int linearLayout4 = 0x7f0a0234;

  public static final int linearLayout_calendar = 0x7f0a0235;

  public static final int linearLayout_choose_title = 0x7f0a0236;

  public static final int linearLayout_config = 0x7f0a0237;

  public static final int linearLayout_connected = 0x7f0a0238;

  public static final int linearLayout_detail = 0x7f0a0239;

  public static final int linearLayout_dialog = 0x7f0a023a;

  public static final int linearLayout_ecu_id = 0x7f0a023b;

  public static final int linearLayout_line = 0x7f0a023c;

  public static final int linearLayout_select_profile = 0x7f0a023d;

  public static final int linearLayout_tablayout_three = 0x7f0a023e;

  /**
   * From here the lowercase linearlayout_ family begins at 0x7f0a023f, after
   * linearLayout_tablayout_three at 0x7f0a023e. It is not interleaved with the capitalised family
   * above.
   */
  public static final int linearlayout_button = 0x7f0a023f;

  public static final int linearlayout_eifs = 0x7f0a0240;

  public static final int linearlayout_four = 0x7f0a0241;

  public static final int linearlayout_ip = 0x7f0a0242;

  public static final int linearlayout_item = 0x7f0a0243;

  public static final int linearlayout_legal_notice = 0x7f0a0244;

  public static final int linearlayout_one = 0x7f0a0245;

  public static final int linearlayout_parameter_config = 0x7f0a0246;

  public static final int linearlayout_phase_configure = 0x7f0a0247;

  public static final int linearlayout_redundent_energy = 0x7f0a0248;

  public static final int linearlayout_two = 0x7f0a0249;

  public static final int linearlayout_uid = 0x7f0a024a;

  public static final int linearlayout_zero_export = 0x7f0a024b;

  public static final int listMode = 0x7f0a024c;

  public static final int listView_shortaddr = 0x7f0a024d;

  public static final int list_content = 0x7f0a024e;

  public static final int list_function_filter_tab = 0x7f0a024f;

  public static final int list_function_filter_tab_icon = 0x7f0a0250;

  public static final int list_function_filter_tab_text = 0x7f0a0251;

  public static final int list_function_show_tab = 0x7f0a0252;

  public static final int list_function_show_tab_icon = 0x7f0a0253;

  public static final int list_function_show_tab_text = 0x7f0a0254;

  public static final int list_function_sort_tab = 0x7f0a0255;

  public static final int list_function_sort_tab_icon = 0x7f0a0256;

  public static final int list_function_sort_tab_text = 0x7f0a0257;

  public static final int list_installer_function_filter_max_count = 0x7f0a0258;

  public static final int list_installer_function_filter_max_count_div = 0x7f0a0259;

  public static final int list_installer_function_filter_min_count = 0x7f0a025a;

  public static final int list_installer_function_filter_min_count_div = 0x7f0a025b;

  public static final int list_installer_function_filter_tab_div = 0x7f0a025c;

  public static final int list_installer_function_show_company_name = 0x7f0a025d;

  public static final int list_installer_function_show_create_time = 0x7f0a025e;

  public static final int list_installer_function_show_end_count = 0x7f0a025f;

  public static final int list_installer_function_show_position = 0x7f0a0260;

  public static final int list_installer_function_show_tab_div = 0x7f0a0261;

  public static final int list_installer_function_sort_company_name = 0x7f0a0262;

  public static final int list_installer_function_sort_create_time = 0x7f0a0263;

  public static final int list_installer_function_sort_email = 0x7f0a0264;

  public static final int list_installer_function_sort_end_count = 0x7f0a0265;

  public static final int list_installer_function_sort_position = 0x7f0a0266;

  public static final int list_installer_function_sort_tab_div = 0x7f0a0267;

  public static final int list_installer_function_sort_user_tel = 0x7f0a0268;

  public static final int list_installer_function_sort_username = 0x7f0a0269;

  public static final int list_item = 0x7f0a026a;

  public static final int list_item_installer_company_name = 0x7f0a026b;

  public static final int list_item_installer_count = 0x7f0a026c;

  public static final int list_item_installer_create_datetime = 0x7f0a026d;

  public static final int list_item_installer_email = 0x7f0a026e;

  public static final int list_item_installer_end_count = 0x7f0a026f;

  public static final int list_item_installer_images = 0x7f0a0270;

  public static final int list_item_installer_info = 0x7f0a0271;

  public static final int list_item_installer_name = 0x7f0a0272;

  public static final int list_item_installer_position = 0x7f0a0273;

  public static final int list_item_installer_tel = 0x7f0a0274;

  public static final int list_item_installer_userId = 0x7f0a0275;

  public static final int list_item_user_capacity = 0x7f0a0276;

  public static final int list_item_user_create_datetime = 0x7f0a0277;

  public static final int list_item_user_ecu_id = 0x7f0a0278;

  public static final int list_item_user_email = 0x7f0a0279;

  public static final int list_item_user_images = 0x7f0a027a;

  public static final int list_item_user_info = 0x7f0a027b;

  public static final int list_item_user_inverter_type = 0x7f0a027c;

  public static final int list_item_user_meter = 0x7f0a027d;

  public static final int list_item_user_name = 0x7f0a027e;

  public static final int list_item_user_position = 0x7f0a027f;

  public static final int list_item_user_pv_system = 0x7f0a0280;

  public static final int list_item_user_share = 0x7f0a0281;

  public static final int list_item_user_status = 0x7f0a0282;

  public static final int list_item_user_status_and_name = 0x7f0a0283;

  public static final int list_item_user_system_type = 0x7f0a0284;

  public static final int list_item_user_tel = 0x7f0a0285;

  public static final int list_item_user_userId = 0x7f0a0286;

  public static final int list_last_id = 0x7f0a0287;

  public static final int list_search_page_delete_history = 0x7f0a0288;

  public static final int list_search_page_edit = 0x7f0a0289;

  public static final int list_search_page_edit_div = 0x7f0a028a;

  public static final int list_search_page_edit_image = 0x7f0a028b;

  public static final int list_search_page_history = 0x7f0a028c;

  public static final int list_search_page_search = 0x7f0a028d;

  public static final int list_search_page_select_box = 0x7f0a028e;

  public static final int list_search_page_select_text = 0x7f0a028f;

  public static final int list_uids = 0x7f0a0290;

  public static final int list_user_function_filter_ecu_network_abnormal = 0x7f0a0291;

  public static final int list_user_function_filter_inverters_are_abnormal = 0x7f0a0292;

  public static final int list_user_function_filter_meter_system = 0x7f0a0293;

  public static final int list_user_function_filter_share_system = 0x7f0a0294;

  public static final int list_user_function_filter_system_is_operating_normally = 0x7f0a0295;

  public static final int list_user_function_filter_system_never_reports_data = 0x7f0a0296;

  public static final int list_user_function_filter_tab_div = 0x7f0a0297;

  public static final int list_user_function_show_capacity = 0x7f0a0298;

  public static final int list_user_function_show_create_time = 0x7f0a0299;

  public static final int list_user_function_show_inverter_type = 0x7f0a029a;

  public static final int list_user_function_show_position = 0x7f0a029b;

  public static final int list_user_function_show_tab_div = 0x7f0a029c;

  public static final int list_user_function_sort_create_time = 0x7f0a029d;

  public static final int list_user_function_sort_ecu_dev_id = 0x7f0a029e;

  public static final int list_user_function_sort_position = 0x7f0a029f;

  public static final int list_user_function_sort_tab_div = 0x7f0a02a0;

  public static final int list_user_function_sort_username = 0x7f0a02a1;

  public static final int listview_devices = 0x7f0a02a2;

  public static final int listview_id = 0x7f0a02a3;

  public static final int listview_parameters = 0x7f0a02a4;

  public static final int ll_back = 0x7f0a02a5;

  public static final int login_clear_pwd = 0x7f0a02a6;

  public static final int login_clear_user_name = 0x7f0a02a7;

  public static final int login_online_switch = 0x7f0a02a8;

  public static final int login_test = 0x7f0a02a9;

  public static final int logo = 0x7f0a02aa;

  public static final int ltr = 0x7f0a02ab;

  public static final int manual_control_standby = 0x7f0a02ac;

  public static final int manual_entry = 0x7f0a02ad;

  public static final int margin_bottom = 0x7f0a02ae;

  public static final int margin_left = 0x7f0a02af;

  public static final int margin_right = 0x7f0a02b0;

  public static final int margin_top = 0x7f0a02b1;

  public static final int mask_addr = 0x7f0a02b2;

  public static final int masked = 0x7f0a02b3;

  public static final int max = 0x7f0a02b4;

  public static final int media_actions = 0x7f0a02b5;

  public static final int menu_content = 0x7f0a02b6;

  public static final int message = 0x7f0a02b7;

  public static final int message1 = 0x7f0a02b8;

  public static final int meter_switch = 0x7f0a02b9;

  public static final int middle = 0x7f0a02ba;

  public static final int min = 0x7f0a02bb;

  public static final int mini = 0x7f0a02bc;

  public static final int mixed_peak_valley_time = 0x7f0a02bd;

  public static final int modify_password_confirm = 0x7f0a02be;

  public static final int modify_password_info = 0x7f0a02bf;

  public static final int month = 0x7f0a02c0;

  public static final int month_grid = 0x7f0a02c1;

  public static final int month_navigation_bar = 0x7f0a02c2;

  public static final int month_navigation_fragment_toggle = 0x7f0a02c3;

  public static final int month_navigation_next = 0x7f0a02c4;

  public static final int month_navigation_previous = 0x7f0a02c5;

  public static final int month_title = 0x7f0a02c6;

  public static final int motion_base = 0x7f0a02c7;

  public static final int mtrl_calendar_day_selector_frame = 0x7f0a02c8;

  public static final int mtrl_calendar_days_of_week = 0x7f0a02c9;

  public static final int mtrl_calendar_frame = 0x7f0a02ca;

  public static final int mtrl_calendar_main_pane = 0x7f0a02cb;

  public static final int mtrl_calendar_months = 0x7f0a02cc;

  public static final int mtrl_calendar_selection_frame = 0x7f0a02cd;

  public static final int mtrl_calendar_text_input_frame = 0x7f0a02ce;

  public static final int mtrl_calendar_year_selector_frame = 0x7f0a02cf;

  public static final int mtrl_card_checked_layer_id = 0x7f0a02d0;

  public static final int mtrl_child_content_container = 0x7f0a02d1;

  public static final int mtrl_internal_children_alpha_tag = 0x7f0a02d2;

  public static final int mtrl_motion_snapshot_view = 0x7f0a02d3;

  public static final int mtrl_picker_fullscreen = 0x7f0a02d4;

  public static final int mtrl_picker_header = 0x7f0a02d5;

  public static final int mtrl_picker_header_selection_text = 0x7f0a02d6;

  public static final int mtrl_picker_header_title_and_selection = 0x7f0a02d7;

  public static final int mtrl_picker_header_toggle = 0x7f0a02d8;

  public static final int mtrl_picker_text_input_date = 0x7f0a02d9;

  public static final int mtrl_picker_text_input_range_end = 0x7f0a02da;

  public static final int mtrl_picker_text_input_range_start = 0x7f0a02db;

  public static final int mtrl_picker_title_text = 0x7f0a02dc;

  public static final int multiply = 0x7f0a02dd;

  public static final int navigation = 0x7f0a02de;

  public static final int navigation_about = 0x7f0a02df;

  public static final int navigation_component = 0x7f0a02e0;

  public static final int navigation_daily = 0x7f0a02e1;

  public static final int navigation_data = 0x7f0a02e2;

  public static final int navigation_header_container = 0x7f0a02e3;

  public static final int navigation_home = 0x7f0a02e4;

  public static final int navigation_jobs = 0x7f0a02e5;

  public static final int navigation_monthly = 0x7f0a02e6;

  public static final int navigation_realtime = 0x7f0a02e7;

  public static final int navigation_setting = 0x7f0a02e8;

  public static final int navigation_user = 0x7f0a02e9;

  public static final int navigation_weekly = 0x7f0a02ea;

  public static final int navigation_yearly = 0x7f0a02eb;

  public static final int negative = 0x7f0a02ec;

  public static final int never = 0x7f0a02ed;

  public static final int new_password = 0x7f0a02ee;

  public static final int new_password2 = 0x7f0a02ef;

  public static final int next = 0x7f0a02f0;

  public static final int next_imageView = 0x7f0a02f1;

  public static final int next_textView = 0x7f0a02f2;

  public static final int noScroll = 0x7f0a02f3;

  public static final int none = 0x7f0a02f4;

  public static final int normal = 0x7f0a02f5;

  public static final int not_ok = 0x7f0a02f6;

  public static final int notification_background = 0x7f0a02f7;

  public static final int notification_main_column = 0x7f0a02f8;

  public static final int notification_main_column_container = 0x7f0a02f9;

  public static final int number = 0x7f0a02fa;

  public static final int off = 0x7f0a02fb;

  public static final int ok = 0x7f0a02fc;

  public static final int old_password = 0x7f0a02fd;

  public static final int old_password_info = 0x7f0a02fe;

  public static final int on = 0x7f0a02ff;

  public static final int options1 = 0x7f0a0300;

  public static final int options2 = 0x7f0a0301;

  public static final int options3 = 0x7f0a0302;

  public static final int optionspicker = 0x7f0a0303;

  public static final int outline = 0x7f0a0304;

  public static final int outmost_container = 0x7f0a0305;

  public static final int packed = 0x7f0a0306;

  public static final int padding_bottom = 0x7f0a0307;

  public static final int padding_left = 0x7f0a0308;

  public static final int padding_right = 0x7f0a0309;

  public static final int padding_top = 0x7f0a030a;

  public static final int parallax = 0x7f0a030b;

  public static final int parent = 0x7f0a030c;

  public static final int parentPanel = 0x7f0a030d;

  public static final int parentRelative = 0x7f0a030e;

  public static final int parent_matrix = 0x7f0a030f;

  public static final int password = 0x7f0a0310;

  public static final int password_toggle = 0x7f0a0311;

  public static final int path = 0x7f0a0312;

  public static final int pathRelative = 0x7f0a0313;

  public static final int pb_load = 0x7f0a0314;

  public static final int peekHeight = 0x7f0a0315;

  public static final int percent = 0x7f0a0316;

  public static final int phone = 0x7f0a0317;

  public static final int pin = 0x7f0a0318;

  public static final int portugal = 0x7f0a0319;

  public static final int position = 0x7f0a031a;

  public static final int positive = 0x7f0a031b;

  public static final int postLayout = 0x7f0a031c;

  public static final int postal_code = 0x7f0a031d;

  public static final int power = 0x7f0a031e;

  public static final int power_or_energy = 0x7f0a031f;

  public static final int pre = 0x7f0a0320;

  public static final int preferred_distributor = 0x7f0a0321;

  public static final int progress = 0x7f0a0322;

  public static final int progressBar = 0x7f0a0323;

  public static final int progressBar1 = 0x7f0a0324;

  public static final int progress_circular = 0x7f0a0325;

  public static final int progress_dialog_text = 0x7f0a0326;

  public static final int progress_horizontal = 0x7f0a0327;

  public static final int protection_listView = 0x7f0a0328;

  public static final int protocol = 0x7f0a0329;

  public static final int pull_to_load_progress = 0x7f0a032a;

  public static final int pull_to_load_text = 0x7f0a032b;

  public static final int pull_to_refresh_header = 0x7f0a032c;

  public static final int pull_to_refresh_image = 0x7f0a032d;

  public static final int pull_to_refresh_image1 = 0x7f0a032e;

  public static final int pull_to_refresh_text = 0x7f0a032f;

  public static final int pure_cyan = 0x7f0a0330;

  public static final int pure_teal = 0x7f0a0331;

  public static final int questionnaire = 0x7f0a0332;

  public static final int questionnaire1 = 0x7f0a0333;

  public static final int questionnaire2 = 0x7f0a0334;

  public static final int questionnaire3 = 0x7f0a0335;

  public static final int questionnaire4 = 0x7f0a0336;

  public static final int questionnaire5 = 0x7f0a0337;

  public static final int quit = 0x7f0a0338;

  public static final int radio = 0x7f0a0339;

  public static final int random = 0x7f0a033a;

  public static final int ratio = 0x7f0a033b;

  public static final int read = 0x7f0a033c;

  public static final int rectangles = 0x7f0a033d;

  /**
   * recyclerView and its suffixed forms, 0x7f0a033e through 0x7f0a0343, all come before
   * recyclerview at 0x7f0a0344. The capital V (0x56) sorts below lowercase v (0x76), so the two
   * spellings refer to different values.
   */
  public static final int recyclerView = 0x7f0a033e;

  public static final int recyclerView_ecu_warning = 0x7f0a033f;

  public static final int recyclerView_inverter_warning = 0x7f0a0340;

  public static final int recyclerView_pcs_warning = 0x7f0a0341;

  public static final int recyclerView_switch_warning = 0x7f0a0342;

  public static final int recyclerView_system_warning = 0x7f0a0343;

  public static final int recyclerview = 0x7f0a0344;

  public static final int refreshLayout = 0x7f0a0345;

  public static final int refreshLayoutFull = 0x7f0a0346;

  public static final int refreshLayout_devices = 0x7f0a0347;

  public static final int refreshLayout_id = 0x7f0a0348;

  public static final int refreshView = 0x7f0a0349;

  public static final int register = 0x7f0a034a;

  public static final int remark = 0x7f0a034b;

  public static final int restart_preview = 0x7f0a034c;

  public static final int return_scan_result = 0x7f0a034d;

  public static final int reverseSawtooth = 0x7f0a034e;

  public static final int right = 0x7f0a034f;

  public static final int right_icon = 0x7f0a0350;

  public static final int right_side = 0x7f0a0351;

  public static final int root = 0x7f0a0352;

  public static final int rounded = 0x7f0a0353;

  public static final int row_col = 0x7f0a0354;

  public static final int row_index_key = 0x7f0a0355;

  public static final int rtl = 0x7f0a0356;

  public static final int rv_dc_list = 0x7f0a0357;

  public static final int rv_topbar = 0x7f0a0358;

  public static final int rvp_fragment_container = 0x7f0a0359;

  public static final int sample_content_fragment = 0x7f0a035a;

  public static final int save_non_transition_alpha = 0x7f0a035b;

  public static final int save_overlay_view = 0x7f0a035c;

  public static final int sawtooth = 0x7f0a035d;

  public static final int scale = 0x7f0a035e;

  public static final int scan_back = 0x7f0a035f;

  public static final int scan_barcode = 0x7f0a0360;

  public static final int scan_entry = 0x7f0a0361;

  public static final int scan_finder_view = 0x7f0a0362;

  public static final int screen = 0x7f0a0363;

  public static final int scroll = 0x7f0a0364;

  public static final int scrollIndicatorDown = 0x7f0a0365;

  public static final int scrollIndicatorUp = 0x7f0a0366;

  public static final int scrollView = 0x7f0a0367;

  public static final int scrollable = 0x7f0a0368;

  public static final int scrollview_about = 0x7f0a0369;

  public static final int search_action_bar = 0x7f0a036a;

  public static final int search_badge = 0x7f0a036b;

  public static final int search_bar = 0x7f0a036c;

  public static final int search_button = 0x7f0a036d;

  public static final int search_close_btn = 0x7f0a036e;

  public static final int search_edit_frame = 0x7f0a036f;

  public static final int search_go_btn = 0x7f0a0370;

  public static final int search_mag_icon = 0x7f0a0371;

  public static final int search_plate = 0x7f0a0372;

  public static final int search_src_text = 0x7f0a0373;

  public static final int search_voice_btn = 0x7f0a0374;

  public static final int second = 0x7f0a0375;

  public static final int seekBar = 0x7f0a0376;

  public static final int seekBar_progress = 0x7f0a0377;

  public static final int seekBar_title = 0x7f0a0378;

  public static final int select = 0x7f0a0379;

  public static final int select_box = 0x7f0a037a;

  public static final int select_calendar = 0x7f0a037b;

  public static final int select_dialog_listview = 0x7f0a037c;

  public static final int select_switch = 0x7f0a037d;

  public static final int selected = 0x7f0a037e;

  public static final int send_code = 0x7f0a037f;

  public static final int setting_about = 0x7f0a0380;

  public static final int setting_company_info = 0x7f0a0381;

  public static final int setting_edit = 0x7f0a0382;

  public static final int setting_email = 0x7f0a0383;

  public static final int setting_help = 0x7f0a0384;

  public static final int setting_language = 0x7f0a0385;

  public static final int setting_logo = 0x7f0a0386;

  public static final int setting_modify_password = 0x7f0a0387;

  public static final int setting_out = 0x7f0a0388;

  public static final int setting_position = 0x7f0a0389;

  public static final int setting_url = 0x7f0a038a;

  public static final int setting_url_privacy_policy = 0x7f0a038b;

  public static final int setting_user_name = 0x7f0a038c;

  public static final int setting_web = 0x7f0a038d;

  public static final int shortcut = 0x7f0a038e;

  public static final int showCustom = 0x7f0a038f;

  public static final int showHome = 0x7f0a0390;

  public static final int showTitle = 0x7f0a0391;

  public static final int sin = 0x7f0a0392;

  public static final int skipCollapsed = 0x7f0a0393;

  public static final int slide = 0x7f0a0394;

  public static final int sliding_tabs = 0x7f0a0395;

  public static final int smallLabel = 0x7f0a0396;

  public static final int smart_refresh_layout = 0x7f0a0397;

  public static final int snackbar_action = 0x7f0a0398;

  public static final int snackbar_text = 0x7f0a0399;

  public static final int snap = 0x7f0a039a;

  public static final int snapMargins = 0x7f0a039b;

  public static final int soc_backup_battery = 0x7f0a039c;

  public static final int soc_mixed = 0x7f0a039d;

  public static final int soc_redundant_energy_control = 0x7f0a039e;

  public static final int sort_action_bar = 0x7f0a039f;

  public static final int spacer = 0x7f0a03a0;

  public static final int spanish = 0x7f0a03a1;

  public static final int spline = 0x7f0a03a2;

  public static final int split_action_bar = 0x7f0a03a3;

  public static final int spread = 0x7f0a03a4;

  public static final int spread_inside = 0x7f0a03a5;

  public static final int square = 0x7f0a03a6;

  public static final int src_atop = 0x7f0a03a7;

  public static final int src_in = 0x7f0a03a8;

  public static final int src_over = 0x7f0a03a9;

  public static final int srl_tag = 0x7f0a03aa;

  public static final int standard = 0x7f0a03ab;

  public static final int start = 0x7f0a03ac;

  public static final int startHorizontal = 0x7f0a03ad;

  public static final int startVertical = 0x7f0a03ae;

  public static final int start_tmpicker = 0x7f0a03af;

  public static final int state = 0x7f0a03b0;

  public static final int staticLayout = 0x7f0a03b1;

  public static final int staticPostLayout = 0x7f0a03b2;

  public static final int status_bar_latest_event_content = 0x7f0a03b3;

  /**
   * step1_textView sits between step1 and step2 because a name extending step1 still shares its
   * leading characters, and those sort before the differing digit '2'. So step1 is 0x7f0a03b4 and
   * step2 is 0x7f0a03b6, not one apart.
   */
  public static final int step1 = 0x7f0a03b4;

  public static final int step1_textView = 0x7f0a03b5;

  public static final int step2 = 0x7f0a03b6;

  public static final int step2_textView = 0x7f0a03b7;

  public static final int step3 = 0x7f0a03b8;

  public static final int step3_textView = 0x7f0a03b9;

  public static final int step4 = 0x7f0a03ba;

  public static final int stepper = 0x7f0a03bb;

  public static final int stop = 0x7f0a03bc;

  public static final int stretch = 0x7f0a03bd;

  public static final int submenuarrow = 0x7f0a03be;

  public static final int submit_area = 0x7f0a03bf;

  public static final int surfaceView = 0x7f0a03c0;

  public static final int sv = 0x7f0a03c1;

  public static final int sv0 = 0x7f0a03c2;

  public static final int switchLanguage = 0x7f0a03c3;

  public static final int sync_imageView = 0x7f0a03c4;

  public static final int sync_textView = 0x7f0a03c5;

  public static final int tabMode = 0x7f0a03c6;

  public static final int tab_item_text = 0x7f0a03c7;

  public static final int tablayout = 0x7f0a03c8;

  public static final int tablayout_three = 0x7f0a03c9;

  public static final int tablayout_two = 0x7f0a03ca;

  public static final int tag_accessibility_actions = 0x7f0a03cb;

  public static final int tag_accessibility_clickable_spans = 0x7f0a03cc;

  public static final int tag_accessibility_heading = 0x7f0a03cd;

  public static final int tag_accessibility_pane_title = 0x7f0a03ce;

  public static final int tag_screen_reader_focusable = 0x7f0a03cf;

  public static final int tag_transition_group = 0x7f0a03d0;

  public static final int tag_unhandled_key_event_manager = 0x7f0a03d1;

  public static final int tag_unhandled_key_listeners = 0x7f0a03d2;

  public static final int test_checkbox_android_button_tint = 0x7f0a03d3;

  public static final int test_checkbox_app_button_tint = 0x7f0a03d4;

  public static final int test_radiobutton_android_button_tint = 0x7f0a03d5;

  public static final int test_radiobutton_app_button_tint = 0x7f0a03d6;

  /**
   * Within the text… names the order is textEnd, textSpacer…, textStart, textView_…, text_…,
   * textinput_…, textview…. The character after "text" decides it: 'E' < 'S' < 'V' < '_' < 'i' <
   * 'v'. Hence textView_ip is 0x7f0a03dd while textview is 0x7f0a03f1.
   */
  public static final int text = 0x7f0a03d7;

  public static final int text2 = 0x7f0a03d8;

  public static final int textEnd = 0x7f0a03d9;

  public static final int textSpacerNoButtons = 0x7f0a03da;

  public static final int textSpacerNoTitle = 0x7f0a03db;

  public static final int textStart = 0x7f0a03dc;

  public static final int textView_ip = 0x7f0a03dd;

  public static final int textView_mac = 0x7f0a03de;

  public static final int textView_progress = 0x7f0a03df;

  public static final int textView_ssid = 0x7f0a03e0;

  public static final int textView_stauts = 0x7f0a03e1;

  public static final int text_ecu_id = 0x7f0a03e2;

  public static final int text_have_unit = 0x7f0a03e3;

  public static final int text_input_end_icon = 0x7f0a03e4;

  public static final int text_input_start_icon = 0x7f0a03e5;

  public static final int text_user_name = 0x7f0a03e6;

  public static final int text_view_0 = 0x7f0a03e7;

  public static final int text_view_1 = 0x7f0a03e8;

  public static final int text_view_2 = 0x7f0a03e9;

  public static final int text_view_3 = 0x7f0a03ea;

  public static final int textinput_counter = 0x7f0a03eb;

  public static final int textinput_error = 0x7f0a03ec;

  public static final int textinput_helper_text = 0x7f0a03ed;

  public static final int textinput_placeholder = 0x7f0a03ee;

  public static final int textinput_prefix_text = 0x7f0a03ef;

  public static final int textinput_suffix_text = 0x7f0a03f0;

  /**
   * textview (0x7f0a03f1) and textView_ip (0x7f0a03dd) differ only in the case of one letter and
   * in a suffix, yet they are unrelated fields 20 values apart.
   */
  public static final int textview = 0x7f0a03f1;

  public static final int textview_content = 0x7f0a03f2;

  public static final int textview_debugmode = 0x7f0a03f3;

  public static final int textview_eifs = 0x7f0a03f4;

  public static final int textview_id = 0x7f0a03f5;

  public static final int textview_installer = 0x7f0a03f6;

  public static final int textview_name = 0x7f0a03f7;

  public static final int textview_range = 0x7f0a03f8;

  public static final int textview_title = 0x7f0a03f9;

  public static final int textview_vername = 0x7f0a03fa;

  public static final int time = 0x7f0a03fb;

  public static final int timepicker = 0x7f0a03fc;

  public static final int tipTextView = 0x7f0a03fd;

  public static final int title = 0x7f0a03fe;

  public static final int titleDividerNoCustom = 0x7f0a03ff;

  public static final int title_background = 0x7f0a0400;

  public static final int title_template = 0x7f0a0401;

  public static final int toggle = 0x7f0a0402;

  public static final int top = 0x7f0a0403;

  public static final int topPanel = 0x7f0a0404;

  public static final int total = 0x7f0a0405;

  public static final int touch_outside = 0x7f0a0406;

  public static final int traditional_chinese = 0x7f0a0407;

  public static final int transitionToEnd = 0x7f0a0408;

  public static final int transitionToStart = 0x7f0a0409;

  public static final int transition_current_scene = 0x7f0a040a;

  public static final int transition_layout_save = 0x7f0a040b;

  public static final int transition_position = 0x7f0a040c;

  public static final int transition_scene_layoutid_cache = 0x7f0a040d;

  public static final int transition_transform = 0x7f0a040e;

  public static final int triangle = 0x7f0a040f;

  /**
   * The tv1…, tv2… and tv4… names sort by digit before tvTitle, and tvTitle sorts before every
   * tv_… name. This holds because '1'–'4' (0x31–0x34) < 'T' (0x54) < '_' (0x5F).
   */
  public static final int tv = 0x7f0a0410;

  public static final int tv1_frame_1 = 0x7f0a0411;

  public static final int tv1_power1 = 0x7f0a0412;

  public static final int tv2_frame_1 = 0x7f0a0413;

  public static final int tv2_frame_2 = 0x7f0a0414;

  public static final int tv2_power1 = 0x7f0a0415;

  public static final int tv2_power2 = 0x7f0a0416;

  /**
   * tv4_frame_1 through tv4_frame_4 happen to occupy the consecutive values 0x7f0a0417 to
   * 0x7f0a041a, because no other name sorts between them. Arithmetic such as tv4_frame_1 + 3
   * equals tv4_frame_4 only while that stays true. The accessibility_custom_action series shows
   * how such arithmetic fails once suffixes reach two digits.
   */
  public static final int tv4_frame_1 = 0x7f0a0417;

  public static final int tv4_frame_2 = 0x7f0a0418;

  public static final int tv4_frame_3 = 0x7f0a0419;

  public static final int tv4_frame_4 = 0x7f0a041a;

  public static final int tv4_power1 = 0x7f0a041b;

  public static final int tv4_power2 = 0x7f0a041c;

  public static final int tv4_power3 = 0x7f0a041d;

  public static final int tv4_power4 = 0x7f0a041e;

  /**
   * tvTitle (0x7f0a041f) and tv_title (0x7f0a045b) are separate fields whose names differ only in
   * case and underscore. They hold different numbers.
   */
  public static final int tvTitle = 0x7f0a041f;

  public static final int tv_app_version = 0x7f0a0420;

  public static final int tv_arr_address = 0x7f0a0421;

  public static final int tv_arr_city = 0x7f0a0422;

  public static final int tv_arr_confirm_password = 0x7f0a0423;

  public static final int tv_arr_country_state = 0x7f0a0424;

  public static final int tv_arr_email = 0x7f0a0425;

  public static final int tv_arr_grid_type = 0x7f0a0426;

  public static final int tv_arr_password = 0x7f0a0427;

  public static final int tv_arr_phone = 0x7f0a0428;

  public static final int tv_arr_pmax = 0x7f0a0429;

  public static final int tv_arr_state = 0x7f0a042a;

  public static final int tv_arr_true_name = 0x7f0a042b;

  public static final int tv_calendar = 0x7f0a042c;

  public static final int tv_charge = 0x7f0a042d;

  public static final int tv_chart_no_data = 0x7f0a042e;

  public static final int tv_choose_title = 0x7f0a042f;

  public static final int tv_consum = 0x7f0a0430;

  public static final int tv_content = 0x7f0a0431;

  public static final int tv_continent = 0x7f0a0432;

  public static final int tv_country = 0x7f0a0433;

  public static final int tv_discharge = 0x7f0a0434;

  public static final int tv_disconnect = 0x7f0a0435;

  public static final int tv_ecu_communication = 0x7f0a0436;

  public static final int tv_ecu_id = 0x7f0a0437;

  public static final int tv_ecu_id_title = 0x7f0a0438;

  public static final int tv_ecuid = 0x7f0a0439;

  public static final int tv_export = 0x7f0a043a;

  public static final int tv_finish = 0x7f0a043b;

  public static final int tv_grid_power = 0x7f0a043c;

  public static final int tv_grid_type = 0x7f0a043d;

  public static final int tv_house_power = 0x7f0a043e;

  public static final int tv_import = 0x7f0a043f;

  public static final int tv_internet_communication = 0x7f0a0440;

  public static final int tv_inverter_id1 = 0x7f0a0441;

  public static final int tv_inverter_id2 = 0x7f0a0442;

  public static final int tv_inverter_id4 = 0x7f0a0443;

  public static final int tv_item = 0x7f0a0444;

  public static final int tv_item_id = 0x7f0a0445;

  public static final int tv_item_model = 0x7f0a0446;

  public static final int tv_legal_notice = 0x7f0a0447;

  public static final int tv_level = 0x7f0a0448;

  public static final int tv_load_dialog = 0x7f0a0449;

  public static final int tv_name = 0x7f0a044a;

  public static final int tv_next = 0x7f0a044b;

  public static final int tv_no_ecu = 0x7f0a044c;

  public static final int tv_other_list = 0x7f0a044d;

  public static final int tv_parameter_config = 0x7f0a044e;

  public static final int tv_phase_configure = 0x7f0a044f;

  public static final int tv_pmax_unit = 0x7f0a0450;

  public static final int tv_product = 0x7f0a0451;

  public static final int tv_profile = 0x7f0a0452;

  public static final int tv_pv_power = 0x7f0a0453;

  public static final int tv_ssid = 0x7f0a0454;

  public static final int tv_storage_power = 0x7f0a0455;

  public static final int tv_storage_title = 0x7f0a0456;

  public static final int tv_synced = 0x7f0a0457;

  public static final int tv_time_daily = 0x7f0a0458;

  public static final int tv_time_zone = 0x7f0a0459;

  public static final int tv_time_zone_title = 0x7f0a045a;

  public static final int tv_title = 0x7f0a045b;

  public static final int tv_title_ecuid = 0x7f0a045c;

  public static final int tv_title_time = 0x7f0a045d;

  public static final int tv_title_version = 0x7f0a045e;

  public static final int tv_uid = 0x7f0a045f;

  public static final int tv_uid_number = 0x7f0a0460;

  public static final int tv_uid_progress = 0x7f0a0461;

  public static final int tv_uid_title = 0x7f0a0462;

  public static final int tv_user_name = 0x7f0a0463;

  public static final int tv_user_password = 0x7f0a0464;

  public static final int tv_usr_country = 0x7f0a0465;

  public static final int tv_usr_state = 0x7f0a0466;

  public static final int tv_value = 0x7f0a0467;

  public static final int twSwitch = 0x7f0a0468;

  public static final int two_info_edit_unit = 0x7f0a0469;

  public static final int two_info_edit_unit_click = 0x7f0a046a;

  public static final int two_info_edit_unit_edit = 0x7f0a046b;

  public static final int two_info_edit_unit_edit_div = 0x7f0a046c;

  public static final int two_info_edit_unit_image = 0x7f0a046d;

  public static final int two_info_edit_unit_image_div = 0x7f0a046e;

  public static final int two_info_edit_unit_name = 0x7f0a046f;

  public static final int two_info_edit_unit_optional = 0x7f0a0470;

  public static final int two_info_edit_unit_password = 0x7f0a0471;

  public static final int two_info_edit_unit_password_div = 0x7f0a0472;

  public static final int two_info_edit_unit_star = 0x7f0a0473;

  public static final int two_info_edit_unit_text = 0x7f0a0474;

  public static final int two_info_edit_unit_text_area = 0x7f0a0475;

  public static final int two_info_edit_unit_text_area_div = 0x7f0a0476;

  public static final int two_info_edit_unit_text_div = 0x7f0a0477;

  public static final int two_info_error = 0x7f0a0478;

  public static final int two_info_info = 0x7f0a0479;

  public static final int two_info_info_error_text = 0x7f0a047a;

  public static final int two_info_info_text = 0x7f0a047b;

  public static final int two_info_line = 0x7f0a047c;

  public static final int two_info_multi_line = 0x7f0a047d;

  public static final int two_info_second_body = 0x7f0a047e;

  public static final int two_info_second_body_text_area = 0x7f0a047f;

  public static final int two_info_select_box_div = 0x7f0a0480;

  public static final int two_info_select_box_first = 0x7f0a0481;

  public static final int two_info_select_box_first_div = 0x7f0a0482;

  public static final int two_info_select_box_second = 0x7f0a0483;

  public static final int two_info_select_box_second_div = 0x7f0a0484;

  public static final int two_info_setting_unit_name = 0x7f0a0485;

  public static final int two_info_setting_unit_select = 0x7f0a0486;

  public static final int two_info_setting_unit_switch = 0x7f0a0487;

  public static final int two_info_setting_unit_value = 0x7f0a0488;

  public static final int two_info_single_line = 0x7f0a0489;

  public static final int type = 0x7f0a048a;

  public static final int uid = 0x7f0a048b;

  public static final int uid_level = 0x7f0a048c;

  public static final int uid_list = 0x7f0a048d;

  public static final int uid_synced = 0x7f0a048e;

  public static final int unchecked = 0x7f0a048f;

  public static final int uniform = 0x7f0a0490;

  public static final int unlabeled = 0x7f0a0491;

  public static final int up = 0x7f0a0492;

  public static final int useLogo = 0x7f0a0493;

  public static final int user_list_faq = 0x7f0a0494;

  public static final int user_list_search_btn = 0x7f0a0495;

  public static final int user_list_search_edit = 0x7f0a0496;

  public static final int user_list_search_icon = 0x7f0a0497;

  public static final int user_list_search_info = 0x7f0a0498;

  public static final int user_list_search_name = 0x7f0a0499;

  public static final int user_list_search_sort = 0x7f0a049a;

  public static final int user_list_title_btn = 0x7f0a049b;

  public static final int user_list_title_name = 0x7f0a049c;

  public static final int user_list_title_num = 0x7f0a049d;

  public static final int user_number_more = 0x7f0a049e;

  public static final int value = 0x7f0a049f;

  public static final int vat = 0x7f0a04a0;

  public static final int view = 0x7f0a04a1;

  public static final int view_address = 0x7f0a04a2;

  public static final int view_divider = 0x7f0a04a3;

  public static final int view_horizontal = 0x7f0a04a4;

  public static final int view_lan = 0x7f0a04a5;

  public static final int view_layout_auto_scan = 0x7f0a04a6;

  public static final int view_layout_barcode = 0x7f0a04a7;

  public static final int view_layout_barcode_area = 0x7f0a04a8;

  public static final int view_layout_block = 0x7f0a04a9;

  public static final int view_layout_change_mode = 0x7f0a04aa;

  public static final int view_layout_col = 0x7f0a04ab;

  public static final int view_layout_dc_id = 0x7f0a04ac;

  public static final int view_layout_dc_id_bg = 0x7f0a04ad;

  public static final int view_layout_dc_id_show = 0x7f0a04ae;

  public static final int view_layout_delete = 0x7f0a04af;

  public static final int view_layout_finder_view = 0x7f0a04b0;

  public static final int view_layout_input = 0x7f0a04b1;

  public static final int view_layout_list = 0x7f0a04b2;

  public static final int view_layout_list_rows = 0x7f0a04b3;

  public static final int view_layout_list_rows_drop = 0x7f0a04b4;

  public static final int view_layout_list_rows_text = 0x7f0a04b5;

  public static final int view_layout_option = 0x7f0a04b6;

  public static final int view_layout_row = 0x7f0a04b7;

  public static final int view_layout_search_text = 0x7f0a04b8;

  public static final int view_layout_select = 0x7f0a04b9;

  public static final int view_layout_select_text = 0x7f0a04ba;

  public static final int view_layout_selects = 0x7f0a04bb;

  public static final int view_layout_submit = 0x7f0a04bc;

  public static final int view_layout_tip = 0x7f0a04bd;

  public static final int view_layout_view_name = 0x7f0a04be;

  public static final int view_layout_views = 0x7f0a04bf;

  public static final int view_layout_views_list = 0x7f0a04c0;

  public static final int view_layout_views_list_recycler = 0x7f0a04c1;

  public static final int view_list_col = 0x7f0a04c2;

  public static final int view_list_id = 0x7f0a04c3;

  public static final int view_list_row = 0x7f0a04c4;

  public static final int view_list_state = 0x7f0a04c5;

  public static final int view_offset_helper = 0x7f0a04c6;

  public static final int view_options_add_col = 0x7f0a04c7;

  public static final int view_options_add_row = 0x7f0a04c8;

  public static final int view_options_delete_col = 0x7f0a04c9;

  public static final int view_options_delete_one = 0x7f0a04ca;

  public static final int view_options_delete_row = 0x7f0a04cb;

  public static final int view_options_search = 0x7f0a04cc;

  public static final int view_selected = 0x7f0a04cd;

  public static final int view_vertical = 0x7f0a04ce;

  public static final int viewfinderView = 0x7f0a04cf;

  public static final int viewpager = 0x7f0a04d0;

  public static final int viewpager_show = 0x7f0a04d1;

  public static final int visible = 0x7f0a04d2;

  public static final int visible_removing_fragment_view_tag = 0x7f0a04d3;

  public static final int webview = 0x7f0a04d4;

  public static final int width = 0x7f0a04d5;

  public static final int withText = 0x7f0a04d6;

  public static final int withinBounds = 0x7f0a04d7;

  public static final int wlan_switch = 0x7f0a04d8;

  public static final int work_web = 0x7f0a04d9;

  public static final int wrap = 0x7f0a04da;

  public static final int wrap_content = 0x7f0a04db;

  public static final int x = 0x7f0a04dc;

  public static final int xianggang = 0x7f0a04dd;

  public static final int y = 0x7f0a04de;

  public static final int year = 0x7f0a04df;

  public static final int zero_corner_chip = 0x7f0a04e0;

  public static final int zxing_back_button = 0x7f0a04e1;

  public static final int zxing_barcode_scanner = 0x7f0a04e2;

  public static final int zxing_barcode_surface = 0x7f0a04e3;

  public static final int zxing_camera_closed = 0x7f0a04e4;

  public static final int zxing_camera_error = 0x7f0a04e5;

  public static final int zxing_decode = 0x7f0a04e6;

  public static final int zxing_decode_failed = 0x7f0a04e7;

  public static final int zxing_decode_succeeded = 0x7f0a04e8;

  public static final int zxing_possible_result_points = 0x7f0a04e9;

  public static final int zxing_preview_failed = 0x7f0a04ea;

  public static final int zxing_prewiew_size_ready = 0x7f0a04eb;

  public static final int zxing_status_view = 0x7f0a04ec;

  /**
   * This is the last and highest value, 0x7f0a04ed, which is 0x4ed = 1261 past the base, so the
   * table spans 1262 identifiers. It is still well below 0x7fffffff, so every value is a positive
   * int, and comparing them as signed ints follows the declaration order.
   */
  public static final int zxing_viewfinder_view = 0x7f0a04ed;

  /**
   * Private and empty, so code outside the class cannot create an instance. None is needed,
   * because every member is a static field.
   */
  private R$id() {}
}
