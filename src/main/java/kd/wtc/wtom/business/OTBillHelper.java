/*
 * Runs overtime bill checks and lookups by handing each one to an
 * OTApplyBillAssemblyResultService, which the constructors either build from the bills or take
 * ready-made. The checkEntry overloads go through verifyEvent, which maps each OTCheckTypeEnum
 * value to one service check and returns its BillCheckResult. The compensation getters read the
 * calculation record that the service picks for a detail row. refreshBillDy must be called when
 * the bills change, so that this helper and its service keep seeing the same bills. Static helpers
 * turn two dates, a millisecond amount or a second count into whole seconds or an "Xh Ymin"
 * string, and fetch a detail row by index.
 */
package kd.wtc.wtom.business;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;

/**
 * <p>
 * 加班单业务辅助类<br>
 * </p>
 *
 */
public class OTBillHelper {

    private static final Log LOG = LogFactory.getLog(OTBillHelper.class);

    /**
     * Every instance method except refreshBillDy dereferences this service without a null check,
     * so it must be set before any check or lookup runs.
     */
    protected OTApplyBillAssemblyResultService otApplyBillAssemblyResultService;
    /**
     * Set only by the array constructors and refreshBillDy; the single-bill constructors leave it
     * null.
     */
    protected DynamicObject[] billDys;
    /**
     * Only stored and handed out here; the two UnifyBillApplyAttr constructors and the setter are
     * the only writers.
     */
    private UnifyBillApplyAttr unifyBillApplyAttr;

    public UnifyBillApplyAttr getUnifyBillApplyAttr() {
        return unifyBillApplyAttr;
    }

    public void setUnifyBillApplyAttr(UnifyBillApplyAttr unifyBillApplyAttr) {
        this.unifyBillApplyAttr = unifyBillApplyAttr;
    }

    /**
     * 校验当前单据考勤档案有没有方案
     *
     */
    public BillCheckResult checkHaveAttFileHavePlan(DynamicObject checkingDy) {

        // Needs only the bill, not a detail index, because the plan check is made on the bill as a
        // whole.
        return otApplyBillAssemblyResultService.existOnePlan(checkingDy);
    }

    /**
     * @param billDy
     * @param checkIndex    明细序号（定位为第几行明细）
     * @param attFileF7AuthEntity
     */
    @Deprecated
    public OTBillHelper(DynamicObject billDy,
        Integer checkIndex, String attFileF7AuthEntity) {
        super();
        // The single-bill constructors give the service the row index, so later per-row checks
        // start from that row.
        otApplyBillAssemblyResultService = new OTApplyBillAssemblyResultService(billDy, checkIndex, attFileF7AuthEntity);
    }

    /**
     * @param billDy
     * @param checkIndex    明细序号（定位为第几行明细）
     * @param unifyBillApplyAttribute
     */
    public OTBillHelper(DynamicObject billDy, Integer checkIndex, UnifyBillApplyAttr unifyBillApplyAttribute) {
        super();
        otApplyBillAssemblyResultService = new OTApplyBillAssemblyResultService(billDy, checkIndex, unifyBillApplyAttribute);
        // Kept on the helper as well as given to the service, so callers can read it back through
        // getUnifyBillApplyAttr.
        this.unifyBillApplyAttr = unifyBillApplyAttribute;
    }

    /**
     * @param billDys
     * @param attFileF7AuthEntity
     */
    @Deprecated
    public OTBillHelper(DynamicObject[] billDys, String attFileF7AuthEntity) {
        super();
        this.billDys = billDys;
        otApplyBillAssemblyResultService = new OTApplyBillAssemblyResultService(billDys, attFileF7AuthEntity);
    }

    @SdkDeprecated
    public OTBillHelper(DynamicObject[] billDys, UnifyBillApplyAttr unifyBillApplyAttribute) {
        super();
        this.billDys = billDys;
        otApplyBillAssemblyResultService = new OTApplyBillAssemblyResultService(billDys, unifyBillApplyAttribute);
        this.unifyBillApplyAttr = unifyBillApplyAttribute;
    }

    /**
     * 联合单据处理器
     *
     * @param billDys 支持多个单据， 和对应的 OTApplyBillAssemblyResultService
     * @param otApplyBillAssemblyResultService 按照单据处理
     */
    public OTBillHelper(DynamicObject[] billDys, OTApplyBillAssemblyResultService otApplyBillAssemblyResultService) {
        super();
        this.billDys = billDys;
        if (otApplyBillAssemblyResultService != null) {
            this.otApplyBillAssemblyResultService = otApplyBillAssemblyResultService;
        }
    }

