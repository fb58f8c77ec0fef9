/*
 * Builds the plan-year labels for year spinners.
 */
package nic.mactionsoft_live.utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Utility {
    private static final int FIRST_PLAN_YEAR = 2020;

    /** The plan years, newest first, as "2025-2026"; a plan year starts in April. */
    public static List<String> yearListForSpinner() {
        Calendar today = Calendar.getInstance();
        // January to March belong to the plan year that began in the previous calendar year.
        int year = today.get(Calendar.YEAR) - (today.get(Calendar.MONTH) < Calendar.APRIL ? 1 : 0);
        List<String> years = new ArrayList<>();
        // A device clock set before FIRST_PLAN_YEAR gives an empty list.
        for (int y = year; y >= FIRST_PLAN_YEAR; y--) {
            years.add(y + "-" + (y + 1));
        }
        return years;
    }
}
