/*
 * Samples process and total CPU time through CPUUsage, reposting itself on the given Handler every
 * 10 seconds, and keeps the highest percentage seen between reads. getCPUUsage returns that peak
 * and resets it to zero, taking a fresh sample first if the peak is still zero. getMemoryUsage
 * reports the process's total PSS from Debug.MemoryInfo. Rescheduling stops once
 * setRunningFlag(false) has been called.
 */
package com.lorlator.mobile.audio.statistics;

import android.os.Debug;
import android.os.Handler;

import com.lorlator.mobile.util.CPUUsage;

/** *********************************************************************************
 * 
 * 对外提供两个方法，getCPUUsage()和getMemoryUsage()来获取当前的CPU占用率和内存占用(PSS)
 * 
 * ********************************************************************************/
public class CPUMemoryStatistics implements Runnable {

	private static final int READ_CPUUSAGE_INTERVAL = 10000;
	private CPUUsage mCPUTime;						// cpu时间读取
	private long maxCPUUsage;						// 两次读cpu使用率的最大值
	private long mPreTotalCpuTime;					// 上一次总cpu时间
	private long mPreProcCpuTime;					// 上一次进程cpu时间
	private long mCurTotalCpuTime;					// 当前总cpu时间
	private long mCurProcCpuTime;					// 当前进程cpu时间
	private boolean mIsRunning = true;				// 运行标志，false为停止
	private Handler mHandler = null;				// 定时调度本任务的Handler
	
	public CPUMemoryStatistics (Handler hd)
	{
		mCPUTime = new CPUUsage();
		maxCPUUsage = 0;
		mPreTotalCpuTime = 0;
		mPreProcCpuTime = 0;
		mCurTotalCpuTime = 0;
		mCurProcCpuTime = 0;
		mIsRunning = true;
		mHandler = hd;
	}
	
	// 设置运行标志，false时不再定时读取
	public void setRunningFlag (boolean isRunning)
	{
		mIsRunning = isRunning;
	}
	
	@Override
	public void run() 
	{
		mCPUTime.updateCpuTime();
		
		// The first sample has no baseline, so it becomes its own baseline and yields 0%.
		if (0 == mPreTotalCpuTime)
		{
			mPreTotalCpuTime = mCPUTime.totalCpuTime;
			mPreProcCpuTime = mCPUTime.procCpuTime;
		}
		
		mCurTotalCpuTime = mCPUTime.totalCpuTime;
		mCurProcCpuTime = mCPUTime.procCpuTime;
		
		long cpuusage = 0;
		// Equal totals would divide by zero, so the usage stays 0 in that case.
		if (mCurTotalCpuTime != mPreTotalCpuTime)
		{
			// Percentage of the elapsed CPU time used by this process, e.g. a process delta of 150
			// over a total delta of 1000 gives 15.
			cpuusage = ((mCurProcCpuTime - mPreProcCpuTime) * 100 / (mCurTotalCpuTime - mPreTotalCpuTime));
		}
		
		// 记录最大CPU占用率
		mPreTotalCpuTime = mCurTotalCpuTime;
		mPreProcCpuTime = mCurProcCpuTime;
		if (cpuusage > maxCPUUsage)
		{
			maxCPUUsage = cpuusage;
		}
		
		if (mIsRunning)
		{
			// The first run must be posted from outside; after that the task reschedules itself
			// until the flag is cleared.
			mHandler.postDelayed(this, READ_CPUUSAGE_INTERVAL);
		}
	}
	
	public int getCPUUsage()
	{
		// If no nonzero peak was recorded, a direct sample against the stored times gives a value
		// instead of returning 0.
		if (0 == maxCPUUsage)
		{
			mCPUTime.updateCpuTime();
			mCurTotalCpuTime = mCPUTime.totalCpuTime;
			mCurProcCpuTime = mCPUTime.procCpuTime;
			if (mCurTotalCpuTime != mPreTotalCpuTime)
			{
				maxCPUUsage = (int) ((mCurProcCpuTime - mPreProcCpuTime) * 100 / (mCurTotalCpuTime - mPreTotalCpuTime));
			}
			
			mPreTotalCpuTime = mCurTotalCpuTime;
			mPreProcCpuTime = mCurProcCpuTime;
		}
		
		long br = maxCPUUsage;
		// Resetting means each call reports the peak since the previous call.
		maxCPUUsage = 0;
		return (int) br;
	}
	
	public int getMemoryUsage()
	{
		Debug.MemoryInfo mi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mi);
		// getTotalPss reports kilobytes.
		return mi.getTotalPss();
	}
}
