// Stand-in for the host platform: the dates of the row with no rostered shift.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;

public class UnifyEntryEachDateShiftService extends AbstractUnifyHostDataService<List<Date>> {

    public UnifyEntryEachDateShiftService(WtcAbstractUnityBillOperator operator) {
        super(operator, UnifyCallChainEnum.matchEachDateShift);
    }

    @Override
    protected List<Date> compute(UnifyBillEntryResult entryResult) {
        return entryResult.getDates().stream().filter(date -> rosterShift(entryResult, date) == null).collect(Collectors.toList());
    }
}
