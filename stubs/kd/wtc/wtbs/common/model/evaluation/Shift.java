// Stand-in for the host platform: a shift and its segments.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.List;

public class Shift {

    private String name;

    private String shiftType;

    private int checkCardTimes;

    private boolean off;

    private boolean offNonPlan;

    private boolean flex;

    private List<ShiftDetail> shiftDetailList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShiftType() {
        return shiftType;
    }

    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }

    public int getCheckCardTimes() {
        return checkCardTimes;
    }

    public void setCheckCardTimes(int checkCardTimes) {
        this.checkCardTimes = checkCardTimes;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public boolean isFlex() {
        return flex;
    }

    public void setFlex(boolean flex) {
        this.flex = flex;
    }

    public List<ShiftDetail> getShiftDetailList() {
        return shiftDetailList;
    }

    public void setShiftDetailList(List<ShiftDetail> shiftDetailList) {
        this.shiftDetailList = shiftDetailList;
    }

    public int getLastRefStartDay() {
        return shiftDetailList.get(shiftDetailList.size() - 1).getStartRefDay();
    }

    public int getLastRefEndDay() {
        return shiftDetailList.get(shiftDetailList.size() - 1).getEndRefDay();
    }
}
