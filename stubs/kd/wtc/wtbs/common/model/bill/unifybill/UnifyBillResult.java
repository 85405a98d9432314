// Stand-in for the host platform: the matching results of one bill, one a row.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;

public class UnifyBillResult {

    private final long billId;

    private final List<UnifyBillEntryResult> entryResultList;

    public UnifyBillResult(long billId, List<UnifyBillEntryResult> entryResultList) {
        this.billId = billId;
        this.entryResultList = entryResultList;
    }

    public long getBillId() {
        return billId;
    }

    public List<UnifyBillEntryResult> getEntryResultList() {
        return entryResultList;
    }
}
