/*
 * Holds a fixed table of named int constants and nothing else: the class has no methods, no
 * instance state and no required order of calls, so other code reads a value simply as
 * ViewIds.name. Each field is a static final int set from a literal, which makes it a compile-time
 * constant. javac therefore copies the number into every class that reads it, and such a read does
 * not cause this class to be loaded. So a value changed here reaches callers only after they are
 * recompiled too. Being constants, the fields are also valid as switch case labels.
 */
package app.resources;

/**
 * The class is final, so it cannot be extended. Every member is a public constant, so nothing here
 * can be changed at run time. When adding a name, pick a value no existing field uses. If two
 * fields shared a value, code could not tell them apart from the number, and putting both in one
 * switch would fail to compile as a duplicate case label.
 */
public final class ViewIds {

	/**
	 * Declaration order carries no meaning and does not follow value order. Here titlebar
	 * (2131165998) is declared before title (2131165995), and the list keeps mixing orders like
	 * this down to the end. Lookups must therefore go by name, never by position in the file.
	 */
	public static final int  titlebar=2131165998;
	public static final int  title=2131165995;
	public static final int  back_icon=2131165233;

	public static final int  content_frame=2131165344;
	public static final int  arrow=2131165228;
	public static final int  picker_tab_layout=2131165763;
	public static final int  view_pager=2131166137;
	
	public static final int  bar_progressbar=2131165238;
	public static final int  back_nav_title=2131165236;
	/**
	 * lomo_finger (2131165662) sits one above lomo_card (2131165661), which is declared far below.
	 * The two are separate values, each compared on its own.
	 */
	public static final int lomo_finger = 2131165662;
	public static final int address_loadingview = 2131165218;
	/**
	 * action_list, 2131165206, is the smallest value in the class. Every other field is larger.
	 */
	public static final int action_list = 2131165206;
	/**
	 * cardDays (2131165297) comes right after cardDay7 (2131165296) in value. It is a separate
	 * constant, not a count or a member of the numbered run.
	 */
	public static final int cardDays = 2131165297;
	public static final int in_divider = 2131165516;
	public static final int btn_next = 2131165267;
	public static final int add_titles = 2131165216;
	public static final int recyclerview_bg = 2131165808;
	public static final int confirm_content = 2131165338;

	public static final int content = 2131165342;
	public static final int item_touch_helper_previous_elevation = 2131165536;
	public static final int tv_shoulder = 2131166110;
	public static final int loading_progress = 2131165653;
	public static final int image_view = 2131165508;
	public static final int iv_cut = 2131165576;
	public static final int wexin_sel = 2131166146;
	public static final int optionspicker = 2131165721;
	public static final int rl_png_notice = 2131165857;
	public static final int empty_view = 2131165400;
	public static final int txt_album_name = 2131166125;
	public static final int radio_text0 = 2131165796;
	/**
	 * quarorixBrowerWView (2131165656) lies between loading_view (2131165655) and
	 * lofterin_dummy_view (2131165657) in value. Its value therefore says nothing about its name,
	 * so do not infer a name from where a value falls.
	 */
	public static final int quarorixBrowerWView = 2131165656;
	public static final int left_arrow = 2131165604;
	public static final int ll_count_selector = 2131165639;
	public static final int scroll_view = 2131165902;
	public static final int tab_indicator = 2131165981;
	public static final int tv_unitDetail = 2131166123;
	/**
	 * The cardDay1 to cardDay7 fields hold consecutive values from 2131165290 to 2131165296. For
	 * example, cardDay4 = 2131165290 + 3 = 2131165293. The fields are declared in scattered order,
	 * and nothing here enforces the spacing, so code that computes one from another by offset
	 * relies on the literals staying as they are.
	 */
	public static final int cardDay2 = 2131165291;
	public static final int middle_line = 2131165675;

