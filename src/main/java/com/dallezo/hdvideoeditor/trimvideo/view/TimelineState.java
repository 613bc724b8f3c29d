/*
 * A plain holder of six lists with add, clear and indexed-replace helpers but no checks across
 * lists, so keeping them the same length is the caller's job. The getters return the lists
 * themselves, so changes made through them show up here.
 */
package com.dallezo.hdvideoeditor.trimvideo.view;

import java.util.ArrayList;

/**
 * MergeVideoActivity's per-clip lists. They are parallel: entry i of each list belongs to clip i,
 * so they must grow, shrink and clear together. tempPaths holds the trimmed clips that are merged.
 */
public class TimelineState {

    private ArrayList<String> videoPaths = new ArrayList<>();
    private ArrayList<Integer> trimStarts = new ArrayList<>();
    private ArrayList<Integer> trimEnds = new ArrayList<>();
    private ArrayList<Integer> widths = new ArrayList<>();
    private ArrayList<Integer> heights = new ArrayList<>();
    private ArrayList<String> tempPaths = new ArrayList<>();

    public ArrayList<String> getVideoPaths() {
        return videoPaths;
    }

    public ArrayList<Integer> getTrimStarts() {
        return trimStarts;
    }

    public ArrayList<Integer> getTrimEnds() {
        return trimEnds;
    }

    public ArrayList<Integer> getWidths() {
        return widths;
    }

    public ArrayList<Integer> getHeights() {
        return heights;
    }

    public ArrayList<String> getTempPaths() {
        return tempPaths;
    }

    public void addVideoPath(String path) {
        videoPaths.add(path);
    }

    public void addTrimStart(int start) {
        trimStarts.add(start);
    }

    public void addTrimEnd(int end) {
        trimEnds.add(end);
    }

    public void addWidth(int width) {
        widths.add(width);
    }

    public void addHeight(int height) {
        heights.add(height);
    }

    public void addTempPath(String path) {
        tempPaths.add(path);
    }

    /**
     * The int parameter selects ArrayList.remove by position, not by value, even though the list
     * holds Integer; removing and then inserting at the same index replaces one clip's start
     * without shifting the others.
     */
    public void removeTrimStart(int index) {
        trimStarts.remove(index);
    }

    public void insertTrimStart(int index, int start) {
        trimStarts.add(index, start);
    }

    /**
     * This pairs with insertTrimEnd the same way, e.g. remove(2) then insert(2, 40) sets clip 2's
     * end to 40; removal needs an index below size, and insertion allows an index up to size.
     */
    public void removeTrimEnd(int index) {
        trimEnds.remove(index);
    }

    public void insertTrimEnd(int index, int end) {
        trimEnds.add(index, end);
    }

    /**
     * Each clear empties one list only, so dropping every clip takes all six calls.
     */
    public void clearVideoPaths() {
        videoPaths.clear();
    }

    public void clearTrimStarts() {
        trimStarts.clear();
    }

    public void clearTrimEnds() {
        trimEnds.clear();
    }

    public void clearWidths() {
        widths.clear();
    }

    public void clearHeights() {
        heights.clear();
    }

    public void clearTempPaths() {
        tempPaths.clear();
    }
}
