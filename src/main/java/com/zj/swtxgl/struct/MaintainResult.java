/*
 * Turns a server reply into maintenance records. parseResultFromUrl cuts the text on '^' into
 * records and hands each one to parseResultFromUrlEle, which cuts it on '|' into id, maintainer,
 * start date and type, in that order. Fields a record lacks stay null, so "A|B" yields only an id
 * and a maintainer.
 */
package com.zj.swtxgl.struct;

import java.util.ArrayList;

public class MaintainResult {
    public String maintainId = null;
    public String maintainer = null;
    public String startDate = null;
    public String maintainType = null;

    public static MaintainResult parseResultFromUrlEle(String urlcontent) {
        String[] lsSplit = urlcontent.split("\\|");
        if (lsSplit.length > 0) {
            MaintainResult mRet = new MaintainResult();
            mRet.maintainId = lsSplit[0];
            if (lsSplit.length > 1) {
                mRet.maintainer = lsSplit[1];
            }
            if (lsSplit.length > 2) {
                mRet.startDate = lsSplit[2];
            }
            if (lsSplit.length > 3) {
                mRet.maintainType = lsSplit[3];
            }
            return mRet;
        }
        return null;
    }

    public static ArrayList<MaintainResult> parseResultFromUrl(String urlcontent) {
        String[] lsSplit = urlcontent.split("\\^");
        if (lsSplit.length > 0) {
            ArrayList<MaintainResult> mRet = new ArrayList<>();
            for (int i = 0; i < lsSplit.length; i++) {
                // A record made only of '|' splits to an empty array, so this returns null and
                // that null is still added to the list.
                MaintainResult mSing = parseResultFromUrlEle(lsSplit[i]);
                mRet.add(mSing);
            }
            return mRet;
        }
        return null;
    }
}