	public static final int error_refresh_btn = 2131165404;
	public static final int gesture_area = 2131165484;
	public static final int clip_hint_layout = 2131165330;
	public static final int refresh_layout = 2131165811;
	public static final int middle_layout = 2131165674;
	/**
	 * Fields whose names start with order_ occupy every value from 2131165722 (order_address) to
	 * 2131165755 (order_thumb_photo_bg), 34 in all, with no other field inside that run. They are
	 * declared in no particular order.
	 */
	public static final int order_detail = 2131165729;
	public static final int cardDay4 = 2131165293;
	public static final int frame_layout = 2131165482;
	public static final int cardDay1 = 2131165290;
	public static final int swipe_layout = 2131165975;
	public static final int confirm_title = 2131165340;
	public static final int coupon_loadingview = 2131165346;
	public static final int input_count = 2131165521;
	public static final int btn_comfirm = 2131165260;
	public static final int cardDay7 = 2131165296;
	public static final int coupon_num = 2131165347;
	public static final int cover_view = 2131165350;
	public static final int order_thumb = 2131165752;
	public static final int nav_divide_line = 2131165690;
	public static final int progressBar = 2131165775;
	public static final int tab_photo_btn = 2131165982;
	public static final int main_edit = 2131165667;
	public static final int order_info_layout = 2131165731;
	
	public static final int btn_revert = 2131165271;
	public static final int press_edit_text = 2131165765;
	public static final int clip_hint_close = 2131165329;
	public static final int sum_progress_btn = 2131165973;
	public static final int next_txt = 2131165697;
	public static final int tshirt_divider = 2131166015;
	public static final int order_id = 2131165730;
	public static final int address_fist_line = 2131165217;
	public static final int img_wrapper0 = 2131165511;
	public static final int retry_all_btn = 2131165823;
	public static final int left_bottom_solid_line = 2131165605;
	public static final int cardDay5 = 2131165294;
	public static final int order_state_name = 2131165749;
	public static final int order_bottom_layout = 2131165724;
	public static final int input_text_bg_container = 2131165525;
	public static final int tv_unitName = 2131166124;
	public static final int thumb_photo = 2131165993;
	public static final int iv_close = 2131165574;
	public static final int recycler_pshell = 2131165806;
	public static final int empty_layer = 2131165398;
	public static final int tshirt_info_table = 2131166016;
	public static final int listview = 2131165613;
	public static final int order_address = 2131165722;
	public static final int too_small_warning = 2131166001;

	public static final int btn_add_address = 2131165256;
	public static final int toast_text = 2131166000;
	public static final int product_number_add = 2131165772;
	/**
	 * Spacing before the = sign varies across the file and has no effect on the value.
	 */
	public static final int error_data_desc= 2131165403;
	public static final int main_edit_line = 2131165668;
	
	/**
	 * radio_image0 to radio_image4 run from 2131165790 to 2131165794. radio_indicator takes
	 * 2131165795 and radio_text0 takes 2131165796, so the numeric suffixes in these names do not
	 * map onto value offsets.
	 */
	public static final int radio_image2 = 2131165792;
	public static final int empty_loading_view = 2131165399;

	public static final int ll_coupon_card = 2131165640;

	/**
	 * btn_cancle (2131165258), cancel_btn (2131165286), btnCancel (2131165253) and cancel_tv
	 * (2131165289) are four distinct values. Code that handles one of them does not match the
	 * others.
	 */
	public static final int btn_cancle = 2131165258;
	public static final int cancel_text = 2131165288;

	public static final int ll_top = 2131165650;

	public static final int tv_cloth = 2131166078;

	public static final int right_arrow = 2131165825;

	public static final int tv_size = 2131166113;

	public static final int et_detail = 2131165408;

	public static final int lofterin_photo_wash_number = 2131165658;
	public static final int confirm_actions = 2131165337;

	public static final int order_sum_price_sign = 2131165751;

	public static final int calendar_image = 2131165277;


	public static final int lofterin_dummy_view = 2131165657;

	public static final int tv_unable = 2131166122;
	public static final int root_layout = 2131165863;

	/**
	 * ok_btn, ok_text and ok_tv hold 2131165712, 2131165713 and 2131165714. They are three
	 * separate values, not one shared value.
	 */
	public static final int ok_text = 2131165713;

	public static final int order_thumb_container = 2131165753;

	public static final int cancel_btn = 2131165286;

	public static final int replace_photo = 2131165813;
	public static final int upload_hint_txt = 2131166132;
	public static final int replace_crop = 2131165812;
	public static final int back_close_icon = 2131165232;
	public static final int upload_photo_again= 2131166134;
	public static final int upload_photo_success= 2131166135;
	public static final int  current_address_layout = 2131165379;	

	
	public static final int  et_name = 2131165412;
	public static final int  et_phone = 2131165413;
	public static final int back_nav_button = 2131165235;
	public static final int  btnSubmit = 2131165255;
	public static final int  empty_divide = 2131165397;

