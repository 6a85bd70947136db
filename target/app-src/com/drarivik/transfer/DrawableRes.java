package com.drarivik.transfer;

/**
 * Drawable resource ids, backed by the generated R so that they stay constants.
 */
public final class DrawableRes {
    public static final int ICON_FILE_TRANSFER = com.drarivik.ShouJiKongService.R.drawable.icon_file_transfer;
    public static final int ICON_LOCAL_MUSIC_ALBUM = com.drarivik.ShouJiKongService.R.drawable.icon_local_music_album;
    public static final int ICON_LOCAL_RINGTONE_ALBUM = com.drarivik.ShouJiKongService.R.drawable.icon_local_ringtone_album;
    public static final int app_group_icon = com.drarivik.ShouJiKongService.R.drawable.app_group_icon;
    public static final int checkedIcon = com.drarivik.ShouJiKongService.R.drawable.checked_icon;
    public static final int defaultDeviceIcon = com.drarivik.ShouJiKongService.R.drawable.default_device_icon;
    public static final int defaultDrawable = com.drarivik.ShouJiKongService.R.drawable.default_drawable;
    public static final int defaultImage = com.drarivik.ShouJiKongService.R.drawable.default_image;
    public static final int default_image_thumb = com.drarivik.ShouJiKongService.R.drawable.default_image_thumb;
    public static final int default_video_thumb = com.drarivik.ShouJiKongService.R.drawable.default_video_thumb;
    public static final int drawableCheckArrow = com.drarivik.ShouJiKongService.R.drawable.drawable_check_arrow;
    public static final int drawableSelected = com.drarivik.ShouJiKongService.R.drawable.drawable_selected;
    public static final int drawableUnselected = com.drarivik.ShouJiKongService.R.drawable.drawable_unselected;
    public static final int imagePlaceholder = com.drarivik.ShouJiKongService.R.drawable.image_placeholder;
    public static final int image_selected = com.drarivik.ShouJiKongService.R.drawable.image_selected;
    public static final int image_unselected = com.drarivik.ShouJiKongService.R.drawable.image_unselected;
    public static final int loadingAnimation = com.drarivik.ShouJiKongService.R.drawable.loading_animation;
    public static final int music_group_icon = com.drarivik.ShouJiKongService.R.drawable.music_group_icon;
    public static final int notebookIcon = com.drarivik.ShouJiKongService.R.drawable.notebook_icon;
    public static final int picture_group_icon = com.drarivik.ShouJiKongService.R.drawable.picture_group_icon;
    public static final int progress_fill = com.drarivik.ShouJiKongService.R.drawable.progress_fill;
    public static final int progress_light = com.drarivik.ShouJiKongService.R.drawable.progress_light;
    public static final int uncheckedIcon = com.drarivik.ShouJiKongService.R.drawable.unchecked_icon;
    public static final int videoPlaceholder = com.drarivik.ShouJiKongService.R.drawable.video_placeholder;
    public static final int video_group_icon = com.drarivik.ShouJiKongService.R.drawable.video_group_icon;
}
