/*
 * Deletes file trees, sums their sizes and formats byte counts, walking directories recursively
 * through listFiles.
 */
package com.quasalix.core.util

import java.io.File
import java.text.DecimalFormat

object FileUtil {

    /**
     * 删除文件或文件夹
     */
    fun deleteFile(file: File): Boolean {
        // A plain file yields true once delete is called, whatever delete returns; a directory
        // yields true only when listFiles gives null or an empty array, otherwise its children are
        // deleted recursively and false is returned.
        var result = false
        // 判断目录或文件是否存在
        if (file.exists()) {  // 不存在返回 false
            if (file.isFile) {  // 判断是否是文件
                file.delete()  // 删除文件
                result = true
            } else if (file.isDirectory) {  // 否则如果它是一个目录
                // 遍历目录下所有的文件
                file.listFiles()
                        ?.takeUnless { it.isEmpty() }
                        ?.forEach { deleteFile(it) }
                        ?: run { result = true }
            }
        }
        return result
    }

    /**
     * 取得文件夹大小
     */
    fun folderSize(file: File): Long {
        // Adds file lengths recursively; listFiles returning null, as for a plain file, gives 0.
        return file.listFiles()?.fold(0L) { total, file ->
            total + (if (file.isDirectory) {
                folderSize(file)
            } else {
                file.length()
            })
        } ?: 0L
    }

    /**
     * 转换文件大小
     */
    fun formatSize(size: Long): String {
        val DIV = 1024

        val djs = DecimalFormat("0.00")
        // Units step by 1024 with two decimals, e.g. 1536 becomes "1.50K"; zero or negative gives
        // "0K".
        return if (size <= 0) {
            "0K"
        } else if (size < DIV) {
            djs.format(size.toDouble()) + "B"
        } else if (size < DIV * DIV) {
            djs.format(size.toDouble() / DIV) + "K"
        } else if (size < DIV * DIV * DIV) {
            djs.format(size.toDouble() / (DIV * DIV)) + "M"
        } else {
            djs.format(size.toDouble() / (DIV * DIV * DIV)) + "G"
        }
    }


}
