/*
 * Keeps the set of radar blips. Each getBlips call drops blips that are no longer alive, keeps at
 * least one, and with a 1 in 30 chance adds another while fewer than eight exist.
 */
package com.drarivik.transfer.transfer.mainactivities.devicescanning.ui.radar;

import java.util.ArrayList;
import java.util.Random;

public class BlipPool {
	private ArrayList<RadarPoint> blips;

	private int capacity = 100;

	public BlipPool(int capacity) {
		this.capacity = capacity;
		blips = new ArrayList<RadarPoint>();
	}

	public void addBlip() {
		blips.add(new RadarPoint(capacity, 7));
	}

	public ArrayList<RadarPoint> getBlips() {
		prune();
		if (new Random().nextInt(30) == 0) {
			if (blips.size() < 8) {
				addBlip();
			}
		}
		return blips;
	}

	private void prune() {
		int size = blips.size();
		// Walking backwards keeps the remaining indexes valid while items are removed.
		for (int i = size - 1; i >= 0; i--) {
			if (!blips.get(i).isAlive()) {
				blips.remove(i);
			}
		}
		if (blips.size() == 0) {
			addBlip();
		}
	}
}
