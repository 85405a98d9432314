// Stand-in for the host platform: each date of the row with its roster entry and shift (both null when none); also kept on the row.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;

public class UnifyEntryShiftRangeService extends AbstractUnifyHostDataService<List<Tuple<DutyShift, Shift>>> {

    public UnifyEntryShiftRangeService(WtcAbstractUnityBillOperator operator) {
        super(operator, UnifyCallChainEnum.matchShiftRange);
    }

    @Override
    protected List<Tuple<DutyShift, Shift>> compute(UnifyBillEntryResult entryResult) {
        List<Tuple<DutyShift, Shift>> dutyShiftRange = entryResult.getDates().stream().map(date -> {
            Shift shift = rosterShift(entryResult, date);
            return new Tuple<>(shift == null ? null : new DutyShift(date), shift);
        }).collect(Collectors.toList());
        entryResult.setDutyShiftRange(dutyShiftRange);
        return dutyShiftRange;
    }
}
