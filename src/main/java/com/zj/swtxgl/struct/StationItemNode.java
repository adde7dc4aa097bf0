package com.zj.swtxgl.struct;

import java.util.ArrayList;

public class StationItemNode {
    /**
     * itemStrings holds item specs and itemDisplayNames their display names, both '|'-separated
     * and matched by index. itemStrings needs at least as many entries as itemDisplayNames, or
     * lsItemStrings[i] throws.
     */
    public static ArrayList<StationItemNode> parseFromUrl(String itemStrings,String itemDisplayNames) {
        ArrayList<StationItemNode> mRet = new ArrayList<>();
        String[] lsItemStrings = itemStrings.split("\\|");
        String[] lsDisplayNames = itemDisplayNames.split("\\|");
        if (lsItemStrings.length > 0) {
            for (int i = 0; i < lsDisplayNames.length; i++) {

                StationItemNode node = new StationItemNode();
                node.itemDisplayName = lsDisplayNames[i];
                node.itemString = lsItemStrings[i];
                String[] lsSplitTwo = lsItemStrings[i].split("\\^");
                // A spec with only two or three '^' parts has no chart type.
                if (lsSplitTwo.length > 1) {
                    node.itemType = lsSplitTwo[1];
                    node.itemName = lsSplitTwo[0];
                    node.chartType = lsSplitTwo.length > 3 ? lsSplitTwo[3] : "";
                }
                mRet.add(node);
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
