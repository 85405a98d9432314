/*
 * The overtime call chain: as the host's, and the need-reason and minimum-time matching also
 * after the rule rows (matchRuleCal), whose values they read.
 */
package kd.wtc.wtom.business.unifybill.callchain;

import java.util.List;

import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;

public class OtUnifyCallChainService extends UnifyCallChainService {

    public OtUnifyCallChainService(OTApplyBillOperator operator) {
        super(operator);
    }

    @Override
    protected List<UnifyCallChainEnum> getBeforeCallChains(UnifyCallChainEnum callChain) {
        List<UnifyCallChainEnum> before = super.getBeforeCallChains(callChain);
        if (callChain == UnifyCallChainEnum.matchNeedReason || callChain == UnifyCallChainEnum.matchMinOTTime) {
            before.add(UnifyCallChainEnum.matchRuleCal);
        }
        return before;
    }
}
