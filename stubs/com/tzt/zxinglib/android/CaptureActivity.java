// Stand-in for the maker's com.tzt.zxinglib camera QR scanner: an Activity that scans nothing; a
// run hands a scan result back to the caller through Robolectric, the scanned text under
// Constant.CODED_CONTENT.
package com.tzt.zxinglib.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
