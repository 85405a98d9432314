// Stand-in for the host platform: each date's advance and after days of the base set.
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyHostDataService;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;

public class UnifyARCAdvanceAndAfterService extends AbstractUnifyHostDataService<Map<Date, UnifyBillAdvanceAfterInfo>> {

    public UnifyARCAdvanceAndAfterService(WtcAbstractUnityBillOperator operator) {
        super(operator, UnifyCallChainEnum.matchAdvanceAndAfter);
    }

    @Override
    protected Map<Date, UnifyBillAdvanceAfterInfo> compute(UnifyBillEntryResult entryResult) {
        return eachDate(entryResult, date -> {
            DynamicObject baseSet = planOf(entryResult, date, "baseset");
            return baseSet == null ? null : new UnifyBillAdvanceAfterInfo(baseSet.getInt("advancedays"), baseSet.getInt("afterdays"));
        });
    }
}
