/*
 * Reports the free and total bytes of the filesystem holding a path, and formats byte counts into
 * readable units. The path helpers refresh a StatFs for the path and multiply block size by a
 * block count. The external-storage and "/data" wrappers feed those helpers and return the count
 * as a string. hasEnoughMemory parses those strings back to compare a file's length with the free
 * space of the storage its path points into.
 */
package com.dalvolor.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.BigDecimal;

public class FileUtils {
    //判断指定磁盘的空间大小 
    public static String getAvailableSize(String path){
        StatFs sf = new StatFs(path);
        sf.restat(path);
        int blockSize = sf.getBlockSize();
        int availableBlocks = sf.getAvailableBlocks();
        // Casting to long before multiplying keeps the product from wrapping past the int range,
        // e.g. 4096-byte blocks × 1,000,000 free blocks = 4,096,000,000 bytes.
        long availables=((long) availableBlocks * blockSize);
        return String.valueOf(availables);
    }
    //判断指定磁盘的空间大小 
    public static long getAvailableSizes(String path){
        StatFs sf = new StatFs(path);
        sf.restat(path);
        long blockSize = sf.getBlockSize();
        long availableBlocks = sf.getAvailableBlocks();
        return blockSize*availableBlocks;
    }
    //判断指定磁盘的空间大小 
    public static long getTotalSize(String path){
        StatFs sf = new StatFs(path);
        sf.restat(path);
        long blockSize = sf.getBlockSize();
        // getBlockCount counts every block, used or free, so this gives capacity rather than free
        // space.
        long availableBlocks = sf.getBlockCount();
        return blockSize*availableBlocks;
    }

    //判断SD卡可用空间大小
    public static String getSDAvailableSize(){
        File path=null;
        String available=null;
        // Any other state than mounted leaves the result null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            path=Environment.getExternalStorageDirectory();
            available = getAvailableSize(path.toString());
        }
        return available;
    }
    //判断系统存储可用空间大小
    public static String getSystemAvailableSize(){
        return getAvailableSize("/data");
    }
    //判断存储空间是否足够
    public static boolean hasEnoughMemory(String path){
        boolean result=true;
        File file=new File(path);
        // File.length is 0 for a file that does not exist, so the check then only needs any free
        // space above zero.
        long size=file.length();//文件字节总数
        // Only these two path prefixes are checked against external storage; every other path is
        // checked against "/data".
        if (path.startsWith("/sdcard")||path.startsWith("/mnt/sdcard")) {
            // getSDAvailableSize returns null when external storage is not mounted: no space then.
            String sdAvailable = getSDAvailableSize();
            long sdSize = sdAvailable == null ? 0 : Long.parseLong(sdAvailable);
            // Equal sizes count as not enough: free space must be strictly larger than the file.
            if (sdSize<=size){
                result=false;
            }
        }else {
            long sysSize = Long.parseLong(getSystemAvailableSize());
            if (sysSize<=size){
                result=false;
            }
        }
        return result;
    }

    public static String getSDTotalSize(){
        File path=null;
        String available=null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            path=Environment.getExternalStorageDirectory();
            available = String.valueOf(getTotalSize(path.toString()));
        }
        return available;
    }

    public static String getSysTotalSize(){
        return String.valueOf(getTotalSize("/data"));
    }

    /**
     * Divides by 1024 at each step and stops at the first unit whose next quotient is below 1,
     * e.g. 1536 gives kiloByte 1.5 and then "1.5KB". Values under 1024 are printed as the raw
     * double, e.g. "512.0Byte".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size/1024;
        if(kiloByte < 1) {
            return size + "Byte";
        }
 
        double megaByte = kiloByte/1024;
        if(megaByte < 1) {
            // Building from Double.toString makes the half-up rounding act on the double's printed
            // digits.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }
 
        double gigaByte = megaByte/1024;
        if(gigaByte < 1) {
            BigDecimal result2  = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }
 
        double teraBytes = gigaByte/1024;
        if(teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // TB is the largest unit, so sizes of 1024 TB or more still print in TB.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(1, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB";
    }
}
