// Stand-in for the maker's com.tzt.zxinglib camera QR scanner: its constants.
package com.tzt.zxinglib.common;

/** CODED_CONTENT is the key of the scanned text in the result Intent of CaptureActivity. */
public class Constant {

    public static final String CODED_CONTENT = "codedContent";
}
