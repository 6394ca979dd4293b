/*
 * Keeps timesheet entries for six consecutive days around a current date and rearranges them as a
 * six-page pager scrolls. setCurrentDate or addToDate sets the midnight dates and the formatted
 * date strings. Each refresh method then sorts a fetched entry list into day buckets by comparing
 * each entry's workdate with those strings. The five-argument refreshTse and reloadVTse first
 * shift the old buckets two days by scroll direction, then give fresh lists only to the days
 * inside the requested range, then rotate the six buckets into the vDef display lists so that the
 * current pager slot shows the current day. All bucket fields are public and shared, and are
 * reassigned by reference.
 */
package ch.melravik.android.waypointng.activities.timesheet.view;

import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.types.TIMESHEET_SCROLL_DIRECTION;
import ch.melravik.android.waypointng.lib.date.DateManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Store and administrate TimesheetEntries
 * Fetch TimesheetEntries for given date range or by calculated date
 */
public class TimesheetHelper implements Serializable {

    /**
     * Last full entry list handed to the one-argument refreshTse, the five-argument refreshTse
     * or reloadVTse. The day buckets below are filled from it.
     */
    public ArrayList<TimesheetEntry> vTse;

    /**
     * Midnight, in the default time zone, of the current day, of the three days before it (Yest to
     * Yest3) and of the three days after it (To to To3); set only by setCurrentDate.
     */
    public Date dtYest3, dtYest2, dtYest, dtToday, dtTo, dtTo2, dtTo3;
    /**
     * Current day formatted by DateManager.formatDateSql; an entry lands in a bucket only when its
     * workdate string equals one of these strings exactly.
     */
    public String reportDate;
    public String reportDateTo, reportDateTo2, reportDateTo3;
    public String reportDateYest, reportDateYest2, reportDateYest3;

    /**
     * Day buckets named by offset from dtToday: Yest3 is -3, Yest2 -2, Yest -1, Today 0, Tomorrow
     * +1, Tomorrow2 +2. Shifts move list references between them, so two fields can end up holding
     * the same list.
     */
    public ArrayList<TimesheetEntry> vTomorrow = new ArrayList<TimesheetEntry>();
    public ArrayList<TimesheetEntry> vTomorrow2 = new ArrayList<TimesheetEntry>();
    public ArrayList<TimesheetEntry> vToday   = new ArrayList<TimesheetEntry>();
    public ArrayList<TimesheetEntry> vYest    = new ArrayList<TimesheetEntry>();
    public ArrayList<TimesheetEntry> vYest2   = new ArrayList<TimesheetEntry>();
    public ArrayList<TimesheetEntry> vYest3   = new ArrayList<TimesheetEntry>();

    /**
     * Display buffer indexed by pager slot rather than by day: Yest3 is slot 0, Yest2 slot 1, Yest
     * slot 2, Today slot 3, Tomorrow slot 4, Tomorrow2 slot 5.
     */
    public ArrayList<TimesheetEntry> vDefTomorrow  = new ArrayList<TimesheetEntry>();
    public ArrayList<TimesheetEntry> vDefTomorrow2 = new ArrayList<TimesheetEntry>();
    public ArrayList<TimesheetEntry> vDefToday     = new ArrayList<TimesheetEntry>();
    public ArrayList<TimesheetEntry> vDefYest      = new ArrayList<TimesheetEntry>();
    public ArrayList<TimesheetEntry> vDefYest2     = new ArrayList<TimesheetEntry>();
    public ArrayList<TimesheetEntry> vDefYest3     = new ArrayList<TimesheetEntry>();

    /**
     * Inclusive range of the last fetch, set only by the five-argument refreshTse; reloadVTse
     * compares against it, so that method must have run first.
     */
    public Date dReqFrom = null;
    public Date dReqTo = null;

