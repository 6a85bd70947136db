/*
 * Sorts AlbumBean entries for display: the raw Comparator casts both arguments and hands them to
 * compareItems, which orders by group type, then rank, then type, and breaks any remaining tie by
 * name.
 */
package com.drarivik.transfer.transfer.global.bean;

import com.drarivik.transfer.common.utils.AppLog;

import java.util.Comparator;

/**
 * Orders albums by group type, rank, type and then name.
 */
public class MediaItemComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        // Both arguments must be AlbumBean instances; any other type makes the cast throw
        // ClassCastException.
        return compareItems((AlbumBean) lhs, (AlbumBean) rhs);
    }

    /**
     *
     * @param leftEntry
     * @param rightEntry
     * @return negative if left sorts before right,
     *         0 if both are equal,
     *         positive if left sorts after right
     */
    public int compareItems(AlbumBean leftEntry, AlbumBean rightEntry) {
        int retVal = -1;
        String leftName = leftEntry.getDisplayName();
        String rightName = rightEntry.getDisplayName();
        if ((leftName.equals("本地视频") && rightName.equals("手机录像"))
                || (rightName.equals("本地视频") && leftName.equals("手机录像"))) {
            AppLog.debug("AlbumBean", "wait");
        }

        // Explicit < and > tests keep each step's result at -1 or 1, and a later key is read only
        // on a tie. For example, group type 1 against 2 gives -1 whatever the ranks are.
        if (leftEntry.getGroupType() < rightEntry.getGroupType()) {
            retVal = -1;
        } else if (leftEntry.getGroupType() > rightEntry.getGroupType()) {
            retVal = 1;
        } else {
            if (leftEntry.getRank() < rightEntry.getRank()) {
                retVal = -1;
            } else if (leftEntry.getRank() > rightEntry.getRank()) {
                retVal = 1;
            } else {
                if (leftEntry.getType() < rightEntry.getType()) {
                    retVal = -1;
                } else if (leftEntry.getType() > rightEntry.getType()) {
                    retVal = 1;
                } else {
                    // Only when group type, rank and type all match does the order fall to
                    // String.compareTo on getName, which is case-sensitive and lexicographic. This
                    // key is getName, not the display name read above.
                    retVal = leftEntry.getName().compareTo(rightEntry.getName());
                }
            }
        }
        return retVal;
    }
}
