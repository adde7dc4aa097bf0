/*
 * Builds station search results from a reply whose records are separated by '^' and whose fields
 * are separated by '|', in the order id, name, city, county and status.
 */
package com.zj.swtxgl.struct;

import java.util.ArrayList;

public class StationFindNode {
    public static ArrayList<StationFindNode> parseFromUrl(String urlcontent) {
        String[] lsSplit = urlcontent.split("\\^");
        if (lsSplit.length > 0) {
            ArrayList<StationFindNode> mRet = new ArrayList<>();
            for (int i = 0; i < lsSplit.length; i++) {
                String[] lsSplitTwo = lsSplit[i].split("\\|");
                // Only records with exactly five fields are kept and the others are dropped
                // without notice. An empty last field counts as missing because split drops
                // trailing empty strings.
                if(lsSplitTwo.length==5)
                {
                    StationFindNode node = new StationFindNode();
                    node.mSID = lsSplitTwo[0];
                    node.mStationName = lsSplitTwo[1];
                    node.mCity = lsSplitTwo[2];
                    node.mCounty = lsSplitTwo[3];
                    node.mStatus = lsSplitTwo[4];
                    mRet.add(node);
                }
            }
            return mRet;
        }
        return null;
    }

    public String mSID;
    public String mStationName;
    public String mCity;
    public String mCounty;
    public String mStatus;
}