    /**
     * Per-call markers for the one-argument refreshTse: a bucket gets a new list only on its first
     * matching entry, so a day with no entries keeps its previous list.
     */
    boolean bInitToday=false, bInitTo=false, bInitTo2=false, bInitYest=false, bInitYest2=false, bInitYest3=false;
    int pos = 0; // Default page

    /**
     * Get TimesheetEntries of the current day
     */
    public ArrayList<TimesheetEntry> getVTse() {
        return vToday;
    }

    /**
     * Moves every kept list two days earlier: +1 to -1, 0 to -2, -1 to -3. The old -2 and -3 lists
     * are dropped and both future days start empty. Each source is read before it is overwritten,
     * so the order of the four assignments matters.
     */
    public void shiftTseBy2Up(){
        vYest3 = vYest;
        vYest2 = vToday;
        vYest = vTomorrow;
        vToday = vTomorrow2;

        vTomorrow   = new ArrayList<TimesheetEntry>();
        vTomorrow2  = new ArrayList<TimesheetEntry>();

    }

    /**
     * Mirror of shiftTseBy2Up: lists move two days later (0 to +2, -1 to +1, -2 to 0, -3 to -1),
     * the old future lists are dropped, and -2 and -3 start empty.
     */
    public void shiftTseBy2Down(){
        vTomorrow2 = vToday;
        vTomorrow = vYest;
        vToday = vYest2;
        vYest = vYest3;

        vYest2   = new ArrayList<TimesheetEntry>();
        vYest3   = new ArrayList<TimesheetEntry>();
    }

    /**
     * Sorts the list into buckets without any shift; setCurrentDate must have set the report
     * strings first. Each entry goes to the first bucket whose string it equals, checked in the
     * order 0, +1, +2, -1, -2, -3, and entries with any other date are ignored.
     */
    public void refreshTse(ArrayList<TimesheetEntry> vTse){
        this.vTse = vTse;
        // Cleared so that the first match in this call, not in an earlier one, starts a new list.
        bInitToday=false; bInitTo=false; bInitTo2=false; bInitYest=false; bInitYest2=false; bInitYest3=false;

        for(int i=0; i<vTse.size(); i++){
            if (vTse.get(i).workdate.equals(reportDate)){
                if (!bInitToday){ vToday = new ArrayList<TimesheetEntry>(); bInitToday=true;}
                vToday.add(vTse.get(i)); continue;
            }
            if (vTse.get(i).workdate.equals(reportDateTo)){
                if (!bInitTo){ vTomorrow = new ArrayList<TimesheetEntry>(); bInitTo=true;}
                vTomorrow.add(vTse.get(i)); continue;
            }
            if (vTse.get(i).workdate.equals(reportDateTo2)){
                if (!bInitTo2){ vTomorrow2 = new ArrayList<TimesheetEntry>(); bInitTo2=true;}
                vTomorrow2.add(vTse.get(i)); continue;
            }
            if (vTse.get(i).workdate.equals(reportDateYest)){
                if (!bInitYest){ vYest = new ArrayList<TimesheetEntry>(); bInitYest=true;}
                vYest.add(vTse.get(i)); continue;
            }
            if (vTse.get(i).workdate.equals(reportDateYest2)){
                if (!bInitYest2){ vYest2 = new ArrayList<TimesheetEntry>(); bInitYest2=true;}
                vYest2.add(vTse.get(i)); continue;
            }
            if (vTse.get(i).workdate.equals(reportDateYest3)){
                if (!bInitYest3){ vYest3 = new ArrayList<TimesheetEntry>(); bInitYest3=true;}
                vYest3.add(vTse.get(i)); continue;
            }
        }
        return;
    }

