package com.drarivik.ShouJiKong.AndroidDaemon.logic.usage;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.base.stats.AppStats;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Periodically records the CPU time of this process and reports a daily summary.
 */
public class UsageMonitor {
	
    private static UsageMonitor instance = null;

	private static long DELAY_MS = 60 * 1000;
	private static long PERIOD_MS = 30 * 60 * 1000;
	
	private Timer timer = null;
	private TimerTask task = null;
	
	private Context context = null;
	
	private UsageMonitor(Context context) {
		this.context = context;
	}
	
	/**
	 * Only the first caller's context is kept; later arguments are ignored.
	 */
	public synchronized static UsageMonitor getInstance(Context context) {
        if (instance == null) {
        	instance = new UsageMonitor(context);
        }
        return instance;
	}
	
	/**
	 * Schedules only when no timer exists, so repeated calls don't stack tasks. The first run is
	 * after one minute, then every 30 minutes on the Timer's own thread.
	 */
	public void start() {
		if (this.timer == null && this.task == null) {
			
			this.timer = new Timer();
			this.task = new TimerTask() {

				@Override
				public void run() {
					
					// Fields as written by saveSnapshot: save time in ms, accumulated CPU time,
					// and sample count, all as strings.
					String []r = readSnapshot();
					
					long ms = 0;
					int count = 0;
					
					// A snapshot from an earlier day is reported once and counting restarts from
					// zero. Otherwise the new reading is added to the stored totals.
					if (isOutdated(r[0])) {
						
						saveDailyRecord(r);
					}
					else {
						
						count = Integer.parseInt(r[2]);
						ms = Long.parseLong(r[1]);
					}
					
					saveSnapshot(ms, count);
				}
				
			};
			this.timer.schedule(this.task, DELAY_MS, PERIOD_MS);
		}
	}
	
	final String[] readSnapshot() {
		
		return AppStats.getInstance().getUsageSnapshot();
	}
	
	final void saveSnapshot(long ms, int count) {
		
        // Adds this process's current cumulative reading, not a delta. A stored 500 plus a reading
        // of 120 saves 620, with the count up by one.
        long cpu = readProcessCpuTime(android.os.Process.myPid());
        
        String []v = new String[] {String.valueOf(System.currentTimeMillis()),
        						   String.valueOf(cpu + ms),
        						   String.valueOf(count + 1)};
        
        AppStats.getInstance().setUsageSnapshot(v);
	}
	
	/*
	 * Gives the CPU time of a specific process.
	 * @param pid The process id of the process queried.
	 * @return The cpu time read from /proc, or 0 if it cannot be read.
	 */
	private long readProcessCpuTime(int pid) {
		long Uptime = 0;
		// Read the resources file
		FileInputStream reader = null;
		BufferedReader in = null;
		try {
			reader = new FileInputStream("/proc/"+ pid+"/stat");
			in = new BufferedReader(new InputStreamReader(reader));
		}
		// Problem reading from the file
		catch (FileNotFoundException ex) {
			return 0;
		}

		String resources = null;
		
		if (in != null) 
		{
			// Parse the cpu resource data 
			try 
			{
				resources = in.readLine();
			}
			catch (IOException ex) 
			{
				resources = null;
			}
			finally 
			{
				if (reader != null) try {reader.close(); 
				}catch(IOException e){}
			}
		}
		if (resources != null) 
		{
			String[] cpuTokens = resources.split(" ");
			// Zero-based fields 13 to 16 of /proc/<pid>/stat are utime, stime, cutime and cstime
			// in clock ticks. Lines with fewer fields give 0.
			if (cpuTokens != null && cpuTokens.length >= 17)
			{
				// getting utime from proc file
				long utime = Long.parseLong(cpuTokens[13]);
				// getting stime from proc file
				long stime = Long.parseLong(cpuTokens[14]);
				// getting cutime from proc file
				long cutime = Long.parseLong(cpuTokens[15]);
				// getting cstime from proc file
				long cstime = Long.parseLong(cpuTokens[16]);
				// Sum of the four CPU time fields.
				Uptime = utime + stime + cutime + cstime;
			}
		}
		return Uptime;
	}
	
	private void saveDailyRecord(String []record) {

		long time = Long.parseLong(record[0]);
		long ms = Long.parseLong(record[1]);
		int count = Integer.parseInt(record[2]);
		
	    // Average per sample, so 9000 over 3 samples gives 3000. The date is the snapshot's day as
	    // a yyyyMMdd number in the default time zone.
	    long quota = ms / count;
	    String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date(time));
	    long date = Long.valueOf(dateStr).longValue();
	    KInfocHelper.reportBatteryCost(date, quota, count, 1);
	}
	
	/**
	 * Clearing both fields lets start schedule again.
	 */
	public void stop() {

		if (this.timer != null) {
			
			this.timer.cancel();
			this.timer = null;
		}
		if (this.task != null) {
			
			this.task.cancel();
			this.task = null;
		}
	}

	private boolean isOutdated(String lastTime) {
		
		long time = Long.parseLong(lastTime);
		// A zero timestamp counts as today, so an empty snapshot is never reported.
		if (0 == time)
			time = System.currentTimeMillis();
		return !DateUtils.isToday(time);
	}
}
