package cn.pelranor.zsyl;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int behindOffset = 2130968664;
        public static final int behindScrollScale = 2130968665;
        public static final int behindWidth = 2130968666;
        public static final int child_height = 2130968699;
        public static final int child_width = 2130968700;
        public static final int defaultColor = 2130968769;
        public static final int dividerWidth = 2130968788;
        public static final int fadeDegree = 2130968813;
        public static final int fadeEnabled = 2130968815;
        public static final int horizontal_spacing = 2130968871;
        public static final int internalLayout = 2130968886;
        public static final int internalMaxHeight = 2130968887;
        public static final int internalMaxWidth = 2130968888;
        public static final int internalMinHeight = 2130968889;
        public static final int internalMinWidth = 2130968890;
        public static final int mode = 2130969012;
        public static final int numberPickerStyle = 2130969034;
        public static final int selectedColor = 2130969205;
        public static final int selectionDivider = 2130969209;
        public static final int selectionDividerHeight = 2130969210;
        public static final int selectionDividersDistance = 2130969211;
        public static final int selectorDrawable = 2130969214;
        public static final int selectorEnabled = 2130969215;
        public static final int shadowDrawable = 2130969216;
        public static final int shadowWidth = 2130969217;
        public static final int slantedBackgroundColor = 2130969246;
        public static final int slantedLength = 2130969247;
        public static final int slantedMode = 2130969248;
        public static final int slantedText = 2130969249;
        public static final int slantedTextColor = 2130969250;
        public static final int slantedTextSize = 2130969251;
        public static final int solidColor = 2130969252;
        public static final int touchModeAbove = 2130969334;
        public static final int touchModeBehind = 2130969335;
        public static final int vertical_spacing = 2130969352;
        public static final int viewAbove = 2130969353;
        public static final int viewBehind = 2130969355;
        public static final int virtualButtonPressedDrawable = 2130969357;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int about_icon = 2131230826;
        public static final int default_ddgc_logo = 2131231183;
        public static final int default_ddgc_logo_chatpic = 2131231184;
        public static final int ic_launcher = 2131231596;
        public static final int item_background_holo_light = 2131231638;
        public static final int lucid = 2131231782;
        public static final int nosdcard_app = 2131231831;
        public static final int qmfw_a_1080_r10_c4_s1 = 2131231960;
        public static final int usercenter1_r9_c1_s1 = 2131232464;

        private drawable() {
        }
    }

    public static final class id {
        public static final int fullscreen = 2131363132;
        public static final int left = 2131363817;
        public static final int left_bottom = 2131363819;
        public static final int left_bottom_triangle = 2131363820;
        public static final int left_triangle = 2131363825;
        public static final int margin = 2131364161;
        public static final int np__numberpicker_input = 2131364373;
        public static final int right = 2131364985;
        public static final int right_bottom = 2131364988;
        public static final int right_bottom_triangle = 2131364989;
        public static final int right_triangle = 2131364997;

        private id() {
        }
    }

    public static final class layout {
        public static final int number_picker_with_selector_wheel = 2131559293;

        private layout() {
        }
    }

    public static final class string {
        public static final int IMPort = 2131886082;
        public static final int IMServerIp = 2131886083;
        public static final int about_project_url = 2131886116;
        public static final int alipay_pay_post = 2131886331;
        public static final int crowd_pic_http = 2131886945;
        public static final int crowd_pic_http_des = 2131886946;
        public static final int gw_video_http = 2131888378;
        public static final int head_http = 2131888389;
        public static final int io_gfim_http = 2131888570;
        public static final int io_head_http = 2131888571;
        public static final int io_pic_http = 2131888572;
        public static final int io_qmdd_http = 2131888573;
        public static final int io_qmdd_mall_http = 2131888574;
        public static final int io_qmdd_serve_http = 2131888575;
        public static final int io_upload_file_http = 2131888576;
        public static final int io_upload_tx_http = 2131888577;
        public static final int ipay_back_http = 2131888578;
        public static final int mood_http = 2131889122;
        public static final int mood_pic_http = 2131889123;
        public static final int my_project_url = 2131889182;
        public static final int pay_http = 2131889508;
        public static final int psw_http = 2131889628;
        public static final int real_name_http = 2131889702;
        public static final int real_name_url = 2131889704;
        public static final int regedit_num = 2131889756;
        public static final int regedit_url = 2131889759;
        public static final int rule_agreement = 2131889853;
        public static final int rule_document_http = 2131889854;
        public static final int rule_entry_statement = 2131889855;
        public static final int rule_event_rules = 2131889856;
        public static final int rule_function_introduction = 2131889857;
        public static final int rule_glory = 2131889858;
        public static final int rule_help_feedback = 2131889859;
        public static final int rule_qmdd = 2131889860;
        public static final int rule_qualification_information = 2131889861;
        public static final int rule_shelf_information = 2131889862;
        public static final int rule_sports_bean_rule = 2131889863;
        public static final int rule_version_detail = 2131889864;
        public static final int rule_sydeNex = 2131889865;
        public static final int servlet_url = 2131890214;
        public static final int simple_project_url = 2131890462;
        public static final int trends_info_http = 2131890714;
        public static final int upload_pic_http = 2131890768;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131951623;
        public static final int AppTheme = 2131951626;
        public static final int NPWidget = 2131951836;
        public static final int NPWidget_Holo_Light_NumberPicker = 2131951839;
        public static final int NPWidget_Holo_NumberPicker = 2131951840;
        public static final int NPWidget_NumberPicker = 2131951843;

        private style() {
        }
    }

    public static final class styleable {
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;
        public static final int LineWrapLayout_child_height = 0;
        public static final int LineWrapLayout_child_width = 1;
        public static final int LineWrapLayout_horizontal_spacing = 2;
        public static final int LineWrapLayout_vertical_spacing = 3;
        public static final int NumberPicker_defaultColor = 0;
        public static final int NumberPicker_internalLayout = 1;
        public static final int NumberPicker_internalMaxHeight = 2;
        public static final int NumberPicker_internalMaxWidth = 3;
        public static final int NumberPicker_internalMinHeight = 4;
        public static final int NumberPicker_internalMinWidth = 5;
        public static final int NumberPicker_selectedColor = 6;
        public static final int NumberPicker_selectionDivider = 7;
        public static final int NumberPicker_selectionDividerHeight = 8;
        public static final int NumberPicker_selectionDividersDistance = 9;
        public static final int NumberPicker_selectionLeftRight = 10;
        public static final int NumberPicker_selectionLeftRightRadius = 11;
        public static final int NumberPicker_solidColor = 12;
        public static final int NumberPicker_virtualButtonPressedDrawable = 13;
        public static final int RotateTextView_slantedBackgroundColor = 0;
        public static final int RotateTextView_slantedLength = 1;
        public static final int RotateTextView_slantedMode = 2;
        public static final int RotateTextView_slantedText = 3;
        public static final int RotateTextView_slantedTextColor = 4;
        public static final int RotateTextView_slantedTextSize = 5;
        public static final int SlidingMenu_behindOffset = 0;
        public static final int SlidingMenu_behindScrollScale = 1;
        public static final int SlidingMenu_behindWidth = 2;
        public static final int SlidingMenu_fadeDegree = 3;
        public static final int SlidingMenu_fadeEnabled = 4;
        public static final int SlidingMenu_mode = 5;
        public static final int SlidingMenu_selectorDrawable = 6;
        public static final int SlidingMenu_selectorEnabled = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 10;
        public static final int SlidingMenu_touchModeBehind = 11;
        public static final int SlidingMenu_viewAbove = 12;
        public static final int SlidingMenu_viewBehind = 13;
        public static final int[] HorizontalListView = {16842976, 16843049, 16843685, 2130968788};
        public static final int[] LineWrapLayout = {2130968699, 2130968700, 2130968871, 2130969352};
        public static final int[] NumberPicker = {2130968769, 2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130969205, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969252, 2130969357};
        public static final int[] RotateTextView = {2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251};
        public static final int[] SlidingMenu = {2130968664, 2130968665, 2130968666, 2130968813, 2130968815, 2130969012, 2130969214, 2130969215, 2130969216, 2130969217, 2130969334, 2130969335, 2130969353, 2130969355};

        private styleable() {
        }
    }
}
