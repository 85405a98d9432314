// Stand-in for the host platform: a date range of an attendance file to match rules for.
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.Date;

public class RuleConditionBillDateRangeDto {

    private final long attFileBoId;

    private final Date startDate;

    private final Date endDate;

    public RuleConditionBillDateRangeDto(long attFileBoId, Date startDate, Date endDate) {
        this.attFileBoId = attFileBoId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