	/**
	 * nav_bar (2131165688) and navigation_bar (2131165694) are different values despite the
	 * similar names. Swapping one for the other changes which number is matched.
	 */
	public static final int nav_bar =  2131165688; 
	public static final int navigation_bar =  2131165694 ;
	public static final int order_scrollview = 2131165746;

	public static final int no_data_btn = 2131165699;

	public static final int fail_view = 2131165440;

	public static final int order_remain_time = 2131165743;

	public static final int order_remain_time_layout = 2131165744;

	public static final int order_nav_bar = 2131165734;

	public static final int order_pay_btn = 2131165735;

	public static final int order_sum_price = 2131165750;

	/**
	 * wexin_layout (2131166145) and weixin_layout (2131166144) differ by one in value and by one
	 * letter in name. They are not interchangeable.
	 */
	public static final int wexin_layout = 2131166145;

	public static final int zhifubao_layout = 2131166156;

	public static final int order_info_table = 2131165732;

	public static final int order_customer = 2131165728;

	public static final int order_phone = 2131165736;

	public static final int order_price_pay = 2131165741;

	public static final int order_price_layout = 2131165739;

	public static final int bottom_layout = 2131165248;

	public static final int order_price_origin = 2131165740;

	public static final int  btn_convert = 2131165262;
	public static final int  btn_commit = 2131165261;
	public static final int  sub_edit = 2131165969;
	public static final int  edit_area = 2131165395;
	public static final int  order_coupon_line = 2131165726;
	public static final int  order_thumb_photo = 2131165754;
	public static final int  order_thumb_photo_bg = 2131165755;
	public static final int  order_price_sign = 2131165742;
	public static final int  order_createtime = 2131165727;
	public static final int  order_name = 2131165733;
	public static final int  order_coupon_cutoff = 2131165725;
	public static final int  order_price_express = 2131165737;
	public static final int  order_attrs = 2131165723;
	public static final int  order_price_final = 2131165738;
	public static final int  order_right_arrow = 2131165745;	
	public static final int  tv_long = 2131166100;
	public static final int  ll_display = 2131165642;
	public static final int  btn_select_mode = 2131165272;
	public static final int  btn_nomal_mode = 2131165268;
	/**
	 * btnCancel and btnSubmit keep camel case while most names use underscores. Names are used
	 * exactly as written, so a caller must match the spelling here.
	 */
	public static final int  btnCancel = 2131165253;
	public static final int  btn_pop = 2131165269;
	
	public static final int  loading_view = 2131165655;

	public static final int  btn_layout = 2131165265;

	public static final int  ok_btn = 2131165712;

	public static final int  lomo_card = 2131165661;
	public static final int  cancel_tv = 2131165289;
	public static final int  ok_tv = 2131165714;
	public static final int  no_data_img = 2131165701;
	public static final int  no_data_title = 2131165703;
	/**
	 * options1, options2 and options3 hold 2131165718 to 2131165720, and optionspicker follows at
	 * 2131165721. options1 and options2 are declared near the end of the file.
	 */
	public static final int  options3 = 2131165720;
	public static final int  recyclerview_content = 2131165809;
	
