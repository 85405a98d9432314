// Stand-in for the host platform: whether the user may apply for the attendance file (filed in the auth entity, or no auth entity named).
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;

public class UnifyEntryDutyAuthService extends AbstractUnifyHostDataService<Map<Date, Boolean>> {

    public UnifyEntryDutyAuthService(WtcAbstractUnityBillOperator operator) {
        super(operator, UnifyCallChainEnum.matchDutyAuth);
    }

    @Override
    protected Map<Date, Boolean> compute(UnifyBillEntryResult entryResult) {
        String authEntity = getBillInfoContext().getUnifyBillApplyAttr() == null ? null : getBillInfoContext().getUnifyBillApplyAttr().getAttFileF7AuthEntity();
        boolean auth = authEntity == null || BusinessDataServiceHelper.load(authEntity, "boid", new QFilter[]{new QFilter("boid", "=", entryResult.getAttFileBoId())}).length > 0;
        return eachDate(entryResult, date -> auth);
    }
}
