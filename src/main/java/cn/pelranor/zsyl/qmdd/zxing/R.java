package cn.pelranor.zsyl.qmdd.zxing;

public final class R {

    public static final class id {
        private id(){}

        public static final int preview_view = 2131364730;

        public static final int url = 2131365902;

        public static final int viewfinder_view = 2131366037;

    }
    private R(){}

    public static final class color {
        private color(){}

        public static final int aliceblue = 2131099674;

        public static final int all_view_bg = 2131099675;

        public static final int all_view_bg_lucid = 2131099676;

        public static final int antiquewhite = 2131099679;

        public static final int aqua = 2131099680;

        public static final int aquamarine = 2131099681;

        public static final int art = 2131099682;

        public static final int azure = 2131099683;

        public static final int background_tab_pressed = 2131099688;

        public static final int bar_gray = 2131099689;

        public static final int beige = 2131099690;

        public static final int below_header_bg = 2131099691;

        public static final int bg = 2131099692;

        public static final int bg1 = 2131099693;

        public static final int bg2 = 2131099694;

        public static final int bg3 = 2131099695;

        public static final int bg_gray = 2131099696;

        public static final int bill_type_recommend = 2131099697;

        public static final int bisque = 2131099698;

        public static final int black = 2131099699;

        public static final int blanchedalmond = 2131099728;

        public static final int blue = 2131099729;

        public static final int blueviolet = 2131099754;

        public static final int brown = 2131099761;

        public static final int btn_gold = 2131099765;

        public static final int btn_grat = 2131099766;

        public static final int burlywood = 2131099767;

        public static final int cadetblue = 2131099770;

        public static final int chartreuse = 2131099773;

        public static final int chocolate = 2131099774;

        public static final int club_hall_menu_text = 2131099775;

        public static final int club_tab_bg = 2131099776;

        public static final int colorAccent = 2131099777;

        public static final int colorBackground = 2131099778;

        public static final int colorBlack = 2131099779;

        public static final int colorGray = 2131099780;

        public static final int colorOrange = 2131099781;

        public static final int colorPrimary = 2131099782;

        public static final int colorPrimaryDark = 2131099783;

        public static final int colorTopBackground = 2131099784;

        public static final int colorWhite = 2131099785;

        public static final int coral = 2131099797;

        public static final int cornflowerblue = 2131099798;

        public static final int cornsilk = 2131099799;

        public static final int crimson = 2131099800;

        public static final int cyan = 2131099801;

        public static final int dark_line = 2131099803;

        public static final int darkblue = 2131099804;

        public static final int darkcyan = 2131099805;

        public static final int darkgoldenrod = 2131099806;

        public static final int darkgray = 2131099807;

        public static final int darkgray_bg = 2131099808;

        public static final int darkgreen = 2131099809;

        public static final int darkgrey = 2131099810;

        public static final int darkkhaki = 2131099811;

        public static final int darkmagenta = 2131099812;

        public static final int darkolivegreen = 2131099813;

        public static final int darkorange = 2131099814;

        public static final int darkorchid = 2131099815;

        public static final int darkred = 2131099816;

        public static final int darksalmon = 2131099817;

        public static final int darkseagreen = 2131099818;

        public static final int darkslateblue = 2131099819;

        public static final int darkslategray = 2131099820;

        public static final int darkslategrey = 2131099821;

        public static final int darkturquoise = 2131099822;

        public static final int darkviolet = 2131099823;

        public static final int deeppink = 2131099826;

        public static final int deepskyblue = 2131099827;

        public static final int dialog_green_line = 2131099828;

        public static final int dimgray = 2131099833;

        public static final int dimgrey = 2131099834;

        public static final int dodgerblue = 2131099835;

        public static final int edu = 2131099837;

        public static final int entertainment = 2131099841;

        public static final int firebrick = 2131099853;

        public static final int floralwhite = 2131099854;

        public static final int font_gray = 2131099855;

        public static final int forestgreen = 2131099858;

        public static final int fuchsia = 2131099859;

        public static final int gainsboro = 2131099860;

        public static final int game_rule_yellow = 2131099861;

        public static final int game_state_gray = 2131099862;

        public static final int game_state_green = 2131099863;

        public static final int game_state_orange = 2131099864;

        public static final int gary = 2131099865;

        public static final int gfvideo_art = 2131099866;

        public static final int gfvideo_edu = 2131099867;

        public static final int gfvideo_entertainment = 2131099868;

        public static final int gfvideo_gym = 2131099869;

        public static final int gfvideo_live_program = 2131099870;

        public static final int gfvideo_more = 2131099871;

        public static final int gfvideo_science = 2131099872;

        public static final int ghostwhite = 2131099873;

        public static final int gold = 2131099874;

        public static final int golden = 2131099875;

        public static final int goldenrod = 2131099876;

        public static final int gray = 2131099877;

        public static final int gray_lite = 2131099932;

