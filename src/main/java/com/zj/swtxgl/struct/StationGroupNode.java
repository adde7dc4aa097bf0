/*
 * Parses station groups from a reply of '^'-separated records whose '|'-separated fields are id,
 * name and station count. Fields a record lacks stay null.
 */
package com.zj.swtxgl.struct;

import java.util.ArrayList;

public class StationGroupNode {
    public String stationGroupName;
    public String stationGroupID;
    public String stationCount;

    /**
     * Uses no state of its receiver and builds fresh nodes, so any instance can call it. It
     * returns null only when the input is nothing but '^' separators, because split then gives an
     * empty array.
     */
    public ArrayList<StationGroupNode> ParseActualNodeFromURL(String stationValue)
    {
        String[] lsSplitOne = stationValue.split("\\^");
        if (lsSplitOne.length > 0) {
            ArrayList<StationGroupNode> mRet = new ArrayList<>();
            for (int i = 0; i < lsSplitOne.length; i++) {

                String[] lsSplitTwo = lsSplitOne[i].split("\\|");
                if (lsSplitTwo.length > 0) {
                    StationGroupNode mSing = new StationGroupNode();
                    mSing.stationGroupID = lsSplitTwo[0];
                    if (lsSplitTwo.length > 1) {
                        mSing.stationGroupName = lsSplitTwo[1];
                    }
                    if (lsSplitTwo.length > 2) {
                        mSing.stationCount = lsSplitTwo[2];
                    }
                    mRet.add(mSing);
                }

            }
            return mRet;
        }

        return null;
    }
}
