/*
 * Acts as the operator for overtime bills. It is built over a shared UnifyBillInfoContext and the
 * bill data being operated on, and hands the OT bill type to its base class. register adds four
 * overtime matchers to the base class's call-chain map; each is a method reference that creates a
 * service over this operator and calls startMatch. The get methods likewise create a fresh service
 * on every call and ask it, through getUnifyResult, for one entry's result, chosen by attendance
 * file and query range or by bill id and entry index. Only the duty-date service also receives the
 * operating data list.
 */
package kd.wtc.wtom.business.unifybill.operatecore;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCAdvanceAndAfterService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCBaseSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCChangeSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCRuleCalService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryAttFileVersionService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyAuthService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyPlanService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryEachDateShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryFrozenService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryRuleService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftRangeService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntrySuspendService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtom.business.unifybill.matchcore.afterrulecal.UnifyARCMinOtTimeService;
import kd.wtc.wtom.business.unifybill.matchcore.afterrulecal.UnifyARCNeedReasonService;
import kd.wtc.wtom.business.unifybill.matchcore.entry.UnifyEntryDutyDateOtService;
import kd.wtc.wtom.business.unifybill.matchcore.entry.UnifyEntryFlxOtService;
import kd.wtc.wtom.business.unifybill.matchcore.entry.UnifyEntryInShiftService;

/**
 * 加班操作者
 */
@SdkDeprecated
public class OTApplyBillOperator extends WtcAbstractUnityBillOperator {

    /**
     * Never null after construction: null or empty input becomes the immutable empty list. That
     * lets getDutyDate log its size and lets both duty-date methods pass it to
     * UnifyEntryDutyDateOtService.
     */
    private final List<DynamicObject> operatingDyList;

    private static final Log LOG = LogFactory.getLog(OTApplyBillOperator.class);
    /**
     * Fixed OT bill type, passed to the base class and returned by getUnifyBillEnum, so every
     * instance describes overtime bills.
     */
    private static final UnifyBillEnum BILLTYPE = UnifyBillEnum.OT;

    /**
     * 加班操作者
     *
     * @param billInfoContext 申请单信息上下文
     */
    @SdkDeprecated
    public OTApplyBillOperator(UnifyBillInfoContext billInfoContext, List<DynamicObject> operatingDyList) {
        // The base class receives the list exactly as given; only this class's own field is
        // normalized on the next line.
        super(billInfoContext, operatingDyList, BILLTYPE);
        this.operatingDyList = CollectionUtils.isEmpty(operatingDyList) ? Collections.emptyList() : operatingDyList;
    }

    public UnifyBillEnum getUnifyBillEnum() {
        return BILLTYPE;
    }

    @Override
    protected void register() {
        // Calling super first keeps the base class's own key-to-matcher entries; the four puts
        // below then add the overtime-only ones. Each value is a method reference bound to this
        // instance, so a chain run through the map builds its services over this same operator and
        // context. UnifyEntryInShiftService reports matchInShiftOt as its chain key, the same key
        // registered here.
        super.register();
        getCallEnumAndMatchMap().put(UnifyCallChainEnum.matchNeedReason, this::matchNeedReason);
        getCallEnumAndMatchMap().put(UnifyCallChainEnum.matchInShiftOt, this::matchInShiftOt);
        getCallEnumAndMatchMap().put(UnifyCallChainEnum.matchFlxOtResult, this::matchFlxOtResult);
        getCallEnumAndMatchMap().put(UnifyCallChainEnum.matchMinOTTime, this::matchMinOTTime);
    }

