package com.drarivik.export_jar.dsm.backup.bean;

import com.drarivik.export_jar.util2.StringUtil;

public abstract class AbsBackupBean {

    protected abstract CharSequence arrangeUniqueInfo();

    protected static CharSequence concatInfo(Object... objArray) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objArray) {
            if (o != null)
                sb.append(o);
        }
        return sb;
    }

    public final String generateKey() {
        CharSequence info = arrangeUniqueInfo();
        return StringUtil.md5(info.toString());
    }

}
