// Stand-in for the host platform: the outcomes of placing an overtime row.
package kd.wtc.wtbs.common.enums.overwork;

public enum OtTimeBucketResultEnum {
    SUCCESS,
    FAIL_NOT_PLAN_TIMEBUCKET,
    FAIL_NOT_SHIFT,
    FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET
}
