/*
 * Sorts AppBean objects by display name with case-sensitive String.compareTo. A null display name
 * on the first bean throws NullPointerException, and any argument that is not an AppBean throws
 * ClassCastException.
 */
package com.drarivik.transfer.transfer.global.bean;

import java.util.Comparator;

/**
 * 应用排序比较器
 */
public class AppBeanComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        AppBean bean1 = (AppBean) obj1;
        AppBean bean2 = (AppBean) obj2;
        return compareAppBeans(bean1, bean2);
    }

    public int compareAppBeans(AppBean appBean1, AppBean appBean2) {
        String name1 = appBean1.getDisplayName();
        String name2 = appBean2.getDisplayName();
        return name1.compareTo(name2);
    }
}
