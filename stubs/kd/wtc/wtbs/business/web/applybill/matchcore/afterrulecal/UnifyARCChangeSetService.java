// Stand-in for the host platform: each date's change set.
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyHostDataService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;

public class UnifyARCChangeSetService extends AbstractUnifyHostDataService<Map<Date, DynamicObject>> {

    public UnifyARCChangeSetService(WtcAbstractUnityBillOperator operator) {
        super(operator, UnifyCallChainEnum.matchChangeSet);
    }

    @Override
    protected Map<Date, DynamicObject> compute(UnifyBillEntryResult entryResult) {
        return eachDate(entryResult, date -> planOf(entryResult, date, "changeset"));
    }
}
