package com.drarivik.transfer.transfer.mainactivities.devicescanning.ui.radar;

import java.util.ArrayList;
import java.util.Random;

public class RadarPointManager {
    private int radius = 100;
    private ArrayList<RadarPoint> points;

    public RadarPointManager(int r) {
        this.radius = r;
        points = new ArrayList<RadarPoint>();
    }

    public void addPoint() {
        points.add(new RadarPoint(radius, 7));
    }

    /**
     * Each call drops expired points, then adds one with a 1-in-30 chance while fewer than 8
     * exist.
     */
    public ArrayList<RadarPoint> getPoints() {
        refresh();
        int r = new Random().nextInt(30);
        if (r == 0 && points.size() < 8
                ) {
            addPoint();
        }
        return points;
    }

    private void refresh() {
        for (int i = points.size() - 1; i >= 0; i--) {
            if (!points.get(i).isAlive()) {
                points.remove(i);
            }
        }
        // Guarantees at least one point after pruning, so a scan never shows an empty radar.
        if (points.size() == 0) {
            addPoint();
        }
    }
}
