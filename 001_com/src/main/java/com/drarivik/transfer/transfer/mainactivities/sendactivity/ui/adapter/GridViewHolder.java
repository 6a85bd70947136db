/*
 * Holds the four thumbnail slots of one grid row and binds them to a four-item slice of an image
 * or video bean list. SendListAdapter fills the slots and the row footer when it inflates a row,
 * then calls bindThumbs on every rebind. Each visible slot gets its transfer state, its bean as
 * tag, and a thumbnail. The thumbnail comes from NativeImageLoader's cache or is a placeholder,
 * and a ThumbLoadCallback is left to show the loaded bitmap later.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.drarivik.transfer.DeviceIconRes;
import com.drarivik.transfer.common.utils.FormatUtils;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader;
import com.drarivik.transfer.transfer.widget.ImageState;
import com.drarivik.transfer.transfer.widget.KTransferImageView;

import java.util.List;

/**
 * <B>类说明</B>： 图片、视频分组中一行四个缩略图的视图持有者
 */

class GridViewHolder {
    /**
     * Kept so each ThumbLoadCallback created during binding can receive this holder.
     */
    final SendListAdapter adapter;
    KTransferImageView[] thumbViews;
    View rowView;

    GridViewHolder(SendListAdapter adapter) {
        this.adapter = adapter;
        thumbViews = new KTransferImageView[4];
    }

    /**
     * Row childPosition covers list items childPosition*4 through childPosition*4+3, and slots
     * past the end of the list are hidden. Example: with 10 items, row 2 starts at index 8, so
     * slots 0 and 1 show items 8 and 9 and slots 2 and 3 go invisible.
     */
    public <T> void bindThumbs(int groupPosition, int childPosition,
            List<T> list, boolean editMode, boolean scrolling, boolean isVideo) {
        int listSize = list.size();
        int startIndex = childPosition * 4;

        for (int i = 0; i < 4; ++i) {
            KTransferImageView view = thumbViews[i];
            int currentIndex = startIndex + i;
            if (currentIndex < listSize) {
                view.setVisibility(View.VISIBLE);
                MediaBean info = (MediaBean) list.get(currentIndex);

                // Edit mode draws idle items as ERROR and in-progress items as DONE. Otherwise
                // progress is a percentage: 30 of 120 transferred gives 3000 / 120 = 25. A zero
                // size skips the progress update.
                switch (info.getState()) {
                    case IDLE:
                        view.setState(editMode ? ImageState.ERROR : ImageState.IDLE);
                        break;

                    case DOING:
                        if (editMode) {
                            view.setState(ImageState.DONE);
                        } else {
                            view.setState(ImageState.DOING);
                            if (info.getSize() > 0) {
                                view.setProgress((int) (info.getTransferedSize() * 100 / info.getSize()));
                            }
                        }
                        break;

                    case DONE:
                        view.setState(ImageState.DONE);
                        break;

                    case ERROR:
                        view.setState(ImageState.ERROR);
                        break;
                }

                String path = info.getPath();
                // isVideo alone decides which bean class supplies the thumbnail path, so the list
                // must hold VideoBean items when it is true and ImageBean items when it is false.
                String prefix = isVideo ? ((VideoBean) info).getThumbPath()
                        : ((ImageBean) info).getThumbPath();

                // ThumbLoadCallback reads this tag when a load finishes, to check that the slot
                // still shows the same file.
                if (info instanceof ImageBean) {
                    view.setTag((ImageBean) info);
                } else if (info instanceof VideoBean) {
                    view.setTag((VideoBean) info);
                } else {
                    view.setTag(info);
                }

                // 加载图片
                Bitmap cacheThumb = null;
                // An empty path skips the loader, leaving cacheThumb null so the placeholder is
                // used. The loader receives the thumbnail path, the file path, the shared 120x120
                // size and the negated scrolling flag.
                if (!FormatUtils.isEmpty(path)) {
                    cacheThumb = NativeImageLoader.getInstance()
                            .loadNativeImage(prefix, path, SendListAdapter.THUMB_SIZE,
                                    new ThumbLoadCallback(this, view),
                                    !scrolling);
                }
                if (cacheThumb != null) {
                    view.getImageView().setImageBitmap(cacheThumb);
                } else {
                    // The video placeholder goes into the background with the drawable cleared, so
                    // an old bitmap from a recycled slot does not cover it. The image placeholder
                    // replaces the drawable itself.
                    if (isVideo) {
                        view.getImageView().setImageDrawable(null);
                        view.getImageView().setBackgroundResource(DeviceIconRes.video_thumb_placeholder);
                    } else {
                        view.getImageView().setImageResource(DeviceIconRes.image_thumb_placeholder);
                    }
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty slots' space, so the filled slots of
                // a partial last row keep their column positions.
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
