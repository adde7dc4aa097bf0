/*
 * Holds one station's display data and parses it from server replies where stations are separated
 * by '^' and fields by '|'. Both parsers read the same positions. ParseNodeFromURL takes fields 2
 * and 3 as rain and water level, while ParseActualNodeFromURL takes them as city and county and
 * also stamps each node with the group id it is given. Fields a record lacks stay null.
 */
package com.zj.swtxgl.struct;

import java.util.ArrayList;

public class StationNode {
    public String stationSID;
    public String stationName;
    public String resfreshTime;
    public String rainLevel;
    public String waterLevel;
    /**
     * A Boolean object, so it stays null rather than false when a record has no sixth field.
     */
    public Boolean isFavourite;
    public String city;//地市
    public String county;//区县
    public String groupId;

    /**
     * Returns null only when the input is made entirely of '^' separators, since split then gives
     * an empty array.
     */
    public ArrayList<StationNode> ParseNodeFromURL(String stationValue) {
        String[] lsSplitOne = stationValue.split("\\^");
        if (lsSplitOne.length > 0) {
            ArrayList<StationNode> mRet = new ArrayList<>();
            for (int i = 0; i < lsSplitOne.length; i++) {

                String[] lsSplitTwo = lsSplitOne[i].split("\\|");
                if (lsSplitTwo.length > 0) {
                    StationNode mSing = new StationNode();
                    mSing.stationSID = lsSplitTwo[0];
                    if (lsSplitTwo.length > 1) {
                        mSing.stationName = lsSplitTwo[1];
                    }
                    if (lsSplitTwo.length > 2) {
                        mSing.rainLevel = lsSplitTwo[2];
                    }
                    if (lsSplitTwo.length > 3) {
                        mSing.waterLevel = lsSplitTwo[3];
                    }
                    if (lsSplitTwo.length > 4) {
                        // Only the text after the first space is kept, so "day 08:30" gives
                        // "08:30". With no space the refresh time stays null.
                        String[] lsSplitThree = lsSplitTwo[4].split(" ");
                        if (lsSplitThree.length > 1) {
                            mSing.resfreshTime = lsSplitThree[1];
                        }
                    }
                    if (lsSplitTwo.length > 5) {
                        // Any value other than "true", ignoring case, gives false.
                        mSing.isFavourite = lsSplitTwo[5].equalsIgnoreCase("true");
                    }
                    mRet.add(mSing);
                }

            }
            return mRet;
        }

        return null;
    }

    public ArrayList<StationNode> ParseActualNodeFromURL(String stationValue,String gid) {
        String[] lsSplitOne = stationValue.split("\\^");
        if (lsSplitOne.length > 0) {
            ArrayList<StationNode> mRet = new ArrayList<>();
            for (int i = 0; i < lsSplitOne.length; i++) {

                String[] lsSplitTwo = lsSplitOne[i].split("\\|");
                if (lsSplitTwo.length > 0) {
                    StationNode mSing = new StationNode();
                    mSing.stationSID = lsSplitTwo[0];
                    // Every station parsed in one call gets the same group id.
                    mSing.groupId = gid;
                    if (lsSplitTwo.length > 1) {
                        mSing.stationName = lsSplitTwo[1];
                    }
                    if (lsSplitTwo.length > 2) {
                        mSing.city = lsSplitTwo[2];
                    }
                    if (lsSplitTwo.length > 3) {
                        mSing.county = lsSplitTwo[3];
                    }
                    if (lsSplitTwo.length > 4) {
                        // Same rule as in ParseNodeFromURL: the text after the first space is
                        // kept, and with no space the field stays null.
                        String[] lsSplitThree = lsSplitTwo[4].split(" ");
                        if (lsSplitThree.length > 1) {
                            mSing.resfreshTime = lsSplitThree[1];
                        }
                    }
                    if (lsSplitTwo.length > 5) {
                        mSing.isFavourite = lsSplitTwo[5].equalsIgnoreCase("true");
                    }
                    mRet.add(mSing);
                }

            }
            return mRet;
        }

        return null;
    }
}