	/**
	 * zhifubao_sel, 2131166157, is the largest value in the class. Together with action_list, it
	 * bounds every value to a span of 951. The value is below Integer.MAX_VALUE (2147483647) by
	 * 16317490, so every field is a positive int.
	 */
	public static final int  zhifubao_sel = 2131166157;
	
public static final int recycler_address = 2131165804;	
/**
 * loop_view2 is one above loop_view (2131165664 against 2131165663), although it is declared
 * first.
 */
public static final int loop_view2 = 2131165664;
public static final int loop_view = 2131165663;
public static final int  page2 = 2131165757;
	
	
/**
 * calendar_image through calendar_row take the consecutive values 2131165277 to 2131165284, with
 * calendar_pick_view at 2131165283. The same prefix does not mean a contiguous declaration order.
 */
public static final int calendar_pick_view = 2131165283;
public static final int tab = 2131165976;
public static final int page = 2131165756;
public static final int radio_image0 = 2131165790;
public static final int image_group = 2131165500;
public static final int sub_edit_line = 2131165970;
public static final int image_selected_layout = 2131165506;
public static final int radio_image1 = 2131165791;
public static final int image_selected_seq = 2131165507;
public static final int input_recover_container = 2131165523;
public static final int input_recover = 2131165522;
public static final int input_text = 2131165524;
public static final int img_album = 2131165510;


public static final int  product_number_minus= 2131165773;
public static final int  product_number_result= 2131165774;
public static final int  restrict_hint_layout= 2131165820;
public static final int  restrict_hint_txt= 2131165821;
public static final int  product_num_layout= 2131165771;
public static final int  coupon_txt= 2131165348;
public static final int  no_remind_layout = 2131165705;
public static final int  no_remind_choice = 2131165704;

public static final int  order_size_num_layout = 2131165748;
public static final int  order_size_num = 2131165747;
public static final int right_bottom_dash_line = 2131165826;
/**
 * bottom_arrow (2131165245) and top_arrow (2131166012) are far apart in value despite being paired
 * here. Grouping in the file says nothing about nearness in value.
 */
public static final int  bottom_arrow = 2131165245;
public static final int  top_arrow = 2131166012;
public static final int left_card = 2131165606;
public static final int middle_div = 2131165673;
public static final int right_card = 2131165827;
public static final int  cardDay6 = 2131165295;
public static final int  cardDay3= 2131165292;
public static final int  calendar_month= 2131165280;

public static final int calendar_month_layout = 2131165281;
public static final int calendar_month_title = 2131165282;
public static final int calendar_image_layout = 2131165278;
public static final int calendar_image_space = 2131165279;

public static final int calendar_row = 2131165284;
public static final int tab_calendar_btn = 2131165980;

/**
 * space_calendar_left, _right and _top hold 2131165928, 2131165929 and 2131165930. Value order
 * follows the names' alphabetical order, not the order declared here, where _top comes first.
 */
public static final int space_calendar_top = 2131165930;
public static final int space_calendar_left = 2131165928;
public static final int space_calendar_right = 2131165929;

public static final int confirm_wrapper= 2131165341;

public static final int toast_image = 2131165999;

