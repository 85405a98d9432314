// Stand-in for the host platform: why a bill row has no usable duty date.
package kd.wtc.wtbs.common.enums.bill;

public enum ApplyBillDutyDateErrorEnum {
    NOT_DUTY_DATE,
    NOT_START_END_TIME
}
