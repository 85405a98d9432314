// Stand-in for the host platform: the kinds of rule, each with the name of its calculation entry.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyRuleEnum {
    OT("calentry");

    private final String calEntry;

    UnifyRuleEnum(String calEntry) {
        this.calEntry = calEntry;
    }

    public String getCalEntry() {
        return calEntry;
    }
}
