// Stand-in for the host platform: how many days before and after a date a bill may be applied.
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyBillAdvanceAfterInfo {

    private final int advanceDays;

    private final int afterDays;

    public UnifyBillAdvanceAfterInfo(int advanceDays, int afterDays) {
        this.advanceDays = advanceDays;
        this.afterDays = afterDays;
    }

    public int getAdvanceDays() {
        return advanceDays;
    }

    public int getAfterDays() {
        return afterDays;
    }
}
