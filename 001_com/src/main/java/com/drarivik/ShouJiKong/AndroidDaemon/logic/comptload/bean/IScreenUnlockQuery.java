package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

/**
 * Query filter with a single date and hour range, start and end dates, a dates string, and an int
 * report flag.
 */
public interface IScreenUnlockQuery {
	
	public IScreenUnlockQuery clone();
	
	long getDate();
	void setDate(long date);
		
	int getStartHour();
    void setStartHour(int startHour);
    
    int getEndHour();
    void setEndHour(int endHour);
    
    long getStartDate();
    void setStartDate(long startDate);
    
    long getEndDate();
    void setEndDate(long endDate);
    
    public String getDates();
    void setDates(String dates);
    
    //是否上报
    int isReport();
    void setReport(int report);
}
