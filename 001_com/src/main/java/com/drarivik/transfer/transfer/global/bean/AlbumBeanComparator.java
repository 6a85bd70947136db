/*
 * Sorts albums by ascending group type, then ascending rank, then ascending type, then name; the
 * first key that differs decides the result. For example, group 1 against group 3 gives -1
 * whatever the ranks are. Because it is a raw Comparator, compare casts both arguments, so any
 * object that is not an AlbumBean throws ClassCastException.
 */
package com.drarivik.transfer.transfer.global.bean;

import com.drarivik.transfer.common.utils.log.Logger;

import java.util.Comparator;

/**
 * 相册排序比较器
 */
public class AlbumBeanComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        AlbumBean album1 = (AlbumBean) obj1;
        AlbumBean album2 = (AlbumBean) obj2;
        return compareAlbums(album1, album2);
    }

    /**
     * Precondition: display names and names must be non-null, because equals and compareTo are
     * called on them directly.
     */
    public int compareAlbums(AlbumBean album1, AlbumBean album2) {
        String displayName1 = album1.getDisplayName();
        String displayName2 = album2.getDisplayName();
        if((displayName1.equals("\u672c\u5730\u89c6\u9891") && displayName2.equals("\u624b\u673a\u5f55\u50cf"))
                || (displayName2.equals("\u672c\u5730\u89c6\u9891") && displayName1.equals("\u624b\u673a\u5f55\u50cf"))) {
            Logger.log("AlbumBean", "wait");
        }
        
        int compareResult = -1;
        // 分组比较
        int grouptype1 = album1.getGroupType();
        int grouptype2 = album2.getGroupType();
        
        if(grouptype1 < grouptype2) {
            compareResult = -1;
            return compareResult;
        } else if( grouptype1 > grouptype2) {
            compareResult = 1;
            return compareResult;
        }else {
            //组内的比较
            long rank1 =  album1.getRank();
            long rank2 = album2.getRank();
            if (rank1 > rank2) {
                // album1.rank > album2.rank
                compareResult = 1;
            } else if (rank1 < rank2) {
                // album1.rank < album2.rank
                compareResult = -1;
            } else {
                int type1 = album1.getType();
                int type2 = album2.getType();

                if (type1 > type2) {
                    // album1.type > album2.type
                    compareResult = 1;
                } else if (type1 < type2) {
                    // album1.type < album2.type
                    compareResult = -1;
                } else {
                    String name1 = album1.getName();
                    String name2 = album2.getName();
                    // String.compareTo compares UTF-16 code units and is case-sensitive, so "Zoo"
                    // sorts before "abc".
                    compareResult = name1.compareTo(name2);
                }
            }
        }
        return compareResult;
    }
}
