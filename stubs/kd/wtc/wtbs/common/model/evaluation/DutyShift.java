// Stand-in for the host platform: a roster entry on one date.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

public class DutyShift {

    private final Date rosterDate;

    public DutyShift(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public Date getRosterDate() {
        return rosterDate;
    }
}
