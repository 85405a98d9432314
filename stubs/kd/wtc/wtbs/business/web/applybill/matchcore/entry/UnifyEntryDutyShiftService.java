// Stand-in for the host platform: each date's roster entry.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;

public class UnifyEntryDutyShiftService extends AbstractUnifyHostDataService<Map<Date, DutyShift>> {

    public UnifyEntryDutyShiftService(WtcAbstractUnityBillOperator operator) {
        super(operator, UnifyCallChainEnum.matchDutyShift);
    }

    @Override
    protected Map<Date, DutyShift> compute(UnifyBillEntryResult entryResult) {
        return eachDate(entryResult, date -> rosterShift(entryResult, date) == null ? null : new DutyShift(date));
    }
}
