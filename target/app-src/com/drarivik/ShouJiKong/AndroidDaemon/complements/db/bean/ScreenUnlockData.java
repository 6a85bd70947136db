package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Plain value holder for one screen-unlock record. Every field starts at 0 until a setter runs,
 * and this class does no validation or range checks.
 */
public class ScreenUnlockData implements IScreenUnlockData{
	
	    private int unlockCount;
	    private int unlockDuration;
	    private int unlockHour;
	    private int unlockIsReport;
	    private long unlockDate;
	    private int sjkRunDuration;
	    @Override
	    public void setUnlockCount(int nUnlockCount){
	    	unlockCount = nUnlockCount;
	    }
	    
	    @Override
	    public int getUnlockCount(){
	    	return unlockCount;
	    }
	    
		@Override
		public void setUnlockDuration(int nUnlockDuration) {
			unlockDuration = nUnlockDuration;
		}

		@Override
		public int getUnlockDuration() {
			return unlockDuration;
		}

		@Override
		public void setUnlockDate(long lUnlockDate) {
			unlockDate = lUnlockDate;
		}

		@Override
		public long getUnlockDate() {
			return unlockDate;
		}

		@Override
		public void setUnlockHour(int nUnlockHour) {
			unlockHour = nUnlockHour;
		}

		@Override
		public int getUnlockHour() {
			return unlockHour;
		}

		@Override
		public void setIsReport(int nIsReport) {
			unlockIsReport = nIsReport;
		}

		@Override
		public int getIsReport() {
			return unlockIsReport;
		}

		@Override
		public void setSjkRunDuration(int nDuration) {
			sjkRunDuration = nDuration;
		}

		@Override
		public int getSjkRunDuration() {
			return sjkRunDuration;
		}

		/**
		 * Builds a new instance by copying all six fields directly, so setter calls on the copy
		 * never affect this object, or the reverse.
		 */
		@Override
		public IScreenUnlockData clone() {
			ScreenUnlockData data = new ScreenUnlockData();
			
			data.unlockCount = unlockCount;
			data.unlockDuration = unlockDuration;
			data.unlockDate = unlockDate;
			data.unlockHour = unlockHour;
			data.unlockIsReport = unlockIsReport;
			data.sjkRunDuration = sjkRunDuration;
			
			return data;
		}

		
		
		/**
		 * unlockDate is printed last, after sjkRunDuration, which differs from the declaration
		 * order.
		 */
		@Override
    public String toString() {
        return "ScreenUnlockData [unlockCount=" + unlockCount
                + ", unlockDuration=" + unlockDuration + ", unlockHour="
                + unlockHour + ", unlockIsReport=" + unlockIsReport
                + ", sjkRunDuration=" + sjkRunDuration + ", unlockDate="
                + unlockDate + "]";
    }

		
}
