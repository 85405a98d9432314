// Stand-in for the host platform: whether each date lies outside every suspension of the attendance file version.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;

public class UnifyEntrySuspendService extends AbstractUnifyHostDataService<Map<Date, Boolean>> {

    public UnifyEntrySuspendService(WtcAbstractUnityBillOperator operator) {
        super(operator, UnifyCallChainEnum.matchSuspend);
    }

    @Override
    protected Map<Date, Boolean> compute(UnifyBillEntryResult entryResult) {
        return eachDate(entryResult, date -> {
            DynamicObject version = attFileVersion(entryResult.getAttFileBoId(), date);
            return version == null || version.getDynamicObjectCollection("suspendentry").stream()
                    .noneMatch(suspend -> !date.before(suspend.getDate("startdate")) && !date.after(suspend.getDate("enddate")));
        });
    }
}
