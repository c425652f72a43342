package com.welratec.logytrak.constant;

/**
 * State shared across screens: the filter tab being edited, whether the parking screen is shown,
 * and whether the dashboard is paused.
 */
public class Constant {
    public static String FILTER_TAG = "Company";
    public static boolean PARKING_TAG = false;
    private static boolean dashboardOnPause = false;

    public static void setDashboardOnPause(boolean onPause) {
        dashboardOnPause = onPause;
    }
}