    /**
     * Replaces the bills here and, when a service exists, in the service too, so that both work
     * from the same array in later checks.
     */
    public void refreshBillDy(DynamicObject[] billDys) {
        this.billDys = billDys;
        if (otApplyBillAssemblyResultService != null) {
            otApplyBillAssemblyResultService.refreshBillDy(billDys);
        }
    }

    /**
     * 校验单据附件大小
     * 
     * @param checkingDy
     * @param attachmentFiles
     * @return
     */
    public BillCheckResult checkAttachmentFile(DynamicObject checkingDy, List<Map<String, Object>> attachmentFiles) {
        List<BigDecimal> info = Lists.newArrayListWithExpectedSize(attachmentFiles.size());
        for (Map<String, Object> map : attachmentFiles) {
            Object o = map.get("size");
            // 字节转为MB
            BigDecimal fileSize = BigDecimal.valueOf(Long.parseLong(o.toString()))
                .divide(BigDecimal.valueOf(1048576L), 2, BigDecimal.ROUND_HALF_UP);
            info.add(fileSize);
        }
        // The list keeps the same order as attachmentFiles, one MB value per file.
        return otApplyBillAssemblyResultService.verifyAttachmentFile(checkingDy, info);
    }

    /**
     * 通过考勤档案id获取生效的最新的类型和该类型的规则
     * 
     * @param otTypeBoIds
     * @param attFileBoId
     * @return
     */
    @SdkDeprecated
    public static Map<Long, DynamicObject> getLatestTypeAndRuleCalDy(LinkedHashSet<Long> otTypeBoIds,
        long attFileBoId) {
        if (otTypeBoIds == null || otTypeBoIds.isEmpty()) {
            return Collections.emptyMap();
        }
        return ApplyUtil.getLatestTypeAndRuleCalDy(attFileBoId, UnifyBillEnum.OT);
    }

    /**
     * Copies the rows of the OT rule's calculation entry into a new mutable list. A null rule
     * gives an immutable empty list instead.
     */
    private static List<DynamicObject> getAllCalByRule(DynamicObject ruleDy) {
        if (ruleDy == null) {
            return Collections.emptyList();
        }
        List<DynamicObject> ruleCalDys = new ArrayList<>(10);
        DynamicObjectCollection calRule = ruleDy.getDynamicObjectCollection(UnifyRuleEnum.OT.getCalEntry());
        ruleCalDys.addAll(calRule);

        return ruleCalDys;
    }

    /**
     * 返回校验结果对象
     * 
     * @param otCheckTypeEnum
     * @param checkingDy
     * @param checkingIndex
     * @return
     */
    public BillCheckResult checkEntry(OTCheckTypeEnum otCheckTypeEnum, DynamicObject checkingDy, Integer checkingIndex) {
        return verifyEvent(otCheckTypeEnum, checkingDy, checkingIndex, null);
    }

    /**
     * 返回校验结果对象，带提示信息
     *
     * @param otCheckTypeEnum
     * @param checkingDy
     * @param checkingIndex
     * @param msg 标识提示
     * @return
     */
    public BillCheckResult checkEntry(OTCheckTypeEnum otCheckTypeEnum, DynamicObject checkingDy, Integer checkingIndex, String msg) {
        return verifyEvent(otCheckTypeEnum, checkingDy, checkingIndex, msg);
    }

