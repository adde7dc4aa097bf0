package com.zj.swtxgl.struct;

import java.util.ArrayList;

public class StationItemNode {
    /**
     * u1 holds item specs and u2 their display names, both '|'-separated and matched by index. u1
     * needs at least as many entries as u2, or uo[i] throws.
     */
    public static ArrayList<StationItemNode> parseFromUrl(String u1,String u2) {
        ArrayList<StationItemNode> mRet = new ArrayList<>();
        String[] uo = u1.split("\\|");
        String[] uo2 = u2.split("\\|");
        if (uo.length > 0) {
            for (int i = 0; i < uo2.length; i++) {

                StationItemNode t1 = new StationItemNode();
                t1.itemDisplayName = uo2[i];
                t1.itemString = uo[i];
                String[] lsSplitTwo = uo[i].split("\\^");
                // A spec with only two or three '^' parts has no chart type.
                if (lsSplitTwo.length > 1) {
                    t1.itemType = lsSplitTwo[1];
                    t1.itemName = lsSplitTwo[0];
                    t1.chartType = lsSplitTwo.length > 3 ? lsSplitTwo[3] : "";
                }
                mRet.add(t1);
            }
        }
        return mRet;
    }

    public String itemType;
    public String itemName;
    public String itemDisplayName;
    public String itemString;
    public String chartType;
}
