// Stand-in for the host platform: the keys of the unify matching chain, one a matching service.
package kd.wtc.wtbs.common.enums.bill;

public enum UnifyCallChainEnum {
    matchDutyDate,
    matchShiftRange,
    matchShift,
    matchDutyShift,
    matchEachDateShift,
    matchAttFileVersion,
    matchDutyPlan,
    matchRule,
    matchRuleCal,
    matchBaseSet,
    matchChangeSet,
    matchFrozen,
    matchSuspend,
    matchAdvanceAndAfter,
    matchDutyAuth,
    matchInShiftOt,
    matchFlxOtResult,
    matchNeedReason,
    matchMinOTTime
}
