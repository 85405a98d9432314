// Stand-in for the host platform: each date's frozen span (frozenstart, frozenend) of the attendance file version, null when none.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;

public class UnifyEntryFrozenService extends AbstractUnifyHostDataService<Map<Date, Tuple<Date, Date>>> {

    public UnifyEntryFrozenService(WtcAbstractUnityBillOperator operator) {
        super(operator, UnifyCallChainEnum.matchFrozen);
    }

    @Override
    protected Map<Date, Tuple<Date, Date>> compute(UnifyBillEntryResult entryResult) {
        return eachDate(entryResult, date -> {
            DynamicObject version = attFileVersion(entryResult.getAttFileBoId(), date);
            return version == null || version.getDate("frozenstart") == null ? null : new Tuple<>(version.getDate("frozenstart"), version.getDate("frozenend"));
        });
    }
}
