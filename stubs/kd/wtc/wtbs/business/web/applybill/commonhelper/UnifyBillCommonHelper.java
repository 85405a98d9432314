// Stand-in for the host platform: finds a row's matching result by bill and row index, or by attendance file and query range.
package kd.wtc.wtbs.business.web.applybill.commonhelper;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public class UnifyBillCommonHelper {

    public static UnifyBillEntryResult matchEntryInfo(long billId, int entryIndex, List<UnifyBillResult> billResults) {
        for (UnifyBillResult billResult : billResults) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                if (entryResult.getBillId() == billId && entryResult.getEntryIndex() == entryIndex) {
                    return entryResult;
                }
            }
        }
        return null;
    }

    public static UnifyBillEntryResult matchEntryInfo(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, List<UnifyBillResult> billResults) {
        return matchEntryInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null, billResults);
    }

    /** As above, and of that overtime type when needMatchTypeId is given. */
    public static UnifyBillEntryResult matchEntryInfo(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId, List<UnifyBillResult> billResults) {
        for (UnifyBillResult billResult : billResults) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                if (entryResult.getAttFileBoId() == attFileBoId && dutyDateQueryStartTime.equals(entryResult.getDutyDateQueryStartTime())
                        && dutyDateQueryEndTime.equals(entryResult.getDutyDateQueryEndTime())
                        && (needMatchTypeId == null || needMatchTypeId == entryResult.getNeedMatchTypeId())) {
                    return entryResult;
                }
            }
        }
        return null;
    }
}
