package com.drarivik.transfer.transfer.global.bean;

import java.util.Comparator;

/**
 * 音频排序比较器
 */
public class MusicBeanComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        MusicBean bean1 = (MusicBean) obj1;
        MusicBean bean2 = (MusicBean) obj2;
        return compareMusicBeans(bean1, bean2);
    }

    /**
     * Higher play count comes first. Equal counts fall back to title order, so titles must be
     * non-null.
     */
    public int compareMusicBeans(MusicBean bean1, MusicBean bean2) {
        int count1 = bean1.getPlayCount();
        int count2 = bean2.getPlayCount();
        if(count1 < count2) {
            return 1;
        }else if(count1 == count2) {
            return bean1.getTitle().compareTo(bean2.getTitle());
        }else {
            return -1;
        }
    }
}
