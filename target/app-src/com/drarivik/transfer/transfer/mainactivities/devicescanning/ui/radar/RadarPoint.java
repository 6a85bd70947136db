package com.drarivik.transfer.transfer.mainactivities.devicescanning.ui.radar;

import java.util.Random;

/**
 * A fading dot at a random offset from the radar centre. Its radius and alpha grow, hold, then
 * shrink over a 2300 ms life.
 */
public class RadarPoint {
	private int maxRadius = 1;
	private int x = 0;
	private int y = 0;
	private int maxAlpha = 255;// 圆的alpha
										// 最大值，该值越小，粒子越透明。255为最大，不透明。

	private long startTime = 0;// 粒子的创建时间

	public RadarPoint(int scannerRadius, int maxRadius) {
		this.maxAlpha = 255;
		this.startTime = System.currentTimeMillis();
		this.maxRadius = maxRadius;
		initialize(scannerRadius);
	}

	private void initialize(int scannerRadius) {
		randomizePosition(scannerRadius);
		flipSigns();
	}

	private void flipSigns() {
		boolean flipX = false;
		boolean flipY = false;
		// nextInt gives only 0..radius-1, so negating even coordinates spreads points into all
		// four quadrants around the centre.
		flipX = (x % 2) == 0 ? true : false;
		flipY = (y % 2) == 0 ? true : false;
		x = (flipX) ? -x : x;
		y = (flipY) ? -y : y;
	}

	/**
	 * scannerRadius must be positive, because Random.nextInt throws for a bound of zero or less.
	 * After 20 tries the last pair is kept even if it lies outside the circle.
	 */
	private void randomizePosition(int scannerRadius) {
		int i = 0;
		int r = scannerRadius * scannerRadius;
		do {
			// Keep creating random x and y values until the values fall into the
			// circle we wish to draw.
			++i;
			int width = scannerRadius;
			int height = scannerRadius;
			x = new Random().nextInt(width);
			y = new Random().nextInt(height);
		} while (r < (y * y + x * x) && i < 20);// 最多尝试20次
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getAlpha() {
		float alpha = maxAlpha;
		alpha *= getFadeFactor();
		return (int) alpha;
	}

	public int getRadius() {
		float radius = maxRadius;
		radius *= getFadeFactor();
		return (int) radius;
	}

	/**
	 * The factor rises from 0 to 1 over the first 1000 ms, holds at 1 until 1300 ms, then falls
	 * back to 0 at 2300 ms. For example, at 1800 ms it is 1 - 500/1000 = 0.5.
	 */
	private float getFadeFactor() {
		float f = 0.0F;
		long emptyTimes = 1300;
		long aliveTimes = 1000;
		long pastTime = System.currentTimeMillis() - startTime;
		if (pastTime <= aliveTimes) {
			f = ((float) pastTime) / aliveTimes;
		} else {
			if (pastTime >= emptyTimes) {
				f = 1.0F - ((float) pastTime - emptyTimes) / aliveTimes;
				if (f < 0.0F)
					f = 0.0F;
			} else {
				f = 1.0F;
			}
		}
		return f;
	}

	public boolean isAlive() {
		// 2300 is the moment the fade factor reaches zero, so a point is removed just as it
		// vanishes.
		return System.currentTimeMillis() - startTime < 2300;
	}
}
