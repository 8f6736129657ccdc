/*
 * Copies one file to another through FileUtils and returns whether the copy succeeded.
 */
package com.lordedex.pharmacy.util;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

public class ImageUtils {

    // 复制图片文件
    public static boolean copy(File src, File dest) {
        return FileUtils.copy(src, dest);
    }
}
