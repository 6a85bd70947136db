/*
 * Holds a parsed cloud reply: a result plus a data block of a rank and average figures, filled
 * through setters when AppTimeRemote parses its cached JSON.
 */
package com.drarivik.ShouJiKong.AppTime.bean;

public class AppTimeCloudBean {
    private CloudResult result;

    private AppTimeCloudData data;

    public CloudResult getResult() {
        return result;
    }

    public void setResult(CloudResult result) {
        this.result = result;
    }
    
	public AppTimeCloudData getData() {
		return data;
	}

	public void setData(AppTimeCloudData data) {
		this.data = data;
	}

	/**
	 * The underscore names match the JSON keys the parser fills through the setters, so renaming a
	 * setter breaks that binding.
	 */
	public static class AppTimeCloudData {
		
		private double rank_per;
		/**
		 * 平均使用时间
		 */
		private double avg_min;
		
		private double avg_count;
		
		private double apprun_avg_count;

		public double getRank_per() {
			return rank_per;
		}

		public void setRank_per(double rank_per) {
			this.rank_per = rank_per;
		}

		public double getAvg_min() {
			return avg_min;
		}

		public void setAvg_min(double avg_min) {
			this.avg_min = avg_min;
		}

		public double getAvg_count() {
			return avg_count;
		}

		public void setAvg_count(double avg_count) {
			this.avg_count = avg_count;
		}

		public double getApprun_avg_count() {
			return apprun_avg_count;
		}

		public void setApprun_avg_count(double apprun_avg_count) {
			this.apprun_avg_count = apprun_avg_count;
		}
	}

}
