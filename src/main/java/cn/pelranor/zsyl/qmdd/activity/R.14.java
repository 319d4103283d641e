package cn.pelranor.zsyl.qmdd.activity;

public final class R {

    public static final class styleable {
        private styleable() {}

        public static final int[] CalendarLayout = {
                2130968686, 2130968692, 2130968774, 2130968858 };
        public static final int CalendarLayout_calendar_content_view_id = 0;
        public static final int CalendarLayout_calendar_show_mode = 1;
        public static final int CalendarLayout_default_status = 2;
        public static final int CalendarLayout_gesture_mode = 3;

        public static final int[] CalendarView = {
                2130968687, 2130968688, 2130968689, 2130968690, 2130968691,
                2130968754, 2130968755, 2130968756, 2130968757, 2130968768, 2130968985, 2130968992, 2130968993,
                2130968994, 2130968995, 2130968996, 2130969001, 2130969002, 2130969003, 2130969004, 2130969014,
                2130969015, 2130969016, 2130969017, 2130969049, 2130969050, 2130969187, 2130969188, 2130969189,
                2130969190, 2130969191, 2130969202, 2130969206, 2130969207, 2130969208, 2130969366, 2130969367,
                2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375,
                2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393,
                2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401,
                2130969402, 2130969403, 2130969404, 2130969405, 2130969406 };
        public static final int CalendarView_calendar_height = 0;
        public static final int CalendarView_calendar_match_parent = 1;
        public static final int CalendarView_calendar_padding = 2;
        public static final int CalendarView_calendar_padding_left = 3;
        public static final int CalendarView_calendar_padding_right = 4;
        public static final int CalendarView_current_day_lunar_text_color = 5;
        public static final int CalendarView_current_day_text_color = 6;
        public static final int CalendarView_current_month_lunar_text_color = 7;
        public static final int CalendarView_current_month_text_color = 8;
        public static final int CalendarView_day_text_size = 9;
        public static final int CalendarView_lunar_text_size = 10;
        public static final int CalendarView_max_multi_select_size = 11;
        public static final int CalendarView_max_select_range = 12;
        public static final int CalendarView_max_year = 13;
        public static final int CalendarView_max_year_day = 14;
        public static final int CalendarView_max_year_month = 15;
        public static final int CalendarView_min_select_range = 16;
        public static final int CalendarView_min_year = 17;
        public static final int CalendarView_min_year_day = 18;
        public static final int CalendarView_min_year_month = 19;
        public static final int CalendarView_month_view = 20;
        public static final int CalendarView_month_view_auto_select_day = 21;
        public static final int CalendarView_month_view_scrollable = 22;
        public static final int CalendarView_month_view_show_mode = 23;
        public static final int CalendarView_other_month_lunar_text_color = 24;
        public static final int CalendarView_other_month_text_color = 25;
        public static final int CalendarView_scheme_lunar_text_color = 26;
        public static final int CalendarView_scheme_month_text_color = 27;
        public static final int CalendarView_scheme_text = 28;
        public static final int CalendarView_scheme_text_color = 29;
        public static final int CalendarView_scheme_theme_color = 30;
        public static final int CalendarView_select_mode = 31;
        public static final int CalendarView_selected_lunar_text_color = 32;
        public static final int CalendarView_selected_text_color = 33;
        public static final int CalendarView_selected_theme_color = 34;
        public static final int CalendarView_week_background = 35;
        public static final int CalendarView_week_bar_height = 36;
        public static final int CalendarView_week_bar_view = 37;
        public static final int CalendarView_week_line_background = 38;
        public static final int CalendarView_week_line_margin = 39;
        public static final int CalendarView_week_start_with = 40;
        public static final int CalendarView_week_text_color = 41;
        public static final int CalendarView_week_text_size = 42;
        public static final int CalendarView_week_view = 43;
        public static final int CalendarView_week_view_scrollable = 44;
        public static final int CalendarView_year_view = 45;
        public static final int CalendarView_year_view_background = 46;
        public static final int CalendarView_year_view_current_day_text_color = 47;
        public static final int CalendarView_year_view_day_text_color = 48;
        public static final int CalendarView_year_view_day_text_size = 49;
        public static final int CalendarView_year_view_month_height = 50;
        public static final int CalendarView_year_view_month_padding_bottom = 51;
        public static final int CalendarView_year_view_month_padding_left = 52;
        public static final int CalendarView_year_view_month_padding_right = 53;
        public static final int CalendarView_year_view_month_padding_top = 54;
        public static final int CalendarView_year_view_month_text_color = 55;
        public static final int CalendarView_year_view_month_text_size = 56;
        public static final int CalendarView_year_view_padding = 57;
        public static final int CalendarView_year_view_padding_left = 58;
        public static final int CalendarView_year_view_padding_right = 59;
        public static final int CalendarView_year_view_scheme_color = 60;
        public static final int CalendarView_year_view_scrollable = 61;
        public static final int CalendarView_year_view_select_text_color = 62;
        public static final int CalendarView_year_view_week_height = 63;
        public static final int CalendarView_year_view_week_text_color = 64;
        public static final int CalendarView_year_view_week_text_size = 65;

