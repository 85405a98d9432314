// Stand-in for the host platform: a matching service of one chain key; it matches its prerequisites first and answers for one row.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;

import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

public abstract class AbstractUnifyEntryService<T> {

    private final WtcAbstractUnityBillOperator operator;

    protected AbstractUnifyEntryService(WtcAbstractUnityBillOperator operator) {
        this.operator = operator;
    }

    public WtcAbstractUnityBillOperator getOperator() {
        return operator;
    }

    public UnifyBillInfoContext getBillInfoContext() {
        return operator.getBillInfoContext();
    }

    public void startMatch() {
        UnifyCallChainEnum callChain = defineUnifyCallChainEnum();
        choseCallChainService().callBefore(callChain);
        matchProcess();
        getBillInfoContext().getMatchedCallChains().add(callChain);
    }

    public T getUnifyResult(long billId, int entryIndex, WtcAbstractUnityBillOperator operator) {
        matchWhenNotMatched();
        return getResult(billId, entryIndex);
    }

    public T getUnifyResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, WtcAbstractUnityBillOperator operator) {
        matchWhenNotMatched();
        return getResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
    }

    protected void matchWhenNotMatched() {
        if (!getBillInfoContext().getMatchedCallChains().contains(defineUnifyCallChainEnum())) {
            startMatch();
        }
    }

    protected UnifyCallChainService choseCallChainService() {
        return new UnifyCallChainService(operator);
    }

    protected abstract void matchProcess();

    protected abstract UnifyCallChainEnum defineUnifyCallChainEnum();

    protected abstract T getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime);

    protected abstract T getResult(long billId, int entryIndex);
}
