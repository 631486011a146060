/*
 * Holds the detail screen's tab containers and navigation bars and, on a click, hands them with
 * the clicked view to ObjectDetailActivity.showInfoTab, which decides what to show.
 */
package rs.belrevia.mobtrack24;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Opens the detail screen's info tab.
 */
class TabClickListener implements View.OnClickListener {
    final ObjectDetailActivity activity;
    final ScrollView tabInfo;
    final LinearLayout tabMap, tabReport, pathNav, reportNav;

    /**
     * The views are fixed at construction, so the listener must be built after they have been
     * looked up.
     */
    TabClickListener(ObjectDetailActivity activity, ScrollView tabInfo, LinearLayout tabMap, LinearLayout tabReport, LinearLayout pathNav, LinearLayout reportNav) {
        this.activity = activity;
        this.tabInfo = tabInfo;
        this.tabMap = tabMap;
        this.tabReport = tabReport;
        this.pathNav = pathNav;
        this.reportNav = reportNav;
    }

    @Override
    public void onClick(View view) {
        activity.showInfoTab(tabInfo, tabMap, tabReport, pathNav, reportNav, view);
    }
}
