/*
 * Accepts a file name when the text from its last dot onward matches one of
 * ImageScaner.IMAGE_SUFFIXS, ignoring case; ImageScaner passes it to File.list to count a folder's
 * images.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 获取指定文件夹中图片的个数的filter
 */
class ImageFileFilter implements FilenameFilter {

    final ImageScaner imageScaner;

    ImageFileFilter(ImageScaner scaner) {
        imageScaner = scaner;
    }

    @Override
    public boolean accept(File dir, String filename) {
        boolean result = false;

        // A name with no dot is rejected; "a.b.JPG" yields ".JPG" and is accepted.
        int index = filename.lastIndexOf(".");
        if (index != -1) {
            String suffix = filename.substring(index, filename.length());
            for (String string : ImageScaner.IMAGE_SUFFIXS) {
                if (string.equalsIgnoreCase(suffix)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
