/*
 * Reports total and available bytes for the system, data, external and cache partitions, or for
 * any given path. Each method opens a fresh StatFs on a directory or path and multiplies the block
 * size by a block count. The context is only passed on by the external-storage methods, which
 * first ask StorageManager.isSdcardMounted (a reflection-based check) and return -1 when it says
 * no. The path-based methods return -1 for a null or empty path.
 */
package com.duowan.system.hardware;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class StorageInfo {
    
    /**
     * 获取系统分区总大小
     * @param context
     * @return 系统分区总大小，单位：字节。
     */
    public static long getSystemPartitionTotalSize(Context context){
    	
		 File path  = Environment.getRootDirectory(); 
		 StatFs sf = new StatFs(path.getPath()); 
		 long blockSize = sf.getBlockSize(); 
		 long blockCount = sf.getBlockCount(); 
		 // The block size is widened to long before the multiply, so large partitions do not
		 // overflow int: 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes, beyond
		 // the int range.
		 long totalSize = blockSize * blockCount; 
		 
		 return totalSize;
    }
    
    
    /**
     * 获取系统分区可用空间大小
     * @param context
     * @return 系统分区可用空间大小，单位：字节。
     */
	public static long getSystemPartitionAvailableSize(Context context){
    	
		 File path  = Environment.getRootDirectory(); 
		 StatFs sf = new StatFs(path.getPath()); 
		 long blockSize = sf.getBlockSize(); 
		 // Available blocks count only space usable by ordinary apps, which can be less than the
		 // free block count that includes reserved blocks.
		 long availCount = sf.getAvailableBlocks(); 
		 long availSize = blockSize * availCount; 

		 return availSize;
    }
    
    /**
     * 获取内部存储分区总大小
     * @param context
     * @return 内部存储分区总大小，单位：字节。
     */
	public static long getInnerPartitionTotalSize(Context context){
    	
		 File path  = Environment.getDataDirectory(); 
		 StatFs sf = new StatFs(path.getPath()); 
		 long blockSize = sf.getBlockSize(); 
		 long blockCount = sf.getBlockCount(); 
		 long totalSize = blockSize * blockCount; 
		 
		 return totalSize;
    }
    
    
    /**
     * 获取内部存储分区可用空间大小
     * @param context
     * @return 内部存储分区可用空间大小，单位：字节。
     */
	public static long getInnerPartitionAvailableSize(Context context){
    	
		 File path  = Environment.getDataDirectory(); 
		 StatFs sf = new StatFs(path.getPath()); 
		 long blockSize = sf.getBlockSize(); 
		 long availCount = sf.getAvailableBlocks(); 
		 long availSize = blockSize * availCount; 

		 return availSize;
    }
    
    /**
     * 获取扩展存储分区总大小
     * @param context
     * @return 返回 -1: sdcard 不可用。
     * 			其他正数: 扩展存储分区总大小，单位：字节。
     */
	public static long getExternalPartitionTotalSize(Context context){
    	long totalSize = -1;

		// When isSdcardMounted returns false, whether because the volume is not mounted or because
		// its reflection setup failed, -1 is returned without touching StatFs.
		if(!StorageManager.isSdcardMounted(context))
			return totalSize;
		
		 File path = Environment.getExternalStorageDirectory(); 
		 StatFs sf = new StatFs(path.getPath()); 
		 long blockSize = sf.getBlockSize(); 
		 long blockCount = sf.getBlockCount(); 
		 totalSize = blockSize * blockCount; 
		 
		 return totalSize;
    }
    
    
    /**
     * 获取扩展存储分区可用空间大小
     * @param context
     * @return 返回 -1: sdcard 不可用。
     * 			其他正数: 扩展存储分区可用空间大小，单位：字节。
     */
	public static long getExternalPartitionAvailableSize(Context context){
    	long availSize = -1;

		// Same mount guard as the total size, so -1 here means the check failed, not that the card
		// is full.
		if(!StorageManager.isSdcardMounted(context))
			return availSize;
		
		 File path  = Environment.getExternalStorageDirectory();
		 StatFs sf = new StatFs(path.getPath()); 
		 long blockSize = sf.getBlockSize(); 
		 long availCount = sf.getAvailableBlocks(); 
		 availSize = blockSize * availCount; 

		 return availSize;
    }

    
    /**
     * 获取系统: Cache 分区总大小
     * @param context
     * @return Cache 分区总大小，单位：字节。
     */
	public static long getCachePartitionTotalSize(Context context){
    	
		 // The cache directory comes from Environment; the block arithmetic matches the other
		 // partitions.
		 File path  = Environment.getDownloadCacheDirectory(); 
		 StatFs sf = new StatFs(path.getPath()); 
		 long blockSize = sf.getBlockSize(); 
		 long blockCount = sf.getBlockCount(); 
		 long totalSize = blockSize * blockCount; 
		 
		 return totalSize;
    }
    
    
    /**
     * 获取系统: Cache 分区可用空间大小
     * @param context
     * @return Cache 分区可用空间大小，单位：字节。
     */
	public static long getCachePartitionAvailableSize(Context context){
    	
		 File path  = Environment.getDownloadCacheDirectory(); 
		 StatFs sf = new StatFs(path.getPath()); 
		 long blockSize = sf.getBlockSize(); 
		 long availCount = sf.getAvailableBlocks(); 
		 long availSize = blockSize * availCount; 

		 return availSize;
    }
	
	/**
	 * 获取指定分区总大小。
	 * @param partitionPath 分区路径，为空时返回-1.
	 * @return 指定分区总大小，单位：字节。
	 */
	public static long getSpecPartitionTotalSize(String partitionPath)
	{
		// TextUtils.isEmpty covers both null and "", so either returns -1; a non-empty path goes
		// straight to StatFs, and nothing here catches an exception it throws.
		if(TextUtils.isEmpty(partitionPath))
			return -1;
		StatFs statFs = new StatFs(partitionPath);
		long blockSize=statFs.getBlockSize();
		long blockCounts=statFs.getBlockCount();
		long totalSize = blockSize * blockCounts;
		return totalSize;
	}
	
	/**
	 * 获取指定分区可用空间大小。
	 * @param partitionPath 分区路径，为空时返回-1.
	 * @return 指定分区可用空间大小，单位：字节。
	 */
	public static long getSpecPartitionAvailableSize(String partitionPath)
	{
		// Same -1 rule for null or empty paths; the result is the app-usable free space, available
		// blocks times block size.
		if(TextUtils.isEmpty(partitionPath))
			return -1;
		StatFs statFs = new StatFs(partitionPath);
		long blockSize=statFs.getBlockSize();
		long availableBlocks=statFs.getAvailableBlocks();
		long availableSize=blockSize * availableBlocks;
		return availableSize;
	}
}
