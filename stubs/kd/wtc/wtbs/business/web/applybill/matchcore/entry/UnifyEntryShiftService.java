// Stand-in for the host platform: each date's rostered shift.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;

public class UnifyEntryShiftService extends AbstractUnifyHostDataService<Map<Date, Shift>> {

    public UnifyEntryShiftService(WtcAbstractUnityBillOperator operator) {
        super(operator, UnifyCallChainEnum.matchShift);
    }

    @Override
    protected Map<Date, Shift> compute(UnifyBillEntryResult entryResult) {
        return eachDate(entryResult, date -> rosterShift(entryResult, date));
    }
}
