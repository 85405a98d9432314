// Stand-in for the host platform: one segment of a shift, placed on a check date.
package kd.wtc.wtbs.common.model.evaluation;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

public class ShiftDetail {

    /** An {@code OutWorkType} code. */
    private final String workType;

    private final LocalTime startTime;

    private final LocalTime endTime;

    /** Day offsets of the start and end from the check date. */
    private final int startRefDay;

    private final int endRefDay;

    private Date checkDate;

    public ShiftDetail(String workType, LocalTime startTime, LocalTime endTime, int startRefDay, int endRefDay) {
        this.workType = workType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startRefDay = startRefDay;
        this.endRefDay = endRefDay;
    }

    public String getWorkType() {
        return workType;
    }

    public int getStartRefDay() {
        return startRefDay;
    }

    public int getEndRefDay() {
        return endRefDay;
    }

    public void setCheckDate(Date checkDate) {
        this.checkDate = checkDate;
    }

    public Date getAbsoluteShiftStartDate() {
        return absolute(startRefDay, startTime);
    }

    public Date getAbsoluteShiftEndDate() {
        return absolute(endRefDay, endTime);
    }

    private Date absolute(int refDay, LocalTime time) {
        LocalDate day = checkDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().plusDays(refDay);
        return Date.from(day.atTime(time).atZone(ZoneId.systemDefault()).toInstant());
    }
}
