/*
 * Turns per-day MinMaxEntry records of a month into chart Entry lists, using a day index as the x
 * value. Both builders walk the list in order and start from midnight of the given date. Days that
 * are skipped get values interpolated linearly between the previous point and the current one.
 * getDataSetFromMme2 plots one worktime series and adds up its hours, while getDataSetFromMme
 * plots start and end times as two parallel series.
 */
package ch.melravik.android.waypointng.activities.reports.base;

import ch.melravik.android.waypointng.base.data.MinMaxEntry;
import ch.melravik.android.waypointng.lib.date.DateManager;

import com.github.mikephil.charting.data.Entry;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReportDataHelper {

    /**
     * Result of getDataSetFromMme2: the chart points and the summed hours.
     */
    public static class DataSetClass {
        public ArrayList<Entry> arl = new ArrayList<>();
        /**
         * Sums only the entries' own worktimes; interpolated fill-in points add nothing.
         */
        public float hourSum = 0;
    }

    public static DataSetClass getDataSetFromMme2(ArrayList<MinMaxEntry> vMme, Date mDate) {
        DataSetClass cRet = new DataSetClass();

        if (vMme != null) {
            try {
                Date dLast;
                // Midnight of mDate is the starting value for interpolating any days missing
                // before the first entry; if it cannot be built, the outer catch returns an empty
                // result.
                dLast = DateManager.parseDateTimeSql(DateManager.formatDateSql(mDate) + " " + "00:00:00");
                int i = 0;
                for (MinMaxEntry mme : vMme) {
                    // i is the x index of this entry, counted from 1; an entry that fails to parse
                    // still uses up an index.
                    i++;

                    try {
                        Calendar c = Calendar.getInstance();
                        c.setTime(DateManager.parseDateSql(mme.sDate));

                        int nDay = c.get(Calendar.DAY_OF_MONTH);

                        Date dWorktime;

                        // Example: day 2 at 8 h and the next entry on day 5 at 5 h give i=3, dif=2
                        // and partDif=-1 (dif + 1 steps), so days 3 and 4 get 7 and 6.
                        if (nDay > i) //Missing Dates
                        {
                            // A gap exists only when the day of month runs ahead of i; entries for
                            // the same or an earlier day get no fill and are plotted at i rather
                            // than at their day.
                            int dif = nDay - i;
                            dWorktime = DateManager.parseDateTimeSql(mme.sDate + " " + mme.sWorkTime);

                            // Dividing by dif + 1 spaces the filled points evenly between the two
                            // known values, so the last filled point stops one step short of the
                            // current value.
                            double partDif = (DateManager.getTimeInHours(dWorktime) - DateManager.getTimeInHours(dLast)) / (dif + 1);

                            for (int j = 0; j < dif; j++) {
                                cRet.arl.add(new Entry(i, (float) (DateManager.getTimeInHours(dLast) + (j + 1) * partDif)));
                                i++;
                            }
                        }

                        dWorktime = DateManager.parseDateTimeSql(mme.sDate + " " + mme.sWorkTime);
                        // A copy of this point's time becomes the left end of the next gap's
                        // interpolation.
                        dLast = (Date) dWorktime.clone();

                        cRet.arl.add(new Entry(i, (float) DateManager.getTimeInHours(dWorktime)));

                        cRet.hourSum += DateManager.getTimeInHours(dWorktime);
                    } catch (ParseException e) {
                        // A bad date or time skips only this entry.
                        e.printStackTrace();
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return cRet;
    }

    public static ArrayList<Entry>[] getDataSetFromMme(ArrayList<MinMaxEntry> vMme, Date mDate) {
        // The result stays null when vMme is null; otherwise it holds start hours at index 0 and
        // end hours at index 1, even if the mDate parse fails and both lists stay empty.
        ArrayList<Entry>[] aRet = null;

        if (vMme != null) {
            aRet = new ArrayList[2];

            ArrayList<Entry> yVals = new ArrayList<>();
            ArrayList<Entry> yVals2 = new ArrayList<>();

            try {
                Date dLastStart;
                dLastStart = DateManager.parseDateTimeSql(DateManager.formatDateSql(mDate) + " " + "00:00:00");
                Date dLastEnd;
                dLastEnd = DateManager.parseDateTimeSql(DateManager.formatDateSql(mDate) + " " + "00:00:00");
                // Here i starts at 1 and is raised at the end of each loop pass, also after a
                // parse error, so it ends one past the x of the last point.
                int i = 1;
                for (MinMaxEntry mme : vMme) {
                    try {
                        Calendar c = Calendar.getInstance();
                        c.setTime(DateManager.parseDateSql(mme.sDate));

                        int nDay = c.get(Calendar.DAY_OF_MONTH);

                        // sMin and sMax are parsed as full date-time values, unlike sDate, which
                        // only supplies the day of month.
                        Date dStart = DateManager.parseDateTimeSql(mme.sMin);
                        Date dEnd = DateManager.parseDateTimeSql(mme.sMax);

                        if (nDay > i) //Missing Dates
                        {
                            int dif = nDay - i;

                            // Start and end gaps are interpolated separately, each from its own
                            // previous value; for example, a previous start of 8 h, a current
                            // start of 11 h and dif 2 give steps of 1, so the filled days get 9
                            // and 10.
                            double partDifStart = (DateManager.getTimeInHours(dStart) - DateManager.getTimeInHours(dLastStart)) / (dif + 1);
                            double partDifEnd = (DateManager.getTimeInHours(dEnd) - DateManager.getTimeInHours(dLastEnd)) / (dif + 1);

                            for (int j = 0; j < dif; j++) {
                                yVals.add(new Entry(i, (float) (DateManager.getTimeInHours(dLastStart) + (j + 1) * partDifStart)));
                                yVals2.add(new Entry(i, (float) (DateManager.getTimeInHours(dLastEnd) + (j + 1) * partDifEnd)));
                                i++;
                            }
                        }

                        dLastStart = (Date) dStart.clone();
                        dLastEnd = (Date) dEnd.clone();

                        yVals.add(new Entry(i, (float) DateManager.getTimeInHours(dStart)));
                        yVals2.add(new Entry(i, (float) DateManager.getTimeInHours(dEnd)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    i++;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            aRet[0] = yVals;
            aRet[1] = yVals2;

        }


        return aRet;
    }
}
