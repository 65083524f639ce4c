// Stand-in for Tencent's GDT ad-conversion SDK (no registry serves it; an ad service): logAction
// writes the user action to the log under the tag "GDTAction" instead of reporting it.
package com.qq.gdt.action;

import android.util.Log;

public class GDTAction {

    public static void logAction(String action) {
        Log.d("GDTAction", action);
    }
}
