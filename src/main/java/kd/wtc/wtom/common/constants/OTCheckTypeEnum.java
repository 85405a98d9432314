/*
 * The checks of an overtime bill row that OTBillHelper.checkEntry runs.
 */
package kd.wtc.wtom.common.constants;

/**
 * 加班单校验类型
 */
public enum OTCheckTypeEnum {
    /** 结束时间大于开始时间 */
    LARGERTIME,
    /** 单据内重复 */
    REPEATINONEBILL,
    /** 单据内加班时长超过24小时 */
    OVER24INONEBILL,
    /** 考勤档案生效时间内 */
    OUT_OF_ATT_FILE,
    /** 考勤档案权限 */
    DUTYAUTH,
    /** 按时段弹性加班 */
    FLXS,
    /** 按时长弹性加班 */
    SCFLXS,
    /** 班次内加班 */
    INSHIF,
    /** 每天都有班次 */
    EACHDATESHIFT,
    /** 存在归属日期 */
    EXISTDUTYDATE,
    /** 冻结 */
    FROZEN,
    /** 归属日期有班次 */
    SHIFT,
    /** 暂停考勤 */
    SUSPEND,
    /** 有方案 */
    PLANS,
    /** 加班理由 */
    REASON,
    /** 加班时长超过24小时 */
    OVER24,
    /** 有加班规则 */
    RULE,
    /** 有加班基本设置 */
    BASESET,
    /** 最小加班时长 */
    MINOT,
    /** 后延时长 */
    ADVANCE_AND_AFTER,
    /** 最大提前量 */
    MAX_LIMIT_ADVANCE,
    /** 与其他单据重复 */
    REPEAT,
    /** 申请时间范围匹配的规则 */
    BASERANGE,
    /** 加班时长大于0 */
    LARGETZERO,
    /** 申请时间跨度 */
    APPLY_SPAN,
    /** 申请时间在工作经历中 */
    WORK_EXPERIENCE,
    /** 申请时间不在工作经历中 */
    WORK_NOT_IN_EXPERIENCE
}