    /**
     * 校验事件
     * 
     * @param otCheckTypeEnum
     * @param checkingDy
     * @param checkingIndex
     *            单据分录索引
     * @param msg
     * @return 校验结果，未匹配的校验类型返回成功
     */
    private BillCheckResult verifyEvent(OTCheckTypeEnum otCheckTypeEnum, DynamicObject checkingDy, Integer checkingIndex, String msg) {
        BillCheckResult billCheckResult = BillCheckResult.success();
        switch (otCheckTypeEnum) {
            case LARGERTIME:
                // Compares the row's end time with its start time through the service.
                billCheckResult = otApplyBillAssemblyResultService.checkEndTimeLarger(checkingDy, checkingIndex);
                break;
            // 单据内重复
            case REPEATINONEBILL:
                billCheckResult = otApplyBillAssemblyResultService.checkRepeatInOneBill(checkingDy, checkingIndex);
                break;
            case OVER24INONEBILL:
                // 单据内加班时长是否超过24小时
                billCheckResult = otApplyBillAssemblyResultService.verifyOver24InOneBill(checkingDy, checkingIndex);
                break;

            case OUT_OF_ATT_FILE:
                // 校验是否在考勤档案生效时间内
                billCheckResult = otApplyBillAssemblyResultService.verifyInAttFileEffectTime(checkingDy, checkingIndex);
                break;

            case DUTYAUTH:
                billCheckResult = otApplyBillAssemblyResultService.verifyDutyAuth(checkingDy, checkingIndex);
                break;
            case FLXS:
                // 弹性制加班结果校验
                billCheckResult = otApplyBillAssemblyResultService.verifyFlxOtResult(checkingDy, checkingIndex);
                break;
            case SCFLXS:
                billCheckResult = otApplyBillAssemblyResultService.verifyFlxOtResultSc(checkingDy, checkingIndex);
                break;
            // 加班日落在指定班次内
            case INSHIF:
                billCheckResult = otApplyBillAssemblyResultService.verifyInShift(checkingDy, checkingIndex);
                break;
            case EACHDATESHIFT:
                // 校验每天是否有班次
                billCheckResult = otApplyBillAssemblyResultService.verifyEachDateShift(checkingDy, checkingIndex);
                break;
            case EXISTDUTYDATE:
                billCheckResult = otApplyBillAssemblyResultService.existDutyDate(checkingDy, checkingIndex);
                break;
            case FROZEN:
                // 校验是否冻结
                billCheckResult = otApplyBillAssemblyResultService.verifyFrozen(checkingDy, checkingIndex, msg);
                break;

            case SHIFT:
                // 是否有设置班次
                billCheckResult = otApplyBillAssemblyResultService.verifyHaveShift(checkingDy, checkingIndex);
                break;

            case SUSPEND:
                billCheckResult = otApplyBillAssemblyResultService.verifySuspend(checkingDy, checkingIndex);
                break;

            case PLANS:
                // 校验有没有方案
                billCheckResult = otApplyBillAssemblyResultService.verifyHavePlan(checkingDy, checkingIndex);
                break;
            case REASON:
                // 校验加班理由
                billCheckResult = otApplyBillAssemblyResultService.verifyNeedReason(checkingDy, checkingIndex);
                break;
            case OVER24:
                // 加班时长是否大于24小时
                billCheckResult = otApplyBillAssemblyResultService.verifyOver24(checkingDy, checkingIndex, true);
                break;

            case RULE:
                // 是否没有加班规则
                billCheckResult = otApplyBillAssemblyResultService.verifyHaveRule(checkingDy, checkingIndex);
                break;

            case BASESET:
                // 校验加班基本设置
                billCheckResult = otApplyBillAssemblyResultService.verifyHaveBaseSet(checkingDy, checkingIndex);
                break;
            case MINOT:
                // 是否满足控制的最小时长
                billCheckResult = otApplyBillAssemblyResultService.verifyMinOTTIme(checkingDy, checkingIndex);
                break;
            case ADVANCE_AND_AFTER:
                // 校验提前 后延时长是否合法
                billCheckResult = otApplyBillAssemblyResultService.verifyAdvanceAndAfter(checkingDy, checkingIndex);
                break;

            case MAX_LIMIT_ADVANCE:
                // 校验加班最大提前量
                billCheckResult = otApplyBillAssemblyResultService.verifyMaxAdvanceLimit(checkingDy, checkingIndex);
                break;
            case REPEAT:
                // 校验加班是否重复
                billCheckResult = otApplyBillAssemblyResultService.checkRepeat(checkingDy, checkingIndex, true);
                break;
            case BASERANGE:
                // 基于申请时间范围匹配的规则
                List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(1);
                otApplyBillAssemblyResultService.collectMatchData(checkingDy, checkingIndex, 1, dateRangeDtos);
                List<RuleConditionRetrieval> ruleConditionRetrievals =
                    RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);

                // 按匹配结果校验基准日期范围
                billCheckResult =
                    otApplyBillAssemblyResultService.verifyBaseDateRange(checkingDy, checkingIndex, ruleConditionRetrievals);
                break;

            case LARGETZERO:
                // 校验加班时长是否大于0
                billCheckResult = otApplyBillAssemblyResultService.verifyLargerZero(checkingDy, checkingIndex);
                break;
            case APPLY_SPAN:
                // 校验申请时间跨度
                billCheckResult = otApplyBillAssemblyResultService.verifyApplySpan(checkingDy, checkingIndex);
                break;
            case WORK_EXPERIENCE:
                // 校验申请时间在工作经历中
                billCheckResult = otApplyBillAssemblyResultService.verifyWorkExperience(checkingDy, checkingIndex);
                break;
            case WORK_NOT_IN_EXPERIENCE:
                // 校验申请时间不在工作经历中
                billCheckResult = otApplyBillAssemblyResultService.verifyNotInWorkExperience(checkingDy, checkingIndex);
                break;
            default:
                break;
        }
        return billCheckResult;
    }

    /**
     * 获取明细行的排班日期
     * 
     * @param checkingDy
     * @param checkingIndex
     * @return
     */
    public BillCheckResult getDutyDate(DynamicObject checkingDy, Integer checkingIndex) {
        return otApplyBillAssemblyResultService.getDutyDate(checkingDy, checkingIndex);
    }

    /**
     * Returns the pairs of duty record and shift that the service finds for the row's date range.
     */
    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(DynamicObject checkingBillDy, Integer checkIndex) {
        return otApplyBillAssemblyResultService.getDutyShiftsRange(checkingBillDy, checkIndex);
    }

    /**
     * 获取明细行的方案
     * 
     * @param checkingDy
     * @param checkingIndex
     * @return
     */
    public BillCheckResult getPolicy(DynamicObject checkingDy, Integer checkingIndex) {
        return otApplyBillAssemblyResultService.getPolicy(checkingDy, checkingIndex);
    }

    /**
     * 获取明细行的加班额度
     * 
     * @param checkingDy
     * @param checkingIndex
     * @param containAllOperatingDy
     * @return
     */
    public BillCheckResult getEntryOtBucket(DynamicObject checkingDy, Integer checkingIndex,
        boolean containAllOperatingDy) {
        return otApplyBillAssemblyResultService.getOtBucket(checkingDy, checkingIndex, containAllOperatingDy);
    }

    /**
     * 获取考勤档案的有效加班类型
     * 
     * @return
     */
    public Set<Long> getAllOTType(DynamicObject checkingDy) {
        return otApplyBillAssemblyResultService.getOtTypeInAttFile(checkingDy);
    }

    /**
     * 获取补偿类型
     * 
     * @param checkingDy
     * @param checkingIndex
     * @return
     */
    @Deprecated
    @SdkDeprecated
    public List<Long> getCompensateTypeDefId(DynamicObject checkingDy, Integer checkingIndex) {
        DynamicObject calDy = otApplyBillAssemblyResultService.getCalDy(checkingDy, checkingIndex);
        List<Long> compenList = new ArrayList<>(10);
        if (calDy != null) {
            DynamicObjectCollection subEntryColl = calDy.getDynamicObjectCollection("overworkcaldetail");
            if (CollectionUtils.isEmpty(subEntryColl)) {
                return new ArrayList<>(10);
            }
            for (DynamicObject subEntry : subEntryColl) {
                Long compenId = HistoryEntityUtils.getDynamicObjectFieldId(subEntry, "otcompenmode");
                if (compenId != null && compenId != 0L) {
                    compenList.add(compenId);
                }
            }
        }
        return compenList;
    }

    /**
     * 获取单据在对应分录中的补偿类型
     *
     * @param checkingDy
     * @param checkingIndex
     * @param retrievals
     * @return
     */
    public List<Long> getCompensateTypeDefIdNew(DynamicObject checkingDy, Integer checkingIndex, List<RuleConditionRetrieval> retrievals) {
        DynamicObject calDy = otApplyBillAssemblyResultService.getCalDy(checkingDy, checkingIndex, retrievals);
        List<Long> compenList = new ArrayList<>(10);
        if (calDy != null) {
            DynamicObjectCollection subEntryColl = calDy.getDynamicObjectCollection("overworkcaldetail");
            if (CollectionUtils.isEmpty(subEntryColl)) {
                return new ArrayList<>(10);
            }
            for (DynamicObject subEntry : subEntryColl) {
                Long compenId = HistoryEntityUtils.getDynamicObjectFieldId(subEntry, "otcompenmode");
                if (compenId != null && compenId != 0L) {
                    compenList.add(compenId);
                }
            }
        }
        return compenList;
    }

    /**
     * 获取是否取本人选择
     * 
     * @param checkingDy
     * @param checkingIndex
     * @return
     */
    @Deprecated
    @SdkDeprecated
    public Boolean getCompensateIsEmpChose(DynamicObject checkingDy, Integer checkingIndex) {
        DynamicObject calDy = otApplyBillAssemblyResultService.getCalDy(checkingDy, checkingIndex);
        if (calDy == null) {
            return null;
        }
        return calDy.getBoolean("isempchoice");
    }

    /**
     * 获取是否取本人选择
     *
     * @param checkingDy
     * @param checkingIndex
     * @param retrievals
     * @return
     */
    public Boolean getCompensateIsEmpChoseNew(DynamicObject checkingDy, Integer checkingIndex, List<RuleConditionRetrieval> retrievals) {
        DynamicObject calDy = otApplyBillAssemblyResultService.getCalDy(checkingDy, checkingIndex, retrievals);
        if (calDy == null) {
            return null;
        }
        return calDy.getBoolean("isempchoice");
    }

    /**
     * 获取两个时间相差的秒数，任一时间为空时返回0
     * 
     * @param startTime
     * @param endTime
     * @return
     */
    public static int getIntSdTime(Date startTime, Date endTime) {

        if (startTime == null || endTime == null ) {
            return 0;
        }
        BigDecimal start = new BigDecimal(startTime.getTime());
        BigDecimal end = new BigDecimal(endTime.getTime());
        // intValue keeps only the low 32 bits, so only spans beyond about 68 years in seconds fall
        // outside int.
        return end.subtract(start).divide(new BigDecimal(1000), 4, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * 返回时间段字符串
     * 
     * @param startTime
     * @param endTime
     * @return
     */
    public static String getTimeStr(Date startTime, Date endTime) {
        if (startTime == null || endTime == null ) {
            return "";
        }
        long start = startTime.getTime();
        long end = endTime.getTime();
        // BigDecimal holds the difference, so the long subtraction cannot overflow before
        // formatting.
        BigDecimal otTime = BigDecimal.valueOf(end).subtract(BigDecimal.valueOf(start));
        return getTimeStr(otTime);
    }

    /**
     * 按秒数返回时间段字符串
     * 
     * @param sec
     * @return
     */
    public static String getTimeBySec(int sec) {
        // 负数时直接给空字符串，0的情况需要放过
        if (sec < 0) {
            return "";
        }
        // Multiplying in BigDecimal avoids the int overflow that sec * 1000 would hit above about
        // 2.1 million seconds. Example: 5400 gives 5400000 ms, then "1h 30min".
        return getTimeStr(new BigDecimal(sec + "").multiply(BigDecimal.valueOf(1000)));
    }

    /**
     * 返回时间段字符串
     * 
     * @param time :单位 ms
     * @return String
     */
    public static String getTimeStr(BigDecimal time) {
        return getTimeStrWithUnit(time, "h ", "min");
    }

    /**
     * 根据单位返回时间加班时长
     * 
     * @param time 单位 ms
     * @param hourStr 小时单位
     * @param minStr 分钟单位
     * @return
     */
    public static String getTimeStrWithUnit(BigDecimal time, String hourStr, String minStr) {
        // 统一将毫秒转化为秒
        time = time.divide(BigDecimal.valueOf(1000), 6, BigDecimal.ROUND_HALF_UP);
        // divideAndRemainder always returns two elements, quotient then remainder, so both length
        // checks below hold. Example: 5400 s gives 1 and 1800.
        BigDecimal[] hourAndMin = time.divideAndRemainder(BigDecimal.valueOf(3600));
        int min = 0;
        int hour = 0;
        if (hourAndMin.length > 0) {
            hour = hourAndMin[0].intValue();
        }
        if (hourAndMin.length > 1) {
            // The remaining seconds become minutes rounded half-up to a whole number. Example: a
            // 90 s remainder is 1.5, so 2, and 3690 s reads "1h 2min". Under 30 seconds rounds to
            // 0.
            min = hourAndMin[hourAndMin.length - 1].divide(BigDecimal.valueOf(60), 0, RoundingMode.HALF_UP).intValue();
        }
        StringBuilder stringBuilder = new StringBuilder();
        // 为0的部分不显示
        if (hour != 0) {
            stringBuilder.append(hour).append(hourStr);
        }
        if (min != 0) {
            stringBuilder.append(min).append(minStr);
        }
        return stringBuilder.toString();
    }

    /**
     * 按索引获取单据的分录行，越界时返回null
     * 
     * @param billDy
     * @param index
     * @return
     */
    public static DynamicObject getEntryDyByBillDy(DynamicObject billDy, int index) {
        if (billDy == null) {
            return null;
        }
        Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
        String entryName = entryInfo.get("ENTRY_NAME");
        DynamicObjectCollection dynamicObjectCollection = billDy.getDynamicObjectCollection(entryName);
        // Returns null when index is at or past the row count. Example: with 3 rows, index 3 fails
        // 3 < 4. A negative index is not caught here and goes on to get.
        if (dynamicObjectCollection.size() < index + 1) {
            return null;
        }
        return dynamicObjectCollection.get(index);
    }

    /**
     * Exposes the shared service so callers can make service calls that this helper does not wrap.
     */
    public OTApplyBillAssemblyResultService getOtApplyBillAssemblyResultService() {
        return otApplyBillAssemblyResultService;
    }

}
