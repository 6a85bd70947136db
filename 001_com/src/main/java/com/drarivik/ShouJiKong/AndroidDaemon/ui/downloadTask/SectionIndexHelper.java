/*
 * Implements SectionIndexer over a name array and a parallel array that is read as each section's
 * start position, so the starts must be ascending. For starts {0, 3, 7}, position 5 maps to
 * section 1 and position 7 to section 2.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.widget.SectionIndexer;

public class SectionIndexHelper implements SectionIndexer {
	private String[] sections;
	private int[] sectionPositions;
	private int maxPosition = 0;

	public SectionIndexHelper(String[] sections, int[] counts) {
		if (sections != null) {
			this.sections = sections;
			this.sectionPositions = counts;
			maxPosition = findMaxValue(counts);
		}
	}

	public void updateSections(String[] sections, int[] counts) {
		this.sections = sections;
		this.sectionPositions = counts;
		maxPosition = findMaxValue(counts);
	}

	public Object[] getSections() {
		return sections;
	}

	public int getPositionForSection(int section) {
		if (section < 0 || section >= sections.length) {
			return -1;
		}

		return sectionPositions[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Positions past the largest start return -1; with starts {0, 3, 7}, position 8 gives -1.
		if (position < 0 || position > maxPosition) {
			return -1;
		}

		// the last section whose start is at or below the position; -1 if below the first start
		int index = -1;

		for (int i = 0; i < sectionPositions.length; i++) {
			if (position < sectionPositions[i]) {
				break;
			}
			index = i;
		}

		return index;
	}

	/**
	 * Same scan, but with no upper cutoff, so with starts {0, 3, 7} position 8 returns the last
	 * name; the starts array must be at least as long as sections.
	 */
	public String getSectionAt(int position) {
		int sectionIndex = -1;
		for (int i = 0, j = sections.length; i < j; i++) {
			if (position < sectionPositions[i]) {
				break;
			}
			sectionIndex++;
		}

		return (sectionIndex >= 0 && sectionIndex < sections.length) ? sections[sectionIndex]
				: null;
	}

	private int findMaxValue(int[] values) {
		// Starting at -1 means an empty array makes every getSectionForPosition call return -1.
		int maxValue = -1;

		for (int i = 0; i < values.length; i++) {
			if (values[i] > maxValue) {
				maxValue = values[i];
			}
		}

		return maxValue;
	}
}
