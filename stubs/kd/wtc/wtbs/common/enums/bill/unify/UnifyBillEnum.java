// Stand-in for the host platform: the kinds of unified apply bill.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyBillEnum {
    OT
}
