/*
 * Builds date ranges as (from, to) Calendar pairs and also formats and parses dates. Each range
 * method creates fresh calendars in LocalHelper.locale from the current moment. It then moves the
 * start to midnight with getStartOfDay and sets the end either to now or to 23:59:59.999 with
 * getEndOfDay. getSelectedTabDate maps tab positions 0 to 3 to today, yesterday, this week and
 * this month. Week ranges treat Monday as the first day.
 */
package com.welratec.logytrak.utility

import com.welratec.logytrak.widget.LocalHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateUtility {
    companion object {

        fun getFormatDate(dateFormat: String, millis: Long?): String {
            // millis must be non-null, and zero or negative values yield "--". Locale.ENGLISH
            // keeps month and day names in English.
            return if (millis!! > 0) SimpleDateFormat(dateFormat, Locale.ENGLISH).format(millis) else "--"
        }

        /**
         * Gives the inclusive end of the same day, 23:59:59.999, in the calendar's default time
         * zone.
         */
        private fun getEndOfDay(date: Date): Date {
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar[Calendar.MINUTE] = 59
            calendar[Calendar.SECOND] = 59
            calendar[Calendar.MILLISECOND] = 999
            return calendar.time
        }

        fun getStartOfDay(date: Date): Date {
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.time
        }


        fun getLastHour(): Pair<Calendar, Calendar> {
            val calendarTo: Calendar = Calendar.getInstance(LocalHelper.locale)
            val calendarFrom: Calendar = Calendar.getInstance(LocalHelper.locale)
            val curCal = Calendar.getInstance(LocalHelper.locale)

            // calendarTo copies the current time before curCal is shifted back; at 14:20 the pair
            // is 13:20 to 14:20.
            calendarTo.time = curCal.time
            curCal.add(Calendar.HOUR_OF_DAY, -1)

            calendarFrom.time = curCal.time

            return Pair(calendarFrom, calendarTo)
        }

        fun getToday(): Pair<Calendar, Calendar> {
            val calendarTo: Calendar = Calendar.getInstance(LocalHelper.locale)
            val calendarFrom: Calendar = Calendar.getInstance(LocalHelper.locale)
            val curCal = Calendar.getInstance(LocalHelper.locale)

            // Midnight today up to the current moment.
            calendarFrom.time = getStartOfDay(curCal.time)
            calendarTo.time = curCal.time

            return Pair(calendarFrom, calendarTo)
        }

        fun getYesterday(): Pair<Calendar, Calendar> {
            val calendarTo: Calendar = Calendar.getInstance(LocalHelper.locale)
            val calendarFrom: Calendar = Calendar.getInstance(LocalHelper.locale)
            val curCal = Calendar.getInstance(LocalHelper.locale)

            // add rolls across month ends: on the 1st of March the range is the last day of
            // February, 00:00:00.000 to 23:59:59.999.
            curCal.add(Calendar.DAY_OF_MONTH, -1)
            calendarTo.time = getEndOfDay(curCal.time)
            calendarFrom.time = getStartOfDay(curCal.time)

            return Pair(calendarFrom, calendarTo)
        }


        fun getLastWeek(): Pair<Calendar, Calendar> {
            val calendarTo: Calendar = Calendar.getInstance(LocalHelper.locale)
            val calendarFrom: Calendar = Calendar.getInstance(LocalHelper.locale)
            val curCal = Calendar.getInstance(LocalHelper.locale)

            //  start of Monday of last week
            calendarFrom.time = getStartOfDay(curCal.time)
            // Weeks start on Monday here whatever the locale, as in getThisWeek.
            calendarFrom.firstDayOfWeek = Calendar.MONDAY
            // This moves back within the current Monday-based week, then one more week back. On a
            // Sunday the 14th it gives the 8th and then the 1st.
            calendarFrom[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
            calendarFrom.add(Calendar.DAY_OF_MONTH, -7)

            // end of the sixth day after that Monday
            calendarTo.time = getEndOfDay(calendarFrom.time)
            // getEndOfDay is applied before adding six days, so the end is the Sunday at
            // 23:59:59.999; a start on the 1st ends on the 7th.
            calendarTo.add(Calendar.DAY_OF_MONTH, 6)

            return Pair(calendarFrom, calendarTo)
        }

        fun getThisWeek(): Pair<Calendar, Calendar> {
            val calendarTo: Calendar = Calendar.getInstance(LocalHelper.locale)
            val calendarFrom: Calendar = Calendar.getInstance(LocalHelper.locale)
            val curCal = Calendar.getInstance(LocalHelper.locale)

            calendarTo.time = curCal.time
            calendarFrom.time = getStartOfDay(curCal.time)
            // Weeks start on Monday here whatever the locale, so a Sunday stays in its week.
            calendarFrom.firstDayOfWeek = Calendar.MONDAY
            // Monday 00:00 of this week up to now; on a Monday both ends share the date.
            calendarFrom[Calendar.DAY_OF_WEEK] = Calendar.MONDAY

            return Pair(calendarFrom, calendarTo)
        }


        fun getLastMonth(): Pair<Calendar, Calendar> {
            val calendarTo: Calendar = Calendar.getInstance(LocalHelper.locale)
            val calendarFrom: Calendar = Calendar.getInstance(LocalHelper.locale)
            val curCal = Calendar.getInstance(LocalHelper.locale)

            // Move to the previous month
            curCal.add(Calendar.MONTH, -1)
            val lastMonth: Date = curCal.time
            // Get start date of month
            calendarFrom.time = getStartOfDay(lastMonth)
            // For the Gregorian calendar this is day 1, giving the first of last month at 00:00.
            calendarFrom[Calendar.DAY_OF_MONTH] = curCal.getActualMinimum(Calendar.DAY_OF_MONTH)

            // Get end date of month
            val endDateOfMonth: Date = curCal.time
            calendarTo.time = getEndOfDay(endDateOfMonth)
            // getActualMaximum gives the real month length, such as 30 for April or 29 for a
            // leap-year February; the time stays 23:59:59.999.
            calendarTo[Calendar.DAY_OF_MONTH] = curCal.getActualMaximum(Calendar.DAY_OF_MONTH)

            return Pair(calendarFrom, calendarTo)
        }


        fun getThisMonth(): Pair<Calendar, Calendar> {
            val calendarTo: Calendar = Calendar.getInstance(LocalHelper.locale)
            val calendarFrom: Calendar = Calendar.getInstance(LocalHelper.locale)
            val curCal = Calendar.getInstance(LocalHelper.locale)

            // Get start date of month
            calendarTo.time = curCal.time
            calendarFrom.time = getStartOfDay(curCal.time)
            // From the 1st at 00:00 of the current month up to now.
            calendarFrom[Calendar.DAY_OF_MONTH] = curCal.getActualMinimum(Calendar.DAY_OF_MONTH)

            return Pair(calendarFrom, calendarTo)
        }

        fun getSelectedTabDate(position: Int): Pair<Calendar, Calendar> {
            // Any position other than 0 to 3 returns two calendars at the current moment, created
            // in the default locale rather than LocalHelper.locale.
            var selectedDate = Pair(Calendar.getInstance(), Calendar.getInstance())

            when (position) {
                0 -> {
                    selectedDate = getToday()
                }
                1 -> {
                    selectedDate = getYesterday()
                }
                2 -> {
                    selectedDate = getThisWeek()
                }
                3 -> {
                    selectedDate = getThisMonth()
                }
            }

            return selectedDate
        }


        /**
         * Parses with the device's default locale and returns epoch milliseconds; a null result or
         * any exception yields the current time instead.
         */
        fun parseDate(dateFormat: String, dateTime: String): Long {
            return try {
                val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
                sdf.parse(dateTime)?.time ?: Calendar.getInstance().timeInMillis
            } catch (ex: Exception) {
                ex.printStackTrace()
                Calendar.getInstance().timeInMillis
            }
        }
    }
}