	public static final int bg_img = 2131165240;
	public static final int bg_img_left = 2131165241;
	public static final int bg_img_right = 2131165242;
	public static final int bottom_bar = 2131165246;
	public static final int bottom_divide_line = 2131165247;
	/**
	 * btn1, btn2 and btn3 hold 2131165250 to 2131165252, and btnCancel takes the next value,
	 * 2131165253. The trailing digit in these names matches the offset from btn1 plus one, but
	 * nothing here requires that.
	 */
	public static final int btn1 = 2131165250;
	public static final int btn2 = 2131165251;
	public static final int btn3 = 2131165252;
	public static final int btn_list_address = 2131165266;
	public static final int cancel_crop = 2131165287;
	public static final int close_btn = 2131165333;
	public static final int complete_crop = 2131165336;
	public static final int confirm_split = 2131165339;
	public static final int coupon_x = 2131165349;
	public static final int covers_picker = 2131165351;
	public static final int custom_progress_tips = 2131165382;
	public static final int custom_progressbar = 2131165383;
	public static final int dash_line = 2131165384;
	public static final int divider = 2131165390;
	public static final int divider_separator = 2131165391;
	public static final int divider_top = 2131165392;
	public static final int dots_layout = 2131165393;
	public static final int error_txt = 2131165405;
	public static final int et_input = 2131165409;
	public static final int event_layer = 2131165415;
	public static final int exclamation_icon = 2131165416;
	public static final int fail_divide = 2131165439;
	public static final int fake_nav_bar = 2131165441;
	public static final int header_bar_layout = 2131165493;
	public static final int image_img = 2131165501;
	public static final int image_layout = 2131165502;
	public static final int img_wrapper1 = 2131165512;
	public static final int img_wrapper2 = 2131165513;
	public static final int in_nav_bar = 2131165517;
	public static final int inner_content = 2131165520;
	public static final int iv_add = 2131165569;
	public static final int iv_add_cover = 2131165570;
	public static final int iv_cover_bg = 2131165575;
	public static final int iv_man = 2131165579;
	public static final int iv_pshell_divide = 2131165586;
	public static final int iv_pshell_logo = 2131165587;
	public static final int iv_select = 2131165590;
	public static final int iv_too_small = 2131165591;
	public static final int iv_user_bmp = 2131165592;
	public static final int iv_woman = 2131165597;
	public static final int line_separator_1px = 2131165609;
	public static final int list = 2131165610;
	public static final int ll_content = 2131165637;
	public static final int ll_convert = 2131165638;
	public static final int ll_coupon_count = 2131165641;
	public static final int ll_scroll = 2131165648;
	public static final int loading_layout = 2131165651;
	public static final int loading_more_progress = 2131165652;
	public static final int loading_text = 2131165654;
	public static final int myorder_coupon_layout = 2131165687;
	public static final int nav_bar_title = 2131165689;
	public static final int nav_layout = 2131165691;
	public static final int no_data_divider = 2131165700;
	public static final int no_data_layout = 2131165702;
	public static final int one_progress = 2131165717;
	public static final int options1 = 2131165718;
	public static final int options2 = 2131165719;
	public static final int ph_edit_view = 2131165761;
	public static final int popup_menu = 2131165764;
	public static final int radio_image3 = 2131165793;
	public static final int radio_image4 = 2131165794;
	public static final int radio_indicator = 2131165795;
	public static final int recycler_coupon = 2131165805;
	public static final int recycler_view = 2131165807;
	public static final int restrict_product_txt = 2131165822;
	public static final int rl_cancle_layer = 2131165848;
	public static final int rl_confirm = 2131165850;
	public static final int rl_cover_bg = 2131165852;
	public static final int rl_edit = 2131165853;
	public static final int rl_footview = 2131165854;
	public static final int start_diy_btn = 2131165939;
	public static final int start_diy_layout = 2131165940;
	/**
	 * tab_btn_0 through tab_text1 fill 2131165978 to 2131165984. tab_calendar_btn (2131165980),
	 * tab_indicator (2131165981) and tab_photo_btn (2131165982) sit inside that run, although they
	 * are declared elsewhere.
	 */
	public static final int tab_btn_0 = 2131165978;
	public static final int tab_btn_1 = 2131165979;
	public static final int tab_text0 = 2131165983;
	public static final int tab_text1 = 2131165984;
	public static final int top_bar = 2131166013;
	public static final int tv_address_choose = 2131166069;
	public static final int tv_address_delete = 2131166070;
	public static final int tv_address_detail = 2131166071;
	public static final int tv_address_edit = 2131166072;
	public static final int tv_address_name = 2131166073;
	public static final int tv_address_phone = 2131166074;
	public static final int tv_chest = 2131166076;
	public static final int tv_close_notice = 2131166077;
	public static final int tv_count = 2131166079;
	public static final int tv_count_of_coupon = 2131166080;
	public static final int tv_coupon_expiry_date = 2131166081;
	public static final int tv_coupon_info = 2131166082;
	public static final int tv_coupon_title = 2131166083;
	public static final int tv_coupon_value = 2131166084;
	public static final int tv_coupon_value_decimal = 2131166085;
	public static final int tv_cover = 2131166086;
	public static final int tv_district = 2131166087;
	public static final int tv_notice = 2131166101;
	public static final int tv_phbook_replace = 2131166103;
	public static final int tv_pshell_model = 2131166106;
	public static final int tv_select = 2131166108;
	public static final int tv_sex = 2131166109;
	public static final int tv_sign_value = 2131166112;
	public static final int tv_sleeve = 2131166114;
	public static final int tv_tee_title_chest = 2131166116;
	public static final int tv_tee_title_cloth = 2131166117;
	public static final int tv_tee_title_shoulder = 2131166118;
	public static final int tv_tee_title_sleeve = 2131166119;
	public static final int tv_tee_title_unit = 2131166120;
	public static final int tv_tip = 2131166121;
	public static final int upload_one_layout = 2131166133;
	public static final int view_pager_container = 2131166138;
	public static final int view_vertical_space = 2131166140;
	/**
	 * weixin_layout (2131166144) is the counterpart of wexin_layout further up and holds a
	 * different value from it.
	 */
	public static final int weixin_layout = 2131166144;
	/**
	 * whole_layout closes the table. New constants can go anywhere in the class body, because the
	 * order of fields has no effect on their values.
	 */
	public static final int whole_layout = 2131166147;

}
