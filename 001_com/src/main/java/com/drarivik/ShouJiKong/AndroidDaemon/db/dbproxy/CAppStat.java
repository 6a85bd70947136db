/*
 * Carries one app's usage statistics (launch count, run times and dates, version, and system and
 * frequent-app flags) as a Parcelable. It can be built from any IAppStat, rebuilt from a Parcel
 * through CREATOR, duplicated with copy() or clone(), and turned into an AppStat with toAppStat().
 * The parcel constructor and writeToParcel must handle the twelve fields in the same order with
 * the same types. Otherwise every field after a mismatch is misread.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppStat;

public class CAppStat implements Parcelable, IAppStat {

    public String packageName;
    /**
     * The default of 1 matters only for the no-arg constructor; every other constructor overwrites
     * it.
     */
    public int runTimes = 1;               //进程启动次数
    public long totalTime;                 //进程运行总时长
    public long runDate;                   //被统计时间

    public String name;
    public long beginTime;                 //开始运行时的时间
    public long runOneTime;                //一次持续的运行时间
    public String verCode;

    public long firstTime;
    /**
     * Kept as an int, matching the int-returning isSystemApp() of IAppStat and the
     * writeInt/readInt pair in the parcel.
     */
    public int isSystemApp;                //是否为系统应用

    public int isStarApp;                  //是否属于用户常用应用

    public long date;

    /**
     * Returns copy() instead of calling Object.clone, so it never throws
     * CloneNotSupportedException and always yields a new CAppStat.
     */
    @Override
    public Object clone() {
          return this.copy();  
    }
	
    /**
     * Android uses this static CREATOR field to rebuild instances from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<CAppStat> CREATOR = new Parcelable.Creator<CAppStat>() {
        @Override
        public CAppStat createFromParcel(Parcel source) {
            return new CAppStat(source);
        }

        @Override
        public CAppStat[] newArray(int size) {
            return new CAppStat[size];
        }
    };

    public CAppStat() {}

    /**
     * Reads in exactly the order writeToParcel writes: string, int, long, long, string, long,
     * long, string, long, int, int, long.
     */
    private CAppStat(Parcel source) {
        packageName = source.readString();
        runTimes = source.readInt();
        totalTime = source.readLong();

        runDate = source.readLong();
        name = source.readString();
        beginTime = source.readLong();
        runOneTime = source.readLong();

        verCode = source.readString();
        firstTime = source.readLong();
        isSystemApp = source.readInt();
        isStarApp = source.readInt();

        date = source.readLong();
    }

    /**
     * Takes all twelve values through the IAppStat getters, so later changes to the source object
     * do not reach this one.
     */
    public CAppStat(IAppStat appStat) {
        packageName = appStat.getPackageName();
        runTimes = appStat.getRunTimes();
        totalTime = appStat.getTotalTime();

        runDate = appStat.getRunDate();
        name = appStat.getName();
        beginTime = appStat.getBeginTime();
        runOneTime = appStat.getRunOneTime();

        verCode = appStat.getVerCode();
        firstTime = appStat.getFirstTime();
        isSystemApp = appStat.isSystemApp();
        isStarApp = appStat.isStarApp();

        date = appStat.getDate();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(runTimes);
        dest.writeLong(totalTime);
        
        dest.writeLong(runDate);
        dest.writeString(name);
        dest.writeLong(beginTime);
        dest.writeLong(runOneTime);
        
        dest.writeString(verCode);
        dest.writeLong(firstTime);
        dest.writeInt(isSystemApp);
        dest.writeInt(isStarApp);
        
        dest.writeLong(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a new AppStat with one setter call per field, so later edits to either object do not
     * affect the other.
     */
    public AppStat toAppStat() {
    	AppStat appStat = new AppStat();
    	appStat.setPackageName(packageName);
    	appStat.setRunTimes(runTimes);
    	appStat.setTotalTime(totalTime);
    	appStat.setRunDate(runDate);
    	appStat.setName(name);
    	appStat.setBeginTime(beginTime);
    	appStat.setRunOneTime(runOneTime);
    	appStat.setVerCode(verCode);
    	appStat.setFirstTime(firstTime);
    	appStat.setIsSystemApp(isSystemApp);
    	appStat.setIsStarApp(isStarApp);
    	appStat.setDate(date);
        return appStat;
    }

    @Override
    public String toString() {
        return "CAppStat{" +
                "packageName='" + packageName + '\'' +
                ", runTimes=" + runTimes +
                ", totalTime=" + totalTime +
                ", runDate=" + runDate +
                ", name='" + name + '\'' +
                ", beginTime=" + beginTime +
                ", runOneTime=" + runOneTime +
                ", verCode='" + verCode + '\'' +
                ", firstTime=" + firstTime +
                ", isSystemApp=" + isSystemApp +
                ", isStarApp=" + isStarApp +
                "', date=" + date +
                '}';
    }

    @Override
	public String getPackageName() {
		return packageName;
	}

    @Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

    @Override
	public int getRunTimes() {
		return runTimes;
	}

    @Override
	public void setRunTimes(int runTimes) {
		this.runTimes = runTimes;
	}

    @Override
	public long getTotalTime() {
		return totalTime;
	}

    @Override
	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

    @Override
	public long getRunDate() {
		return runDate;
	}

    @Override
	public void setRunDate(long runDate) {
		this.runDate = runDate;
	}

    @Override
	public String getName() {
		return name;
	}

    @Override
	public void setName(String name) {
		this.name = name;
	}

    @Override
	public long getBeginTime() {
		return beginTime;
	}

    @Override
	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

    @Override
	public long getRunOneTime() {
		return runOneTime;
	}

    @Override
	public void setRunOneTime(long runOneTime) {
		this.runOneTime = runOneTime;
	}

    @Override
	public String getVerCode() {
		return verCode;
	}

    @Override
	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

    @Override
	public long getFirstTime() {
		return firstTime;
	}

    @Override
	public void setFirstTime(long firstTime) {
		this.firstTime = firstTime;
	}

	@Override
	public int isSystemApp() {
		return isSystemApp;
	}

	@Override
	public void setIsSystemApp(int isSystemApp) {
		this.isSystemApp = isSystemApp;
	}

	@Override
	public int isStarApp() {
		return isStarApp;
	}

	@Override
	public void setIsStarApp(int isStarApp) {
		this.isStarApp = isStarApp;
	}

	@Override
	public long getDate() {
		return date;
	}

	@Override
	public void setDate(long date) {
		this.date = date;
	}
	
	 /**
	  * Assigns each field by name, so its order need not follow the parcel order. The result is a
	  * separate CAppStat returned as IAppStat.
	  */
	 public IAppStat copy(){
		 CAppStat appStat = new CAppStat();
		 appStat.packageName = packageName;
		 appStat.runTimes = runTimes;
		 appStat.totalTime = totalTime;
		 appStat.name = name;
		 
		 appStat.runDate = runDate;
		 appStat.beginTime = beginTime;
		 appStat.runOneTime = runOneTime;
		 appStat.verCode = verCode;
		 
		 appStat.firstTime = firstTime;
		 appStat.isSystemApp = isSystemApp;
		 appStat.isStarApp = isStarApp;
	     appStat.date = date;
		 return appStat;
	 }
}