        public static final int green = 2131099933;

        public static final int green_bg = 2131099946;

        public static final int greenyellow = 2131099949;

        public static final int grey = 2131099950;

        public static final int head = 2131099951;

        public static final int header_bg = 2131099952;

        public static final int header_toast = 2131099953;

        public static final int header_toast_bg = 2131099954;

        public static final int header_toast_line = 2131099955;

        public static final int heaser_more = 2131099956;

        public static final int home_header_bg = 2131099959;

        public static final int honeydew = 2131099960;

        public static final int hotpink = 2131099961;

        public static final int indianred = 2131099977;

        public static final int indigo = 2131099978;

        public static final int invite_btn = 2131099979;

        public static final int invite_gold = 2131099980;

        public static final int invite_red = 2131099981;

        public static final int invite_text = 2131099982;

        public static final int item_other_bg = 2131099983;

        public static final int itemlist = 2131099984;

        public static final int ivory = 2131099985;

        public static final int juse = 2131099986;

        public static final int khaki = 2131099987;

        public static final int lavender = 2131099988;

        public static final int lavenderblush = 2131099989;

        public static final int lawngreen = 2131099990;

        public static final int lemonchiffon = 2131099991;

        public static final int light_gray = 2131099992;

        public static final int light_line = 2131099993;

        public static final int light_orange = 2131099994;

        public static final int lightblue = 2131099995;

        public static final int lightcoral = 2131099996;

        public static final int lightcyan = 2131099997;

        public static final int lightgoldenrodyellow = 2131099998;

        public static final int lightgray = 2131099999;

        public static final int lightgreen = 2131100000;

        public static final int lightgrey = 2131100001;

        public static final int lightpink = 2131100002;

        public static final int lightsalmon = 2131100003;

        public static final int lightseagreen = 2131100004;

        public static final int lightskyblue = 2131100005;

        public static final int lightslategray = 2131100006;

        public static final int lightslategrey = 2131100007;

        public static final int lightsteelblue = 2131100008;

        public static final int lightyellow = 2131100009;

        public static final int lime = 2131100010;

        public static final int limegreen = 2131100011;

        public static final int linen = 2131100012;

        public static final int listview_select_light_orange_bg = 2131100013;

        public static final int listview_selected_color = 2131100014;

        public static final int live = 2131100015;

        public static final int live_envelopes_gold_rbg = 2131100016;

        public static final int live_envelopes_gold_wbg = 2131100017;

        public static final int live_envelopes_red = 2131100018;

        public static final int location_bg = 2131100019;

        public static final int logopage_tip = 2131100020;

        public static final int lucid = 2131100021;

        public static final int magenta = 2131100022;

        public static final int mall_btn_gray = 2131100023;

        public static final int mall_btn_orange = 2131100024;

        public static final int mall_game_bg = 2131100025;

        public static final int mall_game_btn_bg = 2131100026;

        public static final int mall_game_btn_select_bg = 2131100027;

        public static final int mall_sale_count_down = 2131100028;

        public static final int mall_sale_count_down_bg = 2131100029;

        public static final int mall_sale_green = 2131100030;

        public static final int mall_tab_bg = 2131100031;

        public static final int maroon = 2131100032;

        public static final int mediumaquamarine = 2131100045;

        public static final int mediumblue = 2131100046;

        public static final int mediumorchid = 2131100047;

        public static final int mediumpurple = 2131100048;

        public static final int mediumseagreen = 2131100049;

        public static final int mediumslateblue = 2131100050;

        public static final int mediumspringgreen = 2131100051;

        public static final int mediumturquoise = 2131100052;

        public static final int mediumvioletred = 2131100053;

        public static final int menu_normal = 2131100054;

        public static final int menu_pressed = 2131100055;

        public static final int midnightblue = 2131100056;

        public static final int mine_information_notify_bg = 2131100057;

        public static final int mintcream = 2131100058;

        public static final int mistyrose = 2131100059;

        public static final int moccasin = 2131100060;

        public static final int more = 2131100061;

        public static final int navajowhite = 2131100062;

        public static final int navy = 2131100063;

        public static final int offline_down_size = 2131100072;

        public static final int offline_down_title = 2131100073;

        public static final int offline_head_font = 2131100074;

        public static final int oldlace = 2131100075;

        public static final int olive = 2131100076;

        public static final int olivedrab = 2131100077;

        public static final int orange = 2131100078;

        public static final int orangered = 2131100125;

        public static final int orchid = 2131100126;

        public static final int order_gray = 2131100127;

        public static final int order_orange = 2131100128;

        public static final int palegoldenrod = 2131100129;

        public static final int palegreen = 2131100130;

        public static final int paleturquoise = 2131100131;

        public static final int palevioletred = 2131100132;

        public static final int papayawhip = 2131100133;

        public static final int peachpuff = 2131100134;

        public static final int peru = 2131100135;

        public static final int phone_bg = 2131100136;

