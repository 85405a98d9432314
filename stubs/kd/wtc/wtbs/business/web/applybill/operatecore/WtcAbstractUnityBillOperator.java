// Stand-in for the host platform: an apply bill operator; its map runs the matching of a chain key.
package kd.wtc.wtbs.business.web.applybill.operatecore;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCRuleCalService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftRangeService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

public abstract class WtcAbstractUnityBillOperator {

    private final UnifyBillInfoContext billInfoContext;

    private final Map<UnifyCallChainEnum, Runnable> callEnumAndMatchMap = new EnumMap<>(UnifyCallChainEnum.class);

    protected WtcAbstractUnityBillOperator(UnifyBillInfoContext billInfoContext, List<DynamicObject> operatingDyList, UnifyBillEnum unifyBillEnum) {
        this.billInfoContext = billInfoContext;
        register();
    }

    protected void register() {
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchDutyDate, this::matchDutyDate);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchShiftRange, () -> new UnifyEntryShiftRangeService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchRuleCal, () -> new UnifyARCRuleCalService(this).startMatch());
    }

    public abstract void matchDutyDate();

    public Map<UnifyCallChainEnum, Runnable> getCallEnumAndMatchMap() {
        return callEnumAndMatchMap;
    }

    public UnifyBillInfoContext getBillInfoContext() {
        return billInfoContext;
    }
}