        public static final int[] CircleImageView = {
                2130968705, 2130968706, 2130968707, 2130968708 };
        public static final int CircleImageView_civ_border_color = 0;
        public static final int CircleImageView_civ_border_overlay = 1;
        public static final int CircleImageView_civ_border_width = 2;
        public static final int CircleImageView_civ_fill_color = 3;

        public static final int[] CirclePgBar = {
                2130968782, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072,
                2130969073, 2130969074 };
        public static final int CirclePgBar_directionType = 0;
        public static final int CirclePgBar_pg_back_color = 1;
        public static final int CirclePgBar_pg_current = 2;
        public static final int CirclePgBar_pg_front_color = 3;
        public static final int CirclePgBar_pg_max = 4;
        public static final int CirclePgBar_pg_text_color = 5;
        public static final int CirclePgBar_pg_textsize = 6;
        public static final int CirclePgBar_pg_width = 7;

        public static final int[] Custom_Round_Image_View = {
                2130968883, 2130968960, 2130968961, 2130969150, 2130969151 };
        public static final int Custom_Round_Image_View_img_radius = 0;
        public static final int Custom_Round_Image_View_left_bottom_radius = 1;
        public static final int Custom_Round_Image_View_left_top_radius = 2;
        public static final int Custom_Round_Image_View_right_bottom_radius = 3;
        public static final int Custom_Round_Image_View_right_top_radius = 4;

        public static final int[] Edit_Text_View = {
                2130968669, 2130968740, 2130968741, 2130968742, 2130968743,
                2130968744, 2130969225, 2130969226, 2130969227, 2130969228, 2130969239, 2130969241, 2130969326 };
        public static final int Edit_Text_View_bottom_line_color = 0;
        public static final int Edit_Text_View_content_drawable_pad = 1;
        public static final int Edit_Text_View_content_gravity = 2;
        public static final int Edit_Text_View_content_hint = 3;
        public static final int Edit_Text_View_content_left_img = 4;
        public static final int Edit_Text_View_content_rignt_img = 5;
        public static final int Edit_Text_View_show_color = 6;
        public static final int Edit_Text_View_show_content = 7;
        public static final int Edit_Text_View_show_content_left = 8;
        public static final int Edit_Text_View_show_content_pright = 9;
        public static final int Edit_Text_View_show_text_style = 10;
        public static final int Edit_Text_View_show_title = 11;
        public static final int Edit_Text_View_todetail_src = 12;

        public static final int[] HorizontalListView = {
                16842976, 16843049, 16843685, 2130968788 };
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;

        public static final int[] LineWrapLayout = {
                2130968699, 2130968700, 2130968871, 2130969352 };
        public static final int LineWrapLayout_child_height = 0;
        public static final int LineWrapLayout_child_width = 1;
        public static final int LineWrapLayout_horizontal_spacing = 2;
        public static final int LineWrapLayout_vertical_spacing = 3;

        public static final int[] Line_grid_view = {
                2130968789, 2130968790 };
        public static final int Line_grid_view_divider_color = 0;
        public static final int Line_grid_view_divider_height = 1;

        public static final int[] NameInputBox = {
                2130968652, 2130968868, 2130969028 };
        public static final int NameInputBox_background = 0;
        public static final int NameInputBox_hint = 1;
        public static final int NameInputBox_name = 2;

        public static final int[] NumberPicker = {
                2130968769, 2130968886, 2130968887, 2130968888, 2130968889,
                2130968890, 2130969205, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969252,
                2130969357 };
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

        public static final int[] PagerSlidingTabStrip = {
                2130969103, 2130969104, 2130969105, 2130969106, 2130969107,
                2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113 };
        public static final int PagerSlidingTabStrip_pstsDividerColor = 0;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 1;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 2;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 4;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 5;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 6;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 8;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 9;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 10;

        public static final int[] PullToRefresh = {
                2130968625, 2130968862, 2130968863, 2130969013, 2130969114,
                2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122,
                2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130,
                2130969131, 2130969132 };
        public static final int PullToRefresh_adapterViewBackground = 0;
        public static final int PullToRefresh_headerBackground = 1;
        public static final int PullToRefresh_headerTextColor = 2;
        public static final int PullToRefresh_modes = 3;
        public static final int PullToRefresh_ptrAdapterViewBackground = 4;
        public static final int PullToRefresh_ptrAnimationStyle = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 7;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 9;
        public static final int PullToRefresh_ptrDrawableTop = 10;
        public static final int PullToRefresh_ptrHeaderBackground = 11;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 12;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 13;
        public static final int PullToRefresh_ptrHeaderTextColor = 14;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 15;
        public static final int PullToRefresh_ptrMode = 16;
        public static final int PullToRefresh_ptrOverScroll = 17;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 18;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 19;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 20;
        public static final int PullToRefresh_ptrShowIndicator = 21;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 22;

