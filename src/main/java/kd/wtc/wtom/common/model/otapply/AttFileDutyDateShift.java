/*
 * The shift of an attendance file on one duty date, as the host hands it to the overtime checks.
 */
package kd.wtc.wtom.common.model.otapply;

import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.Shift;

public class AttFileDutyDateShift {

    private final long attFileBoId;

    private final Date dutyDate;

    private final Shift shift;

    public AttFileDutyDateShift(long attFileBoId, Date dutyDate, Shift shift) {
        this.attFileBoId = attFileBoId;
        this.dutyDate = dutyDate;
        this.shift = shift;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public Shift getShift() {
        return shift;
    }
}
