// Stand-in for the host platform: each date's attendance file version.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;

public class UnifyEntryAttFileVersionService extends AbstractUnifyHostDataService<Map<Date, DynamicObject>> {

    public UnifyEntryAttFileVersionService(WtcAbstractUnityBillOperator operator) {
        super(operator, UnifyCallChainEnum.matchAttFileVersion);
    }

    @Override
    protected Map<Date, DynamicObject> compute(UnifyBillEntryResult entryResult) {
        return eachDate(entryResult, date -> attFileVersion(entryResult.getAttFileBoId(), date));
    }
}
