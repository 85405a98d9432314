// Stand-in for the host platform: a matched date range with the rule found for it (null when none).
package kd.wtc.wtbs.business.rulecondition;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class RuleConditionRetrieval {

    private final long attFileBoId;

    private final Date startDate;

    private final Date endDate;

    private final DynamicObject rule;

    public RuleConditionRetrieval(long attFileBoId, Date startDate, Date endDate, DynamicObject rule) {
        this.attFileBoId = attFileBoId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.rule = rule;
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

    public DynamicObject getRule() {
        return rule;
    }
}
