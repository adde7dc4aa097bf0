/*
 * Parses '|'-separated "time^value" readings into nodes, keeping both raw strings and the time as
 * hours*60 + minutes.
 */
package com.zj.swtxgl.struct;

import java.util.ArrayList;

public class StationDataNode {
    public int mTime2Minutes;
    public String dataTime;
    public String dataValue;

    public static ArrayList<StationDataNode> parseFromUrl(String s) {
        ArrayList<StationDataNode> mRet = new ArrayList<>();
        String[] lsSplit = s.split("\\|");
        for (int i = 0; i < lsSplit.length; i++) {
            String[] lsSplit2 = lsSplit[i].split("\\^");
            // Entries without exactly one '^' are skipped.
            if (lsSplit2.length == 2) {
                StationDataNode mTemp = new StationDataNode();
                mTemp.dataTime = lsSplit2[0];
                mTemp.dataValue = lsSplit2[1];
                String[] lsSplit3 = lsSplit2[0].split("\\:");
                // For "08:30" this gives 8*60+30 = 510. A time without exactly one ':' leaves the
                // field at 0, and non-numeric parts throw NumberFormatException.
                if (lsSplit3.length == 2) {
                    mTemp.mTime2Minutes = Integer.parseInt(lsSplit3[0]) * 60 + Integer.parseInt(lsSplit3[1]);
                }
                mRet.add(mTemp);
            }
        }
        return mRet;
    }
}
