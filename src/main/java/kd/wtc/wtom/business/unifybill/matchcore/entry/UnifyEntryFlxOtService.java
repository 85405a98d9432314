/*
 * Matches, for each overtime row, whether the shift of each rostered date of its duty shift range
 * is flexible, and keeps the answers on the row.
 */
package kd.wtc.wtom.business.unifybill.matchcore.entry;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyEntryService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtom.business.unifybill.callchain.OtUnifyCallChainService;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;

/**
 * Each value tells whether the shift rostered on that date is flexible.
 */
public class UnifyEntryFlxOtService extends AbstractUnifyEntryService<Map<Date, Boolean>> {

    public UnifyEntryFlxOtService(OTApplyBillOperator operator) {
        super(operator);
    }

    @Override
    public OTApplyBillOperator getOperator() {
        // The only constructor takes an OTApplyBillOperator, and this cast relies on that.
        return (OTApplyBillOperator) super.getOperator();
    }

    @Override
    protected void matchProcess() {
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                // Each row gets a fresh map, kept in the order of the row's duty shift range.
                Map<Date, Boolean> flxOtResult = new LinkedHashMap<>();
                // Each pair holds a DutyShift, which carries the roster date, and the Shift on
                // that date.
                for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : billServiceEntryResult.getDutyShiftRange()) {
                    // Dates without a shift are left out rather than stored as false. A missing
                    // key therefore means no shift, while false means a fixed shift.
                    if (dutyShiftShiftTuple.item2 != null) {
                        flxOtResult.put(dutyShiftShiftTuple.item1.getRosterDate(), dutyShiftShiftTuple.item2.isFlex());
                    }
                }
                // Replaces any earlier answers on the row.
                OtUnifyBillCommonHelper.getOTBillEntryInfo(billServiceEntryResult).setFlxOtResult(flxOtResult);
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchFlxOtResult;
    }

    @Override
    protected UnifyCallChainService choseCallChainService() {
        // OtUnifyCallChainService adds matchRuleCal only for the need-reason and minimum-time
        // steps. For this step it keeps the host's prerequisites unchanged.
        return new OtUnifyCallChainService(getOperator());
    }

    @Override
    protected Map<Date, Boolean> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // Looks the row up by attendance file and query range, with no overtime type, unlike the
        // after-rule steps. When no row matches, the result is an empty map.
        UnifyBillEntryResult matchResult = UnifyBillCommonHelper.matchEntryInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, getBillInfoContext().getBillResult());
        return matchResult == null ? Collections.emptyMap() : OtUnifyBillCommonHelper.getOTBillEntryInfo(matchResult).getFlxOtResult();
    }

    @Override
    protected Map<Date, Boolean> getResult(long billId, int entryIndex) {
        // Looks the row up by bill id and row index instead.
        UnifyBillEntryResult matchResult = UnifyBillCommonHelper.matchEntryInfo(billId, entryIndex, getBillInfoContext().getBillResult());
        return matchResult == null ? Collections.emptyMap() : OtUnifyBillCommonHelper.getOTBillEntryInfo(matchResult).getFlxOtResult();
    }
}
