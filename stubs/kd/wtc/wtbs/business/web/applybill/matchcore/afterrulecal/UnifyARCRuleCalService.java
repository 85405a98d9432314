// Stand-in for the host platform: each date's rule row for the row's overtime type.
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleEnum;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyHostDataService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;

public class UnifyARCRuleCalService extends AbstractUnifyHostDataService<Map<Date, DynamicObject>> {

    public UnifyARCRuleCalService(WtcAbstractUnityBillOperator operator) {
        super(operator, UnifyCallChainEnum.matchRuleCal);
    }

    @Override
    protected Map<Date, DynamicObject> compute(UnifyBillEntryResult entryResult) {
        return eachDate(entryResult, date -> {
            DynamicObject rule = planOf(entryResult, date, "otrule");
            return rule == null ? null : rule.getDynamicObjectCollection(UnifyRuleEnum.OT.getCalEntry()).stream()
                    .filter(calDy -> calDy.getLong("ottype.id") == entryResult.getNeedMatchTypeId()).findFirst().orElse(null);
        });
    }
}
