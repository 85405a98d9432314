/*
 * Matches, for each overtime row, each date's pay conversion factor (calfactor) and minimum
 * overtime minutes (minottime) of the rule row for the row's overtime type, and keeps them on the
 * row.
 */
package kd.wtc.wtom.business.unifybill.matchcore.afterrulecal;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.AbstractUnifyARCService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtom.business.unifybill.callchain.OtUnifyCallChainService;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;

/**
 * Each value maps one date of the row to a pair: the rule row's calfactor string and its
 * minottime. A date whose rule row is missing maps to null.
 */
public class UnifyARCMinOtTimeService extends AbstractUnifyARCService<Map<Date, Tuple<String, Integer>>> {

    public UnifyARCMinOtTimeService(OTApplyBillOperator operator) {
        super(operator);
    }

    @Override
    public OTApplyBillOperator getOperator() {
        // The only constructor takes an OTApplyBillOperator, and this cast relies on that.
        // getRuleCalDy below is reached through this operator.
        return (OTApplyBillOperator) super.getOperator();
    }

    @Override
    protected void matchProcess() {
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                // Each row gets a fresh map, ordered as getRuleCalDy yields the dates. A date with
                // no rule row still gets a key, with a null value, so callers can tell a missing
                // rule from a zero minimum.
                Map<Date, Tuple<String, Integer>> minOtTime = new LinkedHashMap<>();
                // matchRuleCal runs first (OtUnifyCallChainService), so this reads its rule rows.
                getOperator().getRuleCalDy(billServiceEntryResult.getBillId(), billServiceEntryResult.getEntryIndex())
                        .forEach((date, calDy) -> minOtTime.put(date, calDy == null ? null : new Tuple<>(calDy.getString("calfactor"), calDy.getInt("minottime"))));
                // Replaces whatever map the row held before, so a rerun of this match leaves no
                // stale dates behind.
                OtUnifyBillCommonHelper.getOTBillEntryInfo(billServiceEntryResult).setMinOtTime(minOtTime);
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        // This is one of the two steps that OtUnifyCallChainService puts matchRuleCal in front of.
        return UnifyCallChainEnum.matchMinOTTime;
    }

    @Override
    protected UnifyCallChainService choseCallChainService() {
        // Returning the overtime chain service, not the host's, is what makes matchRuleCal a
        // prerequisite of this match.
        return new OtUnifyCallChainService(getOperator());
    }

    @Override
    protected Map<Date, Tuple<String, Integer>> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        // Finds the row by attendance file, query range and overtime type. When no row matches,
        // the result is an empty map rather than null.
        UnifyBillEntryResult matchResult = UnifyBillCommonHelper.matchEntryInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, getBillInfoContext().getBillResult());
        return matchResult == null ? Collections.emptyMap() : OtUnifyBillCommonHelper.getOTBillEntryInfo(matchResult).getMinOtTime();
    }

    @Override
    protected Map<Date, Tuple<String, Integer>> getResult(long billId, int entryIndex) {
        // The same lookup, but by bill id and row index; the index is the position that
        // UnifyEntryDutyDateOtService gave the row.
        UnifyBillEntryResult matchResult = UnifyBillCommonHelper.matchEntryInfo(billId, entryIndex, getBillInfoContext().getBillResult());
        return matchResult == null ? Collections.emptyMap() : OtUnifyBillCommonHelper.getOTBillEntryInfo(matchResult).getMinOtTime();
    }
}