    /**
     * nCurr is the pager slot, 0 to 5, that is to show the current day, and mDirection is the way
     * it was reached. dFrom and dTo are stored as the range whose days get rebuilt.
     */
    public void refreshTse(ArrayList<TimesheetEntry> vTse, int nCurr, TIMESHEET_SCROLL_DIRECTION mDirection, Date dFrom, Date dTo){
        this.vTse = vTse;
        dReqFrom = dFrom;
        dReqTo = dTo;

        ArrayList<TimesheetEntry> vTmpTomorrow   = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpTomorrow2  = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpToday      = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpYest       = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpYest2      = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpYest3      = new ArrayList<TimesheetEntry>();

        // Fresh per-day lists go into temporaries so that the shift below still works on the old
        // buckets.
        for(TimesheetEntry tse:this.vTse){
            if (tse.workdate.equals(reportDateYest3)){
                vTmpYest3.add(tse);
                continue;
            }
            if (tse.workdate.equals(reportDateYest2)){
                vTmpYest2.add(tse);
                continue;
            }
            if (tse.workdate.equals(reportDateYest)){
                vTmpYest.add(tse);
                continue;
            }
            if (tse.workdate.equals(reportDate)){
                vTmpToday.add(tse);
                continue;
            }
            if (tse.workdate.equals(reportDateTo)){
                vTmpTomorrow.add(tse);
                continue;
            }
            if (tse.workdate.equals(reportDateTo2)){
                vTmpTomorrow2.add(tse);
                continue;
            }
        }

        // Save Data to Buffer

        // From triggers with two directions each
        if ((nCurr==5 | nCurr==1 | nCurr==3) & (mDirection== TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN)){
            //indexArray = 0: | 1: | 2: | 3: | 4: | 5:
            //dateToValue=-3  -2   -1    0    +1   +2
            //DOWN: Hide 2 right panels
            vTomorrow2  = vToday;
            // DOWN moves lists two days later: 0 to +2 (assigned just before), -1 to +1, -2 to 0.
            // vYest, vYest2 and vYest3 keep their old lists, so vYest and vTomorrow share one list
            // unless the range step replaces one of them.
            vTomorrow   = vYest;
            vToday      = vYest2;
        } else if ((nCurr==5 | nCurr==1 | nCurr==3) & (mDirection== TIMESHEET_SCROLL_DIRECTION.DIRECTION_UP)){
            //indexArray = 0: | 1: | 2: | 3: | 4: | 5:
            //dateToValue=-3  -2   -1    0    +1   +2
            //UP: Hide 2 left panels
            vYest3      = vYest;
            // vYest and vToday are read here before the next lines overwrite them; reordering
            // would copy lists that were already shifted.
            vYest2      = vToday;
            // Two slots earlier: -1 to -3, 0 to -2, +1 to -1, +2 to 0. Tomorrow and Tomorrow2
            // keep their lists.
            vYest       = vTomorrow;
            vToday      = vTomorrow2;
        } else if ((nCurr==4 | nCurr==0 | nCurr==2) & (mDirection== TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN)){
            //indexArray = 0: | 1: | 2: | 3: | 4: | 5:
            //dateToValue=-3  -2   -1    0    +1   +2
            //DOWN: Hide 2 right panels
            vTomorrow2  = vToday;
            // Same shift as for slots 1, 3 and 5. The slot groups only decide whether a branch
            // matches, and any other nCurr skips the shift.
            vTomorrow   = vYest;
            vToday      = vYest2;
        } else if ((nCurr==4 | nCurr==0 | nCurr==2) & (mDirection== TIMESHEET_SCROLL_DIRECTION.DIRECTION_UP)){
            //indexArray = 0: | 1: | 2: | 3: | 4: | 5:
            //dateToValue=-3  -2   -1    0    +1   +2
            //UP: Hide 2 left panels
            vYest3      = vYest;
            // Identical to the UP branch for slots 1, 3 and 5.
            vYest2      = vToday;
            vYest       = vTomorrow;
            vToday      = vTomorrow2;
        }

        // Write new to buffer
        if (dtYest3.compareTo(dReqFrom)>=0 & dtYest3.compareTo(dReqTo)<=0) vYest3   = vTmpYest3;
        if (dtYest2.compareTo(dReqFrom)>=0 & dtYest2.compareTo(dReqTo)<=0) vYest2   = vTmpYest2;
        if (dtYest.compareTo(dReqFrom)>=0  & dtYest.compareTo(dReqTo)<=0)  vYest    = vTmpYest;
        if (dtToday.compareTo(dReqFrom)>=0 & dtToday.compareTo(dReqTo)<=0) vToday   = vTmpToday;
        if (dtTo.compareTo(dReqFrom)>=0 & dtTo.compareTo(dReqTo)<=0) vTomorrow      = vTmpTomorrow;
        if (dtTo2.compareTo(dReqFrom)>=0 & dtTo2.compareTo(dReqTo)<=0) vTomorrow2   = vTmpTomorrow2;

        // Display Buffer
        vDefYest3 = new ArrayList<TimesheetEntry>();
        // Empty lists are the default, so an nCurr outside 0 to 5 leaves all six display slots
        // empty.
        vDefYest2 = new ArrayList<TimesheetEntry>();
        vDefYest = new ArrayList<TimesheetEntry>();
        vDefToday = new ArrayList<TimesheetEntry>();
        vDefTomorrow = new ArrayList<TimesheetEntry>();
        vDefTomorrow2 = new ArrayList<TimesheetEntry>();

        // Rotates the day lists so that slot nCurr shows day 0: slot s shows offset ((s - nCurr +
        // 3) mod 6, taken as 0 to 5) - 3. For nCurr 1, slot 4 gets (4 - 1 + 3) mod 6 - 3 = -3,
        // which is vYest3, and slot 0 gets -1. nCurr 3 is the identity case.
        if (nCurr==3){
            vDefYest3 = vYest3;
            vDefYest2 = vYest2;
            vDefYest = vYest;
            vDefToday = vToday;
            vDefTomorrow = vTomorrow;
            vDefTomorrow2 = vTomorrow2;
        } else if (nCurr==1){
            vDefYest3 = vYest;
            vDefYest2 = vToday;
            vDefYest = vTomorrow;
            vDefToday = vTomorrow2;
            // Slots after the current day wrap around to the earliest days.
            vDefTomorrow = vYest3;
            vDefTomorrow2 = vYest2;


        } else if (nCurr==5){
            vDefYest3 = vTomorrow;
            vDefYest2 = vTomorrow2;
            vDefYest = vYest3;
            vDefToday = vYest2;
            vDefTomorrow = vYest;
            vDefTomorrow2 = vToday;

        } else if (nCurr==2){
            vDefYest3 = vYest2;
            vDefYest2 = vYest;
            vDefYest = vToday;
            vDefToday = vTomorrow;
            vDefTomorrow = vTomorrow2;
            vDefTomorrow2 = vYest3;

        } else if (nCurr==0){
            vDefYest3 = vToday;
            vDefYest2 = vTomorrow;
            vDefYest = vTomorrow2;
            vDefToday = vYest3;
            vDefTomorrow = vYest2;
            vDefTomorrow2 = vYest;

        } else if (nCurr==4){
            vDefYest3 = vTomorrow2;
            vDefYest2 = vYest3;
            vDefYest = vYest2;
            vDefToday = vYest;
            vDefTomorrow = vToday;
            vDefTomorrow2 = vTomorrow;

        }

    }