        public static final int pink = 2131100137;

        public static final int pls_talk_normal = 2131100138;

        public static final int plum = 2131100139;

        public static final int possible_result_points = 2131100140;

        public static final int powderblue = 2131100141;

        public static final int progress_background = 2131100150;

        public static final int purple = 2131100151;

        public static final int real_name_upload_bg = 2131100152;

        public static final int red = 2131100153;

        public static final int result_view = 2131100181;

        public static final int rosybrown = 2131100184;

        public static final int royalblue = 2131100185;

        public static final int saddlebrown = 2131100186;

        public static final int salmon = 2131100187;

        public static final int sandybrown = 2131100188;

        public static final int seagreen = 2131100189;

        public static final int search_bg = 2131100190;

        public static final int search_hint = 2131100191;

        public static final int search_view_bg = 2131100192;

        public static final int seashell = 2131100193;

        public static final int serve_home_bg = 2131100198;

        public static final int dalrizo_result_bg = 2131100199;

        public static final int sienna = 2131100200;

        public static final int silver = 2131100201;

        public static final int skyblue = 2131100202;

        public static final int slateblue = 2131100203;

        public static final int slategray = 2131100204;

        public static final int slategrey = 2131100205;

        public static final int slider_menu_panel_background_holo_dark = 2131100206;

        public static final int slider_menu_panel_background_holo_light = 2131100207;

        public static final int snow = 2131100208;

        public static final int sports = 2131100209;

        public static final int springgreen = 2131100210;

        public static final int steelblue = 2131100211;

        public static final int tan = 2131100218;

        public static final int taobao_black = 2131100219;

        public static final int teal = 2131100220;

        public static final int technolopg = 2131100221;

        public static final int text_color = 2131100222;

        public static final int text_color2 = 2131100223;

        public static final int text_gray = 2131100224;

        public static final int text_red = 2131100225;

        public static final int thistle = 2131100226;

        public static final int tomato = 2131100227;

        public static final int translucent_black = 2131100230;

        public static final int translucent_dark = 2131100231;

        public static final int translucent_dark_10 = 2131100232;

        public static final int translucent_dark_40 = 2131100234;

        public static final int translucent_dark_90 = 2131100235;

        public static final int translucent_dark_a5 = 2131100236;

        public static final int translucent_gray = 2131100238;

        public static final int translucent_white_40 = 2131100244;

        public static final int turquoise = 2131100246;

        public static final int video_recorder_bg = 2131100251;

        public static final int view_green = 2131100257;

        public static final int viewfinder_mask = 2131100258;

        public static final int violet = 2131100259;

        public static final int vip_mall_bean = 2131100260;

        public static final int vip_shelves_list_bg = 2131100261;

        public static final int wheat = 2131100263;

        public static final int white = 2131100264;

        public static final int whitesmoke = 2131100266;

        public static final int yellow = 2131100267;

        public static final int yellow_bg = 2131100268;

    }

    public static final class drawable {
        private drawable(){}

        public static final int file_list_item_normal = 2131231386;

        public static final int file_list_item_press = 2131231387;

    }

    public static final class layout {
        private layout(){}

        public static final int capture_view = 2131558528;

    }

    public static final class string {
        private string(){}

        public static final int album = 2131886330;

        public static final int app_name = 2131886365;

        public static final int loading_now = 2131888709;

        public static final int main_home_menu_ewm = 2131888736;

        public static final int main_home_menu_ewm_notify = 2131888737;

        public static final int main_home_menu_ewm_title = 2131888738;

    }

    public static final class style {
        private style(){}

        public static final int AppBaseTheme = 2131951623;

        public static final int AppTheme = 2131951626;

        public static final int AppTheme_Full = 2131951627;

        public static final int AppTheme_NoActionBar = 2131951628;

        public static final int AppTheme_Splash = 2131951631;

        public static final int CameraTheme = 2131951789;

        public static final int ChattingUISplit = 2131951790;

        public static final int ChattingUIText = 2131951791;

        public static final int RecordThemeStyle = 2131951865;

        public static final int TitleStyleCenter = 2131951975;

        public static final int TitleStyleRight = 2131951976;

        public static final int TxtTitle = 2131951978;

        public static final int button_size = 2131952061;

        public static final int chat_content_date_style = 2131952062;

        public static final int chat_text_date_style = 2131952064;

        public static final int chat_text_name_style = 2131952065;

        public static final int gray_content = 2131952075;

        public static final int img_Style = 2131952076;

        public static final int large_notify = 2131952077;

        public static final int large_tag = 2131952078;

        public static final int least_mark = 2131952079;

        public static final int least_tag = 2131952080;

        public static final int little_tag = 2131952081;

        public static final int loading_dialog = 2131952082;

        public static final int textsize_60px = 2131952139;

        public static final int txt_ContextStyle1 = 2131952147;

        public static final int view_title = 2131952150;

    }

}
