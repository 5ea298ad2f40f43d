/*
 * Measures files and directory trees and formats byte counts for display, through an instance
 * created on first use. getDirSize sums file lengths and getFileCount counts files, each walking
 * subdirectories by recursion. formatSize turns a byte count into a two-decimal string with a unit
 * letter.
 */
package com.ralvodor.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

/**
 * 获取文件大小帮助类
 *
 */
public class FileSizeUtil {

    private static FileSizeUtil instance;

    public static FileSizeUtil getInstance(){
        // The instance is created on the first call and reused after that.
        if (instance==null) {
            instance = new FileSizeUtil();
        }
        return instance;
    }

    public long getAvailableSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            try {
                // The size is what available() reports on a newly opened stream, an int value.
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            // A missing file is created empty here, and the method returns 0 for it.
            f.createNewFile();
            LogUtil.verbose("文件不存在");
        }
        return size;
    }

    /**
     * 递归求取目录大小
     *
     * @param f
     * @return
     */
    public long getDirSize(File f) throws Exception {
        long size = 0;
        if (f != null) {
            if (f.exists()) {
                File flist[] = f.listFiles();
                // listFiles gives null for a plain file or an unreadable directory, so such an
                // argument yields 0.
                for (int i = 0; flist != null && i < flist.length; i++) {
                    if (flist[i].isDirectory()) {
                        size = size + getDirSize(flist[i]);
                    } else {
                        size = size + flist[i].length();
                    }
                }
            }
        }
        return size;
    }
    public long getFileCount(File f) {

        long size = 0;
        // A null listing, from a plain file or an unreadable folder, counts as 0.
        File flist[] = f.listFiles();
        if (flist == null) {
            return size;
        }
        size = flist.length;
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileCount(flist[i]);
                // The subdirectory was counted once in flist.length, so one is taken off: a folder
                // with 2 files and a subfolder holding 3 files gives 3 + 3 - 1 = 5.
                size--;
            }
        }
        return size;
    }

    public String formatSize(long size) {
        // Values below 1 get no leading zero under "#.00", so 0 becomes ".00B".
        DecimalFormat fnum = new DecimalFormat("#.00");
        String fileSize = "";
        // Units step by powers of 1024: 1536 is 1024 or more but below 1048576, so it becomes
        // 1536/1024 = "1.50K".
        if (size < 1024) {
            fileSize = fnum.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSize = fnum.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSize = fnum.format((double) size / 1048576) + "M";
        } else {
            fileSize = fnum.format((double) size / 1073741824) + "G";
        }
        return fileSize;
    }
}