    /**
     * 根据员工档案及查询区间 获取弹性加班结果
     * <p>
     *
     * @param dutyDateQueryStartTime 查询开始时间
     * @param dutyDateQueryEndTime   查询结束时间
     * @return key: 日期
     * value：是否弹性加班
     */
    @Deprecated
    @SdkDeprecated
    public Map<Date, Boolean> getFlxOtResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // A new service is built on each call; the answer is the one for the entry that matches
        // this attendance file and query range.
        UnifyEntryFlxOtService unifyEntryFlxOtService = new UnifyEntryFlxOtService(this);
        return unifyEntryFlxOtService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    /**
     * 根据单据ID、分录序号 获取弹性加班结果
     * <p>
     *
     * @param billId    单据ID
     * @param entryIndex 分录序号
     * @return key: 日期
     * value：是否弹性加班
     */
    @SdkDeprecated
    public Map<Date, Boolean> getFlxOtResult(long billId, int entryIndex) {
        UnifyEntryFlxOtService unifyEntryFlxOtService = new UnifyEntryFlxOtService(this);
        // Same service as the overload above, but the entry is found by bill id and entry index
        // instead of by attendance file and dates.
        return unifyEntryFlxOtService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * 匹配弹性加班结果
     * <p>
     * 匹配的结果，可通过{@link OTApplyBillOperator}
     */
    public void matchFlxOtResult() {
        UnifyEntryFlxOtService unifyEntryFlxOtService = new UnifyEntryFlxOtService(this);
        // Runs flexible-overtime matching through UnifyEntryFlxOtService and returns nothing. The
        // getFlxOtResult overloads are the way to read results per entry.
        unifyEntryFlxOtService.startMatch();
    }

    /**
     * 根据员工档案及查询区间 获取班次内加班校验结果
     *
     * @return 班次内加班校验结果（true 表示加班时段未与班次工作时段相交）
     */
    @Deprecated
    @SdkDeprecated
    public boolean getInShiftOtResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        UnifyEntryInShiftService unifyEntryInShiftService = new UnifyEntryInShiftService(this);
        // UnifyEntryInShiftService.getResult gives FALSE when no entry matches these inputs.
        // Otherwise it gives the flag that matching stored, which stays TRUE unless a shift's
        // working segment overlaps the overtime span.
        return unifyEntryInShiftService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    /**
     * 根据单据Id、分录Index 获取班次内加班校验结果
     *
     * @param billId    单据ID
     * @param entryIndex 分录序号
     * @return 班次内加班校验结果（true 表示加班时段未与班次工作时段相交）
     */
    @SdkDeprecated
    public boolean getInShiftOtResult(long billId, int entryIndex) {
        UnifyEntryInShiftService unifyEntryInShiftService = new UnifyEntryInShiftService(this);
        // Same lookup keyed by bill id and entry index; a missing entry also gives false.
        return unifyEntryInShiftService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * 匹配是否在班次内加班
     * <p>
     * 匹配的结果，可通过 {@link OTApplyBillOperator}
     */
    public void matchInShiftOt() {
        UnifyEntryInShiftService unifyEntryInShiftService = new UnifyEntryInShiftService(this);
        // Walks every entry of every bill result and sets its in-shift flag. A working day whose
        // shift has no segments makes this call throw KDBizException.
        unifyEntryInShiftService.startMatch();
    }


    /**
     * 根据员工档案及查询区间 获取加班单是否需要填写理由
     * <p>
     *
     * @param dutyDateQueryStartTime 查询开始时间
     * @param dutyDateQueryEndTime   查询结束时间
     * @return key: 日期
     * value：是否需要理由
     */
    @Deprecated
    @SdkDeprecated
    public Map<Date, Boolean> getNeedReason(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        UnifyARCNeedReasonService needReasonService = new UnifyARCNeedReasonService(this);
        // Unlike the bill-entry overload, this one also takes needMatchTypeId, which is forwarded
        // to the service together with the attendance file and range.
        return needReasonService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, this);
    }

    /**
     * 根据单据Id、分录序号获取加班单是否需要填写理由
     * <p>
     *
     * @param billId    单据ID
     * @param entryIndex 分录序号
     * @return key: 日期
     * value：是否需要理由
     */
    @SdkDeprecated
    public Map<Date, Boolean> getNeedReason(long billId, int entryIndex) {
        UnifyARCNeedReasonService needReasonService = new UnifyARCNeedReasonService(this);
        return needReasonService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * 匹配是否需要理由
     * <p>
     * 匹配的结果，可通过 {@link OTApplyBillOperator}
     */
    public void matchNeedReason() {
        UnifyARCNeedReasonService needReasonService = new UnifyARCNeedReasonService(this);
        // Matching goes through UnifyARCNeedReasonService, from the afterrulecal package, like the
        // minimum-time methods below.
        needReasonService.startMatch();
    }

    /**
     * 获取加班满足的最小加班时长、算薪折算系数
     * <p>
     *
     * @param dutyDateQueryStartTime 查询开始时间
     * @param dutyDateQueryEndTime   查询结束时间
     * @return key: 日期
     * value：item1-算薪折算系数、item2-最小加班分钟数(单位分钟)
     */
    @Deprecated
    @SdkDeprecated
    public Map<Date, Tuple<String, Integer>> getMinOTTime(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        UnifyARCMinOtTimeService minOtTimeService = new UnifyARCMinOtTimeService(this);
        // needMatchTypeId is forwarded with the range, as in getNeedReason. The bill-entry
        // overload below has no such argument.
        return minOtTimeService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, this);
    }

    /**
     * 获取加班满足的最小加班时长、算薪折算系数
     * <p>
     *
     * @param billId     单据ID
     * @param entryIndex 分录序号
     * @return key: 日期
     * value：item1-算薪折算系数、item2-最小加班分钟数(单位分钟)
     */
    @SdkDeprecated
    public Map<Date, Tuple<String, Integer>> getMinOTTime(long billId, int entryIndex) {
        UnifyARCMinOtTimeService minOtTimeService = new UnifyARCMinOtTimeService(this);
        return minOtTimeService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * 匹配满足的最小加班时长、算薪折算系数
     * <p>
     * 匹配的结果，可通过 {@link OTApplyBillOperator}
     */
    public void matchMinOTTime() {
        UnifyARCMinOtTimeService minOtTimeService = new UnifyARCMinOtTimeService(this);
        // Fills the minimum overtime matching through a fresh UnifyARCMinOtTimeService; nothing is
        // returned.
        minOtTimeService.startMatch();
    }


    // 获取值班班次区间匹配结果
    @SdkDeprecated
    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(long billId, int entryIndex) {
        // Each lookup from here on logs its inputs at info level, builds a fresh service over this
        // operator, and asks it for the entry given by bill id and entry index.
        LOG.info("OTApplyBillOperator.getDutyShiftsRange,billId={},entryIndex={}", billId, entryIndex);
        UnifyEntryShiftRangeService service = new UnifyEntryShiftRangeService(this);
        return service.getUnifyResult(billId, entryIndex, this);
    }
    // 获取查询区间内无班次日期
    @SdkDeprecated
    public List<Date> getEachDateWithNoShift(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.getEachDateWithShift,billId={},entryIndex={}", billId, entryIndex);
        UnifyEntryEachDateShiftService eachDateShiftService = new UnifyEntryEachDateShiftService(this);
        // Returns a plain list of dates rather than a date-keyed map, unlike most lookups here.
        return eachDateShiftService.getUnifyResult(billId, entryIndex, this);
    }
    // 从搜索区间的汇总班次数据结构中，查询在每一个日期下的班次信息
    @SdkDeprecated
    public Map<Date, Shift> getShift(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.getShift,billId={},entryIndex={}", billId, entryIndex);
        UnifyEntryShiftService shiftService = new UnifyEntryShiftService(this);
        // Keyed by date, like getDutyShift below, so a caller can line up a day's shift and duty
        // shift with the same key.
        return shiftService.getUnifyResult(billId, entryIndex, this);
    }
    // 从排班搜索区间的汇总班次数据结构中，查询在每一个日期下的排班信息
    @SdkDeprecated
    public Map<Date, DutyShift> getDutyShift(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.getDutyShift,billId={},entryIndex={}", billId, entryIndex);
        UnifyEntryDutyShiftService dutyShiftService = new UnifyEntryDutyShiftService(this);
        return dutyShiftService.getUnifyResult(billId, entryIndex, this);
    }
    // 从排班搜索区间的汇总班次数据结构中，查询在每一个日期下的员工档案版本信息
    public Map<Date, DynamicObject> getAttFileVersion(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.getAttFileVersion,billId={},entryIndex={}", billId, entryIndex);
        UnifyEntryAttFileVersionService attFileVersionService = new UnifyEntryAttFileVersionService(this);
        // This lookup, getRuleDy and getChangeSetDy are the public lookups here without the
        // SdkDeprecated mark.
        return attFileVersionService.getUnifyResult(billId, entryIndex, this);
    }
    // 从排班搜索区间的汇总班次数据结构中，查询在每一个日期下的排班方案信息
    @SdkDeprecated
    public Map<Date, DynamicObject> getPlanDy(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.getPlanDy,billId={},entryIndex={}", billId, entryIndex);
        UnifyEntryDutyPlanService planService = new UnifyEntryDutyPlanService(this);
        return planService.getUnifyResult(billId, entryIndex, this);
    }
    // 从排班搜索区间的汇总班次数据结构中，查询在每一个日期下的排班方案规则信息
    public Map<Date, DynamicObject> getRuleDy(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.getRuleDy,billId={},entryIndex={}", billId, entryIndex);
        UnifyEntryRuleService ruleService = new UnifyEntryRuleService(this);
        return ruleService.getUnifyResult(billId, entryIndex, this);
    }
    // 从排班搜索区间的汇总班次数据结构中，查询在每一个日期下的排班计算结果信息
    @SdkDeprecated
    public Map<Date, DynamicObject> getRuleCalDy(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.getRuleCalDy,billId={},entryIndex={}", billId, entryIndex);
        UnifyARCRuleCalService ruleCalService = new UnifyARCRuleCalService(this);
        // The rule-calculation, base-setting, change-setting and advance-and-after lookups use
        // services from the afterrulecal package instead of the entry package.
        return ruleCalService.getUnifyResult(billId, entryIndex, this);
    }
    // 从排班搜索区间的汇总班次数据结构中，查询在每一个日期下的基础规则档案信息
    @SdkDeprecated
    public Map<Date, DynamicObject> getBaseSetDy(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.getBaseSetDy,billId={},entryIndex={}", billId, entryIndex);
        UnifyARCBaseSetService baseSetService = new UnifyARCBaseSetService(this);
        return baseSetService.getUnifyResult(billId, entryIndex, this);
    }
    // 从排班搜索区间的汇总班次数据结构中，查询在每一个日期下的生效变更设置信息
    public Map<Date, DynamicObject> getChangeSetDy(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.getChangeSetDy,billId={},entryIndex={}", billId, entryIndex);
        UnifyARCChangeSetService changeSetService = new UnifyARCChangeSetService(this);
        return changeSetService.getUnifyResult(billId, entryIndex, this);
    }
    // 查询在每一个日期下的提交冻结日期信息
    @SdkDeprecated
    public Map<Date, Tuple<Date, Date>> getBillFrozenInfo(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.getBillFrozenInfo,billId={},entryIndex={}", billId, entryIndex);
        UnifyEntryFrozenService frozenService = new UnifyEntryFrozenService(this);
        // Each date maps to a pair of dates supplied by UnifyEntryFrozenService.
        return frozenService.getUnifyResult(billId, entryIndex, this);
    }

    // 查询在每一个日期下，加班时段是否不在暂停时段内
    @SdkDeprecated
    public Map<Date, Boolean> verifyNotInSuspend(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.verifyNotInSuspend,billId={},entryIndex={}", billId, entryIndex);
        UnifyEntrySuspendService suspendService = new UnifyEntrySuspendService(this);
        // One Boolean per date, produced by UnifyEntrySuspendService for the requested entry.
        return suspendService.getUnifyResult(billId, entryIndex, this);
    }
    //获取提前提后数据
    @SdkDeprecated
    public Map<Date, UnifyBillAdvanceAfterInfo> getAdvanceAndAfterInfo(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.getAdvanceAndAfterInfo,billId={},entryIndex={}", billId, entryIndex);
        UnifyARCAdvanceAndAfterService advanceAndAfterService = new UnifyARCAdvanceAndAfterService(this);
        return advanceAndAfterService.getUnifyResult(billId, entryIndex, this);
    }
    //获取权限校验结果
    @SdkDeprecated
    public Map<Date, Boolean> getDutyAuth(long billId, int entryIndex) {
        LOG.info("OTApplyBillOperator.getDutyAuth,billId={},entryIndex={}", billId, entryIndex);
        UnifyEntryDutyAuthService dutyAuthService = new UnifyEntryDutyAuthService(this);
        // One Boolean per date, produced by UnifyEntryDutyAuthService for the requested entry.
        return dutyAuthService.getUnifyResult(billId, entryIndex, this);
    }
    //返回界面上填写的日期信息
    @SdkDeprecated
    public Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getDutyDate(long billId, int entryIndex) {
        LOG.info("WtcAbstractApplyBillService.getDutyDate,billId={},entryIndex={},operatingDy.size = {}", billId, entryIndex, operatingDyList.size());
        // This is the only service that gets operatingDyList besides this operator. The size call
        // in the log above depends on the field never being null.
        UnifyEntryDutyDateOtService otService = new UnifyEntryDutyDateOtService(this, operatingDyList);
        return otService.getUnifyResult(billId, entryIndex, this);
    }
    //获取填写的日期信息到匹配器上下文中
    public void matchDutyDate() {
        UnifyEntryDutyDateOtService otService = new UnifyEntryDutyDateOtService(this, operatingDyList);
        // Runs duty-date matching over the same operating data list that getDutyDate passes to its
        // service.
        otService.startMatch();
    }
}
