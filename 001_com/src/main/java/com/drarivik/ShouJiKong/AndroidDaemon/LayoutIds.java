package com.drarivik.ShouJiKong.AndroidDaemon;

/**
 * Layout resource ids, backed by the generated R so that they stay constants.
 */
public final class LayoutIds {
    public static final int appListPopup = R.layout.app_list_popup;
    public static final int appListPopupItem = R.layout.app_list_popup_item;
    public static final int appTabBar = R.layout.app_tab_bar;
    public static final int app_catalog_fragment = R.layout.app_catalog_fragment;
    public static final int app_grid_item_view = R.layout.app_grid_item_view;
    public static final int appdetail_recmd_app_view = R.layout.appdetail_recmd_app_view;
    public static final int bannerNotice = R.layout.banner_notice;
    public static final int banner_app_item = R.layout.banner_app_item;
    public static final int banner_layout_item = R.layout.banner_layout_item;
    public static final int banner_tag_item = R.layout.banner_tag_item;
    public static final int catalog_fragment = R.layout.catalog_fragment;
    public static final int catalog_normal_item = R.layout.catalog_normal_item;
    public static final int catalog_pinned_header = R.layout.catalog_pinned_header;
    public static final int download_tab_bar = R.layout.download_tab_bar;
    public static final int downloading_fragment = R.layout.downloading_fragment;
    public static final int downloading_list_header = R.layout.downloading_list_header;
    public static final int first_startup_guide = R.layout.first_startup_guide;
    public static final int first_startup_guide_ex = R.layout.first_startup_guide_ex;
    public static final int fragment_recommendation = R.layout.fragment_recommendation;
    public static final int fragment_timeline = R.layout.fragment_timeline;
    public static final int fragment_topic_recommend = R.layout.fragment_topic_recommend;
    public static final int game_catalog_fragment = R.layout.game_catalog_fragment;
    public static final int game_daily_app_list = R.layout.game_daily_app_list;
    public static final int game_recommend_fragment = R.layout.game_recommend_fragment;
    public static final int game_tab_bar = R.layout.game_tab_bar;
    public static final int game_top_ten_fragment = R.layout.game_top_ten_fragment;
    public static final int guide_page_first = R.layout.guide_page_first;
    public static final int guide_page_second = R.layout.guide_page_second;
    public static final int home_catalog_item = R.layout.home_catalog_item;
    public static final int main_menu = R.layout.main_menu;
    public static final int main_menu_anchor = R.layout.main_menu_anchor;
    public static final int recommendDialog = R.layout.recommend_dialog;
    public static final int recommendation_header = R.layout.recommendation_header;
    public static final int recommendation_tabs = R.layout.recommendation_tabs;
    public static final int tabPopup = R.layout.tab_popup;
    public static final int top_ten_footer = R.layout.top_ten_footer;
    public static final int top_ten_fragment = R.layout.top_ten_fragment;
    public static final int top_ten_grid_header = R.layout.top_ten_grid_header;
    public static final int top_ten_row = R.layout.top_ten_row;
    public static final int top_three_header = R.layout.top_three_header;
    public static final int topicBannerItem = R.layout.topic_banner_item;
    public static final int topic_row = R.layout.topic_row;
    public static final int web_page_activity = R.layout.web_page_activity;
}
