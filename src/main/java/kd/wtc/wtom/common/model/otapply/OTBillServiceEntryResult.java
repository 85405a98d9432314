/*
 * The matching results of one overtime bill row: besides what the host keeps for every row, the
 * in-shift flag, the flexible, need-reason and minimum-time answers by date, and why the row has
 * no usable duty date.
 */
package kd.wtc.wtom.common.model.otapply;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;

public class OTBillServiceEntryResult extends UnifyBillEntryResult {

    private Boolean checkInShiftOt;

    private Map<Date, Boolean> flxOtResult;

    private Map<Date, Boolean> needReason;

    /** item1: 算薪折算系数, item2: 最小加班分钟数 */
    private Map<Date, Tuple<String, Integer>> minOtTime;

    private ApplyBillDutyDateErrorEnum dutyDateError;

    public OTBillServiceEntryResult(long billId, int entryIndex, long attFileBoId, long needMatchTypeId,
                                    Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, List<Date> dates) {
        super(billId, entryIndex, attFileBoId, needMatchTypeId, dutyDateQueryStartTime, dutyDateQueryEndTime, dates);
    }

    public Boolean getCheckInShiftOt() {
        return checkInShiftOt;
    }

    public void setCheckInShiftOt(Boolean checkInShiftOt) {
        this.checkInShiftOt = checkInShiftOt;
    }

    public Map<Date, Boolean> getFlxOtResult() {
        return flxOtResult;
    }

    public void setFlxOtResult(Map<Date, Boolean> flxOtResult) {
        this.flxOtResult = flxOtResult;
    }

    public Map<Date, Boolean> getNeedReason() {
        return needReason;
    }

    public void setNeedReason(Map<Date, Boolean> needReason) {
        this.needReason = needReason;
    }

    public Map<Date, Tuple<String, Integer>> getMinOtTime() {
        return minOtTime;
    }

    public void setMinOtTime(Map<Date, Tuple<String, Integer>> minOtTime) {
        this.minOtTime = minOtTime;
    }

    public ApplyBillDutyDateErrorEnum getDutyDateError() {
        return dutyDateError;
    }

    public void setDutyDateError(ApplyBillDutyDateErrorEnum dutyDateError) {
        this.dutyDateError = dutyDateError;
    }
}
