// Stand-in for Umeng analytics (com.umeng.sdk:analytics:7.5.3): the served jar fails bytecode verification
// under Robolectric (VerifyError in MobclickAgent.onPageStart) and needs the Umeng common SDK and its servers.
// Only the members the app calls; page views are kept in memory and sent nowhere.
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.List;

/** Page-view statistics: the app reports when a page starts and ends. */
public class MobclickAgent {
    private static final List<String> openPages = new ArrayList<String>();

    /** A page (named by the app) became visible. */
    public static synchronized void onPageStart(String pageName) {
        openPages.add(pageName);
    }

    /** The page started under the same name is no longer visible. */
    public static synchronized void onPageEnd(String pageName) {
        openPages.remove(pageName);
    }
}
