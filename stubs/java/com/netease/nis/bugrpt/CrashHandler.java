// Stand-in for the crash-reporting SDK's CrashHandler (com.netease.nis.bugrpt, which no registry
// serves): a plain stand-in; crashes are left to the platform's own handler and nothing is sent.
package com.netease.nis.bugrpt;

import android.content.Context;

public class CrashHandler {

    public static void init(Context context) {
    }
}