        public static final int[] SideBar = {
                2130968667, 2130968750, 2130968986, 2130969005, 2130969033 };
        public static final int SideBar_bg_color = 0;
        public static final int SideBar_ctextcolor = 1;
        public static final int SideBar_m_textsize = 2;
        public static final int SideBar_mline_height = 3;
        public static final int SideBar_ntextcolor = 4;

        public static final int[] SlidingMenu = {
                2130968664, 2130968665, 2130968666, 2130968813, 2130968815, 2130969012,
                2130969214, 2130969215, 2130969216, 2130969217, 2130969334, 2130969335, 2130969353, 2130969355 };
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

        public static final int[] SwipeLayout = {
                2130968793, 2130969230 };
        public static final int SwipeLayout_drag_edge = 0;
        public static final int SwipeLayout_show_mode = 1;

        public static final int[] SwipeListView = {
                2130969271, 2130969272, 2130969273, 2130969274, 2130969275,
                2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282 };
        public static final int SwipeListView_swipeActionLeft = 0;
        public static final int SwipeListView_swipeActionRight = 1;
        public static final int SwipeListView_swipeAnimationTime = 2;
        public static final int SwipeListView_swipeBackView = 3;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeDrawableChecked = 5;
        public static final int SwipeListView_swipeDrawableUnchecked = 6;
        public static final int SwipeListView_swipeFrontView = 7;
        public static final int SwipeListView_swipeMode = 8;
        public static final int SwipeListView_swipeOffsetLeft = 9;
        public static final int SwipeListView_swipeOffsetRight = 10;
        public static final int SwipeListView_swipeOpenOnLongPress = 11;

        public static final int[] TCPointSeekBar = {
                2130969096, 2130969097, 2130969098, 2130969099, 2130969100,
                2130969101, 2130969102 };
        public static final int TCPointSeekBar_psb_backgroundColor = 0;
        public static final int TCPointSeekBar_psb_bufferColor = 1;
        public static final int TCPointSeekBar_psb_max = 2;
        public static final int TCPointSeekBar_psb_progress = 3;
        public static final int TCPointSeekBar_psb_progressColor = 4;
        public static final int TCPointSeekBar_psb_progressHeight = 5;
        public static final int TCPointSeekBar_psb_thumbBackground = 6;

        public static final int[] TextSizeBottomBar = {
                2130968638, 2130968639, 2130968752, 2130968753, 2130968963,
                2130968964, 2130968965, 2130968966, 2130969347 };
        public static final int TextSizeBottomBar_array_set = 0;
        public static final int TextSizeBottomBar_array_show = 1;
        public static final int TextSizeBottomBar_current_circle_color = 2;
        public static final int TextSizeBottomBar_current_circle_width = 3;
        public static final int TextSizeBottomBar_line_color = 4;
        public static final int TextSizeBottomBar_line_height = 5;
        public static final int TextSizeBottomBar_line_text_space = 6;
        public static final int TextSizeBottomBar_line_width = 7;
        public static final int TextSizeBottomBar_ts_textcolor = 8;

        public static final int[] VisualizerView = {
                2130968576, 2130968577, 2130968578, 2130968579, 2130968580,
                2130968581 };
        public static final int VisualizerView_SpectrumColor = 0;
        public static final int VisualizerView_SpectrumColor_show = 1;
        public static final int VisualizerView_SpectrumNum = 2;
        public static final int VisualizerView_SpectrumPg = 3;
        public static final int VisualizerView_SpectrumType = 4;
        public static final int VisualizerView_SpectrumWidth = 5;

        public static final int[] WordLogoView = {
                2130968883, 2130968960, 2130968961, 2130969150, 2130969151,
                2130969236, 2130969237, 2130969238 };
        public static final int WordLogoView_img_radius = 0;
        public static final int WordLogoView_left_bottom_radius = 1;
        public static final int WordLogoView_left_top_radius = 2;
        public static final int WordLogoView_right_bottom_radius = 3;
        public static final int WordLogoView_right_top_radius = 4;
        public static final int WordLogoView_show_text = 5;
        public static final int WordLogoView_show_text_bg = 6;
        public static final int WordLogoView_show_text_color = 7;
    }

    public static final class xml {
        private xml() {}

        public static final int appwidget_provider = 2132082688;
        public static final int file_paths = 2132082690;
        public static final int network_security_config = 2132082691;
    }
}