    /**
     * Moves the current date two days forward and recomputes every derived date and string; the
     * buckets are left as they are.
     */
    public void incCurrentDateBy2(){
        addToDate(2);
        return;
    }

    public void decCurrentDateBy2(){
        addToDate(-2);
        return;
    }

    /**
     * Starts from dtToday, so setCurrentDate must have run first. Calendar.add rolls over month
     * and year ends: days = -2 from midnight of day D gives midnight of D-2, which becomes the new
     * day 0.
     */
    public void addToDate(int days){
        Calendar c = Calendar.getInstance();
        c.setTime(dtToday);
        c.add(Calendar.DATE, days);
        Date dtReq = c.getTime();
        setCurrentDate(dtReq);
        return;
    }

    /**
     * Set current position
     */
    public void setPos(int pos){
        this.pos = pos;
    }

    /**
     * Set current date. Calculate all required auxiliary date values.
     */
    public void setCurrentDate(Date date){

        // A null date means now; the time is cut to midnight below so that all day comparisons
        // line up.
        if (date != null)dtToday = date;
        else dtToday = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(dtToday);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        dtToday = c.getTime();

        c.add(Calendar.DATE,1);
        dtTo = c.getTime();

        c.add(Calendar.DATE,1);
        dtTo2 = c.getTime();

        c.add(Calendar.DATE,1);
        dtTo3 = c.getTime();

        // Reset to midnight of day 0 before walking backward; without it the backward steps would
        // start from dtTo3.
        c.setTime(dtToday);
        c.add(Calendar.DATE,-1);
        dtYest = c.getTime();

        c.add(Calendar.DATE,-1);
        dtYest2 = c.getTime();

        c.add(Calendar.DATE,-1);
        dtYest3 = c.getTime();

        // refreshTse and reloadVTse match each entry's workdate against these strings, so this
        // format must equal the one stored in workdate.
        reportDate      = DateManager.formatDateSql(dtToday);
        reportDateTo    = DateManager.formatDateSql(dtTo);
        reportDateTo2   = DateManager.formatDateSql(dtTo2);
        reportDateTo3   = DateManager.formatDateSql(dtTo3);
        reportDateYest  = DateManager.formatDateSql(dtYest);
        reportDateYest2 = DateManager.formatDateSql(dtYest2);
        reportDateYest3 = DateManager.formatDateSql(dtYest3);

        return;
    }

