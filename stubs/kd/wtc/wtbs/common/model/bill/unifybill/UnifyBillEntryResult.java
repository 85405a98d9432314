// Stand-in for the host platform: the matching results of one bill row, the host services' results kept by chain key.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class UnifyBillEntryResult {

    private final long billId;

    private final int entryIndex;

    private final long attFileBoId;

    private final long needMatchTypeId;

    private final Date dutyDateQueryStartTime;

    private final Date dutyDateQueryEndTime;

    private final List<Date> dates;

    private List<Tuple<DutyShift, Shift>> dutyShiftRange;

    private final Map<UnifyCallChainEnum, Object> results = new EnumMap<>(UnifyCallChainEnum.class);

    public UnifyBillEntryResult(long billId, int entryIndex, long attFileBoId, long needMatchTypeId,
                                Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, List<Date> dates) {
        this.billId = billId;
        this.entryIndex = entryIndex;
        this.attFileBoId = attFileBoId;
        this.needMatchTypeId = needMatchTypeId;
        this.dutyDateQueryStartTime = dutyDateQueryStartTime;
        this.dutyDateQueryEndTime = dutyDateQueryEndTime;
        this.dates = dates;
    }

    public long getBillId() {
        return billId;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public long getNeedMatchTypeId() {
        return needMatchTypeId;
    }

    public Date getDutyDateQueryStartTime() {
        return dutyDateQueryStartTime;
    }

    public Date getDutyDateQueryEndTime() {
        return dutyDateQueryEndTime;
    }

    /** Each day the row touches. */
    public List<Date> getDates() {
        return dates;
    }

    public List<Tuple<DutyShift, Shift>> getDutyShiftRange() {
        return dutyShiftRange;
    }

    public void setDutyShiftRange(List<Tuple<DutyShift, Shift>> dutyShiftRange) {
        this.dutyShiftRange = dutyShiftRange;
    }

    public Map<UnifyCallChainEnum, Object> getResults() {
        return results;
    }
}
