// Stand-in for the host platform: what one matching run shares: the apply attributes, the bill results and the chain keys matched.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;

public class UnifyBillInfoContext {

    private final UnifyBillApplyAttr unifyBillApplyAttr;

    private List<UnifyBillResult> billResult = new ArrayList<>();

    private final Set<UnifyCallChainEnum> matchedCallChains = EnumSet.noneOf(UnifyCallChainEnum.class);

    public UnifyBillInfoContext(UnifyBillApplyAttr unifyBillApplyAttr) {
        this.unifyBillApplyAttr = unifyBillApplyAttr;
    }

    public UnifyBillApplyAttr getUnifyBillApplyAttr() {
        return unifyBillApplyAttr;
    }

    public List<UnifyBillResult> getBillResult() {
        return billResult;
    }

    public void setBillResult(List<UnifyBillResult> billResult) {
        this.billResult = billResult;
    }

    public Set<UnifyCallChainEnum> getMatchedCallChains() {
        return matchedCallChains;
    }
}