    /**
     * Same sort, shift, range replacement and rotation as the five-argument refreshTse, but keeps
     * dReqFrom and dReqTo from the last such call instead of taking a new range.
     */
    public void reloadVTse(ArrayList<TimesheetEntry> vTse, int nCurr, TIMESHEET_SCROLL_DIRECTION mDirection) {
        this.vTse = vTse;

        ArrayList<TimesheetEntry> vTmpTomorrow   = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpTomorrow2  = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpToday      = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpYest       = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpYest2      = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpYest3      = new ArrayList<TimesheetEntry>();

        // Same first-match sorting as in refreshTse, applied to the new list.
        for(TimesheetEntry tse:this.vTse){
            if (tse.workdate.equals(reportDateYest3)){
                vTmpYest3.add(tse);
                continue;
            }
            if (tse.workdate.equals(reportDateYest2)){
                vTmpYest2.add(tse);
                continue;
            }
            if (tse.workdate.equals(reportDateYest)){
                vTmpYest.add(tse);
                continue;
            }
            if (tse.workdate.equals(reportDate)){
                vTmpToday.add(tse);
                continue;
            }
            if (tse.workdate.equals(reportDateTo)){
                vTmpTomorrow.add(tse);
                continue;
            }
            if (tse.workdate.equals(reportDateTo2)){
                vTmpTomorrow2.add(tse);
                continue;
            }
        }

        // Save Data to Buffer

        // From triggers with two directions each
        if ((nCurr==5 | nCurr==1 | nCurr==3) & (mDirection== TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN)){
            //indexArray = 0: | 1: | 2: | 3: | 4: | 5:
            //dateToValue=-3  -2   -1    0    +1   +2
            //DOWN: Hide 2 right panels
            vTomorrow2  = vToday;
            vTomorrow   = vYest;
            vToday      = vYest2;
        } else if ((nCurr==5 | nCurr==1 | nCurr==3) & (mDirection== TIMESHEET_SCROLL_DIRECTION.DIRECTION_UP)){
            //indexArray = 0: | 1: | 2: | 3: | 4: | 5:
            //dateToValue=-3  -2   -1    0    +1   +2
            //UP: Hide 2 left panels
            vYest3      = vYest;
            vYest2      = vToday;
            vYest       = vTomorrow;
            vToday      = vTomorrow2;
        } else if ((nCurr==4 | nCurr==0 | nCurr==2) & (mDirection== TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN)){
            //indexArray = 0: | 1: | 2: | 3: | 4: | 5:
            //dateToValue=-3  -2   -1    0    +1   +2
            //DOWN: Hide 2 right panels
            vTomorrow2  = vToday;
            vTomorrow   = vYest;
            vToday      = vYest2;
        } else if ((nCurr==4 | nCurr==0 | nCurr==2) & (mDirection== TIMESHEET_SCROLL_DIRECTION.DIRECTION_UP)){
            //indexArray = 0: | 1: | 2: | 3: | 4: | 5:
            //dateToValue=-3  -2   -1    0    +1   +2
            //UP: Hide 2 left panels
            vYest3      = vYest;
            vYest2      = vToday;
            vYest       = vTomorrow;
            vToday      = vTomorrow2;
        }

        // Write new to buffer
        if (dtYest3.compareTo(dReqFrom)>=0 & dtYest3.compareTo(dReqTo)<=0) vYest3   = vTmpYest3;
        if (dtYest2.compareTo(dReqFrom)>=0 & dtYest2.compareTo(dReqTo)<=0) vYest2   = vTmpYest2;
        if (dtYest.compareTo(dReqFrom)>=0  & dtYest.compareTo(dReqTo)<=0)  vYest    = vTmpYest;
        if (dtToday.compareTo(dReqFrom)>=0 & dtToday.compareTo(dReqTo)<=0) vToday   = vTmpToday;
        if (dtTo.compareTo(dReqFrom)>=0 & dtTo.compareTo(dReqTo)<=0) vTomorrow      = vTmpTomorrow;
        if (dtTo2.compareTo(dReqFrom)>=0 & dtTo2.compareTo(dReqTo)<=0) vTomorrow2   = vTmpTomorrow2;

        // Display Buffer
        vDefYest3 = new ArrayList<TimesheetEntry>();
        vDefYest2 = new ArrayList<TimesheetEntry>();
        vDefYest = new ArrayList<TimesheetEntry>();
        vDefToday = new ArrayList<TimesheetEntry>();
        vDefTomorrow = new ArrayList<TimesheetEntry>();
        vDefTomorrow2 = new ArrayList<TimesheetEntry>();

        // Same rotation as in refreshTse: slot nCurr shows day 0 and the other days wrap around
        // it.
        if (nCurr==3){
            vDefYest3 = vYest3;
            vDefYest2 = vYest2;
            vDefYest = vYest;
            vDefToday = vToday;
            vDefTomorrow = vTomorrow;
            vDefTomorrow2 = vTomorrow2;
        } else if (nCurr==1){
            vDefYest3 = vYest;
            vDefYest2 = vToday;
            vDefYest = vTomorrow;
            vDefToday = vTomorrow2;
            vDefTomorrow = vYest3;
            vDefTomorrow2 = vYest2;


        } else if (nCurr==5){
            vDefYest3 = vTomorrow;
            vDefYest2 = vTomorrow2;
            vDefYest = vYest3;
            vDefToday = vYest2;
            vDefTomorrow = vYest;
            vDefTomorrow2 = vToday;

        } else if (nCurr==2){
            vDefYest3 = vYest2;
            vDefYest2 = vYest;
            vDefYest = vToday;
            vDefToday = vTomorrow;
            vDefTomorrow = vTomorrow2;
            vDefTomorrow2 = vYest3;

        } else if (nCurr==0){
            vDefYest3 = vToday;
            vDefYest2 = vTomorrow;
            vDefYest = vTomorrow2;
            vDefToday = vYest3;
            vDefTomorrow = vYest2;
            vDefTomorrow2 = vYest;

        } else if (nCurr==4){
            vDefYest3 = vTomorrow2;
            vDefYest2 = vYest3;
            vDefYest = vYest2;
            vDefToday = vYest;
            vDefTomorrow = vToday;
            vDefTomorrow2 = vTomorrow;

        }
    }
}
