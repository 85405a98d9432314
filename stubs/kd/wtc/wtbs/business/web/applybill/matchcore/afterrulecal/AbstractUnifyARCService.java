// Stand-in for the host platform: a matching service after the rule rows, answering also for a row of one overtime type.
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Date;

import kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyEntryService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;

public abstract class AbstractUnifyARCService<T> extends AbstractUnifyEntryService<T> {

    protected AbstractUnifyARCService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    public T getUnifyResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId, WtcAbstractUnityBillOperator operator) {
        matchWhenNotMatched();
        return getResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId);
    }

    @Override
    protected T getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return getResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null);
    }

    protected abstract T getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId);
}
