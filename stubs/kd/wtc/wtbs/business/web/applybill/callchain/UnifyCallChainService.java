// Stand-in for the host platform: runs, through the operator's map, the chain keys that a key needs matched first.
package kd.wtc.wtbs.business.web.applybill.callchain;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;

public class UnifyCallChainService {

    private final WtcAbstractUnityBillOperator operator;

    public UnifyCallChainService(WtcAbstractUnityBillOperator operator) {
        this.operator = operator;
    }

    public void callBefore(UnifyCallChainEnum callChain) {
        for (UnifyCallChainEnum before : getBeforeCallChains(callChain)) {
            if (!operator.getBillInfoContext().getMatchedCallChains().contains(before)) {
                operator.getCallEnumAndMatchMap().get(before).run();
            }
        }
    }

    /** matchDutyDate needs nothing, matchShiftRange needs matchDutyDate, every other key both. */
    protected List<UnifyCallChainEnum> getBeforeCallChains(UnifyCallChainEnum callChain) {
        List<UnifyCallChainEnum> before = new ArrayList<>(3);
        if (callChain != UnifyCallChainEnum.matchDutyDate) {
            before.add(UnifyCallChainEnum.matchDutyDate);
        }
        if (callChain != UnifyCallChainEnum.matchDutyDate && callChain != UnifyCallChainEnum.matchShiftRange) {
            before.add(UnifyCallChainEnum.matchShiftRange);
        }
        return before;
    }
}
