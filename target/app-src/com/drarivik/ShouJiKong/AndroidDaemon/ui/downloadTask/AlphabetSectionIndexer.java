package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.widget.SectionIndexer;

/**
 * sections and sectionPositions are parallel: sectionPositions[i] is the first list position of
 * sections[i]. getSectionTitle expects the positions in ascending order.
 */
public class AlphabetSectionIndexer implements SectionIndexer {
    private int maxPosition = 0;
    private String[] sections; // 所有分组的名称，比如A,B,C
    private int[] sectionPositions; // 每个分组的起始位置
    public AlphabetSectionIndexer(String[] sections, int[] sectionPositions) {
       
        // With null sections both arrays stay null and maxPosition stays 0. sectionPositions must
        // be non-null whenever sections is.
        if (sections != null) {
            this.sections = sections;
            this.sectionPositions = sectionPositions;
            maxPosition = findMaxPosition(sectionPositions);
        }
    }
    
    public void setSections(String[] sections, int[] sectionPositions){
    	this.sections = sections;
    	this.sectionPositions = sectionPositions;
    	 maxPosition = findMaxPosition(sectionPositions);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int position) {

        if (0 <= position && position < sections.length) {
            return sectionPositions[position];
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Only exact section starts match. Any other position in range gives
        // sectionPositions.length, e.g. starts {0,5,9}: 5 gives 1, 6 gives 3.
        if (0 <= position && position <= maxPosition) {
            // 未找到时返回分组数量
            int i;
            for (i = 0; i < sectionPositions.length; i++) {
                if (position == sectionPositions[i]) {
                    break;
                }
            }
            return i;
        }
        return -1;
    }

    public String getSectionTitle(int position) {
        // Counts the starts at or before position, e.g. starts {0,5,9} and position 6 give index
        // 1. A position before the first start gives null.
        int loopNum = 0;
        for (int i = 0; i < sections.length; i++) {
            if (position >= sectionPositions[i]) {
                loopNum++;
            } else {
                break;
            }
        }
        int sectionIndex = loopNum - 1; // 对应分组数组索引i
        if (0 <= sectionIndex && sectionIndex < sections.length) {
            return sections[sectionIndex];
        }
        return null;
    }

    // 获取数组中最大的元素
    private int findMaxPosition(int[] array) {
        // An empty array yields -1, so getSectionForPosition then returns -1 for every position.
        int maxPosition = -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i] > maxPosition) {
                maxPosition = array[i];
            }
        }
        return maxPosition;
    }
}
