/*
 * Computes whole years between two dates, treating a missing start date as an unknown age.
 */
package com.gallera.tveoapp.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Años completos entre dos fechas (el cumpleaños cuenta sólo cuando ya ha llegado).
     * Sin fecha inicial devuelve 0, la edad desconocida.
     */
    public static int getDiffYears(Date first, Date last) {
        if (first == null) {
            return 0;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(last);

        // Starts from the plain difference in calendar years and takes one off when the later
        // date's month and day fall before the earlier one's. For example, from day 10 of a month
        // to day 9 of that month 20 years on gives 20 - 1 = 19.
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH)
                || (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DAY_OF_MONTH) > b.get(Calendar.DAY_OF_MONTH))) {
            diff--;
        }
        return diff;
    }
}
