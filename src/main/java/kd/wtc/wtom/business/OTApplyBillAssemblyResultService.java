/*
 * Builds the overtime checks and lookups of OTBillHelper over one matching context and one
 * OTApplyBillOperator, made anew for the bills on refreshBillDy. Each check reads the operator's
 * answers for a row (found by bill id and row index; the single-bill constructors keep checkIndex
 * for a call that passes a null index) and fails with a message when the row breaks its rule.
 * getEntryInfo names a bill's row entry and its row fields by apply type.
 */
package kd.wtc.wtom.business;

import java.math.BigDecimal;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;

public class OTApplyBillAssemblyResultService {

    /**
     * ENTRY_NAME, DATE_NAME, START_NAME, END_NAME and TIME_NAME are the keys of the map built by
     * getEntryInfo; OtEntry reads a row's fields through them.
     */
    public static final String ENTRY_NAME = "ENTRY_NAME";

    public static final String DATE_NAME = "DATE_NAME";

    public static final String START_NAME = "START_NAME";

    public static final String END_NAME = "END_NAME";

    /** Only by-duration rows hold their seconds; a by-period row's are its end less its start. */
    public static final String TIME_NAME = "TIME_NAME";

    /**
     * The project name passed to ResManager with every message.
     */
    private static final String PROJECT = "wtc-wtom-business";

    /**
     * 24 × 3600 seconds. verifyOver24 fails only when the summed seconds exceed this value.
     */
    private static final int DAY_SECONDS = 86400;

    /**
     * This is kept so each new operator built by refreshBillDy gets a context from the same
     * attributes.
     */
    private final UnifyBillApplyAttr unifyBillApplyAttr;

    /** The row checked when a call passes a null index; null for the multi-bill constructors. */
    private final Integer checkIndex;

    /**
     * These are the operating bills. getOtherBillEntries uses them to leave their stored copies
     * out and add their in-memory rows.
     */
    private DynamicObject[] billDys;

    /**
     * Every per-row lookup goes through the operator, keyed by bill id and row index. It is
     * replaced on each refresh.
     */
    private OTApplyBillOperator operator;

    /**
     * This builds apply attributes with only the attendance-file F7 auth entity set.
     */
    public OTApplyBillAssemblyResultService(DynamicObject billDy, Integer checkIndex, String attFileF7AuthEntity) {
        this(new DynamicObject[]{billDy}, checkIndex, newApplyAttr(attFileF7AuthEntity));
    }

    public OTApplyBillAssemblyResultService(DynamicObject billDy, Integer checkIndex, UnifyBillApplyAttr unifyBillApplyAttr) {
        this(new DynamicObject[]{billDy}, checkIndex, unifyBillApplyAttr);
    }

    /**
     * checkIndex is null here, so every call made through these constructors must pass a non-null
     * index.
     */
    public OTApplyBillAssemblyResultService(DynamicObject[] billDys, String attFileF7AuthEntity) {
        this(billDys, null, newApplyAttr(attFileF7AuthEntity));
    }

    public OTApplyBillAssemblyResultService(DynamicObject[] billDys, UnifyBillApplyAttr unifyBillApplyAttr) {
        this(billDys, null, unifyBillApplyAttr);
    }

    /**
     * All constructors end here. refreshBillDy builds the operator, so the checks can be used
     * right after construction.
     */
    private OTApplyBillAssemblyResultService(DynamicObject[] billDys, Integer checkIndex, UnifyBillApplyAttr unifyBillApplyAttr) {
        this.checkIndex = checkIndex;
        this.unifyBillApplyAttr = unifyBillApplyAttr;
        refreshBillDy(billDys);
    }

    private static UnifyBillApplyAttr newApplyAttr(String attFileF7AuthEntity) {
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
        unifyBillApplyAttr.setAttFileF7AuthEntity(attFileF7AuthEntity);
        return unifyBillApplyAttr;
    }

    /**
     * 刷新单据：新的匹配上下文与加班操作者
     */
    public void refreshBillDy(DynamicObject[] billDys) {
        this.billDys = billDys;
        // The array is set first because the operator is given a list backed by that same array.
        this.operator = new OTApplyBillOperator(new UnifyBillInfoContext(unifyBillApplyAttr), Arrays.asList(billDys));
    }

    /**
     * @Description 单据分录名及分录的日期、开始、结束、时长字段名："2" 按时长，其他按时段
     */
    public static Map<String, String> getEntryInfo(DynamicObject billDy) {
        // Only "2" selects the by-duration names; any other value selects the by-period names.
        boolean byDuration = HRStringUtils.equals("2", billDy.getString("otapplytype"));
        Map<String, String> entryInfo = new HashMap<>(8);
        entryInfo.put(ENTRY_NAME, byDuration ? "scentry" : "sdentry");
        entryInfo.put(DATE_NAME, byDuration ? "otdate" : "otdutydate");
        entryInfo.put(START_NAME, byDuration ? "otdstarttime" : "otstartdate");
        entryInfo.put(END_NAME, byDuration ? "otdendtime" : "otenddate");
        // TIME_NAME is put only here. OtEntry treats its presence as the by-duration flag.
        if (byDuration) {
            entryInfo.put(TIME_NAME, "otdtime");
        }
        return entryInfo;
    }

    // ---------------- 分录时间校验 ----------------

    public BillCheckResult checkEndTimeLarger(DynamicObject checkingDy, Integer checkingIndex) {
        OtEntry entry = getOtEntry(checkingDy, checkingIndex);
        // A row missing either time passes. Equal start and end fails because after is strict.
        return entry.hasTimes() && !entry.endTime.after(entry.startTime)
                ? fail("加班结束时间需大于开始时间。", "OTApplyBillAssemblyResultService_0") : BillCheckResult.success();
    }

    public BillCheckResult verifyLargerZero(DynamicObject checkingDy, Integer checkingIndex) {
        // Seconds come from otdtime when the row is by duration, or from getIntSdTime of end and
        // start otherwise, so zero or negative fails for either kind.
        return getOtEntry(checkingDy, checkingIndex).seconds <= 0
                ? fail("加班时长需大于0。", "OTApplyBillAssemblyResultService_1") : BillCheckResult.success();
    }

    public BillCheckResult checkRepeatInOneBill(DynamicObject checkingDy, Integer checkingIndex) {
        OtEntry entry = getOtEntry(checkingDy, checkingIndex);
        // The row is compared with the bill's other rows by index, so it is never compared with
        // itself.
        return checkRepeat(entry, getOtEntries(checkingDy).stream().filter(other -> other.index != entry.index));
    }

    /**
     * @param containAllOperatingDy 是否也与其他正在操作的单据比较
     */
    public BillCheckResult checkRepeat(DynamicObject checkingDy, Integer checkingIndex, boolean containAllOperatingDy) {
        // This compares the row with rows of stored bills on the same file and, when the flag is
        // set, with the other operating bills.
        return checkRepeat(getOtEntry(checkingDy, checkingIndex), getOtherBillEntries(checkingDy, containAllOperatingDy).stream());
    }

    private static BillCheckResult checkRepeat(OtEntry entry, Stream<OtEntry> others) {
        // The intervals are half-open: 10:00–12:00 and 12:00–14:00 do not overlap, since before is
        // strict. A row missing a time never repeats, and neither does an other row missing one.
        boolean repeat = entry.hasTimes() && others.anyMatch(other -> other.hasTimes()
                && other.startTime.before(entry.endTime) && entry.startTime.before(other.endTime));
        return repeat ? fail("加班时段与其他加班时段重复。", "OTApplyBillAssemblyResultService_2") : BillCheckResult.success();
    }

    public BillCheckResult verifyOver24InOneBill(DynamicObject checkingDy, Integer checkingIndex) {
        // The list holds every row of the bill, including this one, so its own seconds are part of
        // the sum.
        return verifyOver24(getOtEntry(checkingDy, checkingIndex), getOtEntries(checkingDy));
    }

    public BillCheckResult verifyOver24(DynamicObject checkingDy, Integer checkingIndex, boolean containAllOperatingDy) {
        List<OtEntry> entries = getOtEntries(checkingDy);
        // getOtEntries returns an ArrayList, so adding the other bills' rows here works.
        entries.addAll(getOtherBillEntries(checkingDy, containAllOperatingDy));
        return verifyOver24(getOtEntry(checkingDy, checkingIndex), entries);
    }

    private static BillCheckResult verifyOver24(OtEntry entry, List<OtEntry> entries) {
        // Rows are matched by equal duty date (two null dates also match) and their seconds
        // summed. For example, 13 h + 12 h = 90000 s > 86400 s fails, while exactly 86400 passes.
        int seconds = entries.stream().filter(other -> Objects.equals(other.dutyDate, entry.dutyDate)).mapToInt(other -> other.seconds).sum();
        return seconds > DAY_SECONDS ? fail("同一归属日期的加班时长超过24小时。", "OTApplyBillAssemblyResultService_3") : BillCheckResult.success();
    }

    // ---------------- 按日期校验 ----------------

    public BillCheckResult verifyInAttFileEffectTime(DynamicObject checkingDy, Integer checkingIndex) {
        // This and the checks after it fail when any date in the operator's map for the row gives
        // a failing value; an empty map passes.
        return checkEachDate(checkingDy, checkingIndex, operator::getAttFileVersion, (date, version) -> version == null,
                msg("加班日期不在考勤档案生效时间内。", "OTApplyBillAssemblyResultService_4"));
    }

    public BillCheckResult verifyHavePlan(DynamicObject checkingDy, Integer checkingIndex) {
        return checkEachDate(checkingDy, checkingIndex, operator::getPlanDy, (date, plan) -> plan == null,
                msg("加班日期没有考勤方案。", "OTApplyBillAssemblyResultService_5"));
    }

    public BillCheckResult verifyHaveRule(DynamicObject checkingDy, Integer checkingIndex) {
        return checkEachDate(checkingDy, checkingIndex, operator::getRuleDy, (date, rule) -> rule == null,
                msg("加班日期没有加班规则。", "OTApplyBillAssemblyResultService_6"));
    }

    public BillCheckResult verifyHaveBaseSet(DynamicObject checkingDy, Integer checkingIndex) {
        return checkEachDate(checkingDy, checkingIndex, operator::getBaseSetDy, (date, baseSet) -> baseSet == null,
                msg("加班日期没有加班基本设置。", "OTApplyBillAssemblyResultService_7"));
    }

    public BillCheckResult verifyDutyAuth(DynamicObject checkingDy, Integer checkingIndex) {
        // Fails when the operator reports no duty auth for any date.
        return checkEachDate(checkingDy, checkingIndex, operator::getDutyAuth, (date, auth) -> !auth,
                msg("无权为该考勤档案申请加班。", "OTApplyBillAssemblyResultService_8"));
    }

    public BillCheckResult verifySuspend(DynamicObject checkingDy, Integer checkingIndex) {
        return checkEachDate(checkingDy, checkingIndex, operator::verifyNotInSuspend, (date, notInSuspend) -> !notInSuspend,
                msg("加班日期在暂停考勤期间。", "OTApplyBillAssemblyResultService_9"));
    }

    /**
     * @param msg 冻结时的提示，为空时用默认提示
     */
    public BillCheckResult verifyFrozen(DynamicObject checkingDy, Integer checkingIndex, String msg) {
        // The frozen tuple is an inclusive range: a date equal to item1 or item2 fails. A null msg
        // falls back to the default text.
        return checkEachDate(checkingDy, checkingIndex, operator::getBillFrozenInfo,
                (date, frozen) -> frozen != null && !date.before(frozen.item1) && !date.after(frozen.item2),
                msg == null ? msg("加班日期已冻结，不能提交。", "OTApplyBillAssemblyResultService_10") : msg);
    }

    public BillCheckResult verifyFlxOtResult(DynamicObject checkingDy, Integer checkingIndex) {
        return verifyFlxOtResult(checkingDy, checkingIndex, false, msg("弹性班次不能按时段申请加班。", "OTApplyBillAssemblyResultService_11"));
    }

    public BillCheckResult verifyFlxOtResultSc(DynamicObject checkingDy, Integer checkingIndex) {
        return verifyFlxOtResult(checkingDy, checkingIndex, true, msg("弹性班次不能按时长申请加班。", "OTApplyBillAssemblyResultService_12"));
    }

    /**
     * @param byDuration 只校验按时长（true）或按时段（false）的分录
     */
    private BillCheckResult verifyFlxOtResult(DynamicObject checkingDy, Integer checkingIndex, boolean byDuration, String failMsg) {
        // A row of the other apply type passes without any lookup. Otherwise any date flagged
        // flexible fails.
        return getOtEntry(checkingDy, checkingIndex).byDuration != byDuration ? BillCheckResult.success()
                : checkEachDate(checkingDy, checkingIndex, operator::getFlxOtResult, (date, flexible) -> flexible, failMsg);
    }

    public BillCheckResult verifyNeedReason(DynamicObject checkingDy, Integer checkingIndex) {
        // The reason is read once from the row. A null or whitespace-only reason counts as
        // missing, but only on dates that need one.
        String reason = getOtEntry(checkingDy, checkingIndex).entryDy.getString("otreason");
        return checkEachDate(checkingDy, checkingIndex, operator::getNeedReason, (date, needReason) -> needReason && (reason == null || reason.trim().isEmpty()),
                msg("请填写加班理由。", "OTApplyBillAssemblyResultService_13"));
    }

    public BillCheckResult verifyMinOTTIme(DynamicObject checkingDy, Integer checkingIndex) {
        int seconds = getOtEntry(checkingDy, checkingIndex).seconds;
        // item2 is in minutes, so it is multiplied by 60. With 120 minutes, a 3600-second row
        // fails and a 7200-second row passes.
        return checkEachDate(checkingDy, checkingIndex, operator::getMinOTTime, (date, minOtTime) -> minOtTime != null && seconds < minOtTime.item2 * 60,
                msg("加班时长小于最小加班时长。", "OTApplyBillAssemblyResultService_14"));
    }

    public BillCheckResult verifyAdvanceAndAfter(DynamicObject checkingDy, Integer checkingIndex) {
        // The create day is createtime, or now when unset, cut to midnight, so whole days are
        // counted.
        Date createDay = getCreateDay(checkingDy);
        return checkEachDate(checkingDy, checkingIndex, operator::getAdvanceAndAfterInfo,
                (date, info) -> info != null && daysBetween(date, createDay) > info.getAfterDays(),
                msg("已超过加班可后补申请的天数。", "OTApplyBillAssemblyResultService_15"));
    }

    public BillCheckResult verifyMaxAdvanceLimit(DynamicObject checkingDy, Integer checkingIndex) {
        Date createDay = getCreateDay(checkingDy);
        return checkEachDate(checkingDy, checkingIndex, operator::getAdvanceAndAfterInfo,
                (date, info) -> info != null && daysBetween(createDay, date) > info.getAdvanceDays(),
                msg("已超过加班可提前申请的天数。", "OTApplyBillAssemblyResultService_16"));
    }

    public BillCheckResult verifyApplySpan(DynamicObject checkingDy, Integer checkingIndex) {
        // The span is the count of duty dates the operator gives for the row. It fails against the
        // maxspan of any date's base set that has one.
        int dateCount = getDates(checkingDy, checkingIndex).size();
        return checkEachDate(checkingDy, checkingIndex, operator::getBaseSetDy,
                (date, baseSet) -> baseSet != null && baseSet.get("maxspan") != null && dateCount > baseSet.getInt("maxspan"),
                msg("加班申请时间跨度超过限制。", "OTApplyBillAssemblyResultService_17"));
    }

    /**
     * @Description 某一日期的值不满足时失败
     */
    private <V> BillCheckResult checkEachDate(DynamicObject checkingDy, Integer checkingIndex, BiFunction<Long, Integer, Map<Date, V>> lookup,
                                              BiPredicate<Date, V> fails, String failMsg) {
        // A null index resolves to checkIndex before the lookup.
        Map<Date, V> valueByDate = lookup.apply(checkingDy.getLong("id"), getIndex(checkingIndex));
        // This stops at the first failing date; with no dates, it succeeds.
        boolean failed = valueByDate.entrySet().stream().anyMatch(dateValue -> fails.test(dateValue.getKey(), dateValue.getValue()));
        return failed ? BillCheckResult.fail(failMsg) : BillCheckResult.success();
    }

    // ---------------- 班次与归属日期校验 ----------------

    public BillCheckResult verifyHaveShift(DynamicObject checkingDy, Integer checkingIndex) {
        // Only the row's own duty date is looked up, not every date it spans.
        Shift shift = operator.getShift(checkingDy.getLong("id"), getIndex(checkingIndex)).get(getOtEntry(checkingDy, checkingIndex).dutyDate);
        return shift == null ? fail("归属日期没有班次。", "OTApplyBillAssemblyResultService_18") : BillCheckResult.success();
    }

    public BillCheckResult verifyEachDateShift(DynamicObject checkingDy, Integer checkingIndex) {
        // This passes only when the operator finds no date without a shift.
        return operator.getEachDateWithNoShift(checkingDy.getLong("id"), getIndex(checkingIndex)).isEmpty()
                ? BillCheckResult.success() : fail("加班期间有日期没有班次。", "OTApplyBillAssemblyResultService_19");
    }

    public BillCheckResult verifyInShift(DynamicObject checkingDy, Integer checkingIndex) {
        // The operator's boolean alone decides the result: true passes.
        return operator.getInShiftOtResult(checkingDy.getLong("id"), getIndex(checkingIndex))
                ? BillCheckResult.success() : fail("加班时段与班次工作时段重叠。", "OTApplyBillAssemblyResultService_20");
    }

    public BillCheckResult existDutyDate(DynamicObject checkingDy, Integer checkingIndex) {
        // This passes when the duty-date lookup has no error part. The dates themselves are not
        // read here.
        return operator.getDutyDate(checkingDy.getLong("id"), getIndex(checkingIndex)).item2 == null
                ? BillCheckResult.success() : fail("请填写归属日期及加班时间。", "OTApplyBillAssemblyResultService_21");
    }

    // ---------------- 档案、规则与工作经历校验 ----------------

    public BillCheckResult existOnePlan(DynamicObject checkingDy) {
        // This loads every version of the file's boid. It passes if any version has a plan; with
        // no versions it fails.
        DynamicObject[] versions = BusinessDataServiceHelper.load("attfile", "plan", new QFilter[]{new QFilter("boid", "=", checkingDy.getLong("attfile.id"))});
        return Arrays.stream(versions).anyMatch(version -> version.get("plan") != null)
                ? BillCheckResult.success() : fail("考勤档案没有考勤方案。", "OTApplyBillAssemblyResultService_22");
    }

    /**
     * @param attachmentSizes 每个附件的大小（MB）
     */
    public BillCheckResult verifyAttachmentFile(DynamicObject checkingDy, List<BigDecimal> attachmentSizes) {
        // 没有分录时没有基本设置可比较
        Map<Date, DynamicObject> baseSetByDate = operator.getBaseSetDy(checkingDy.getLong("id"), 0);
        // Index 0 is used because this check is per bill. The first non-null base set among the
        // dates supplies the limit.
        DynamicObject baseSet = baseSetByDate == null ? null : baseSetByDate.values().stream().filter(Objects::nonNull).findFirst().orElse(null);
        BigDecimal attachSize = baseSet == null ? null : baseSet.getBigDecimal("attachsize");
        // Only a size strictly above the limit fails; an equal size passes. The limit is formatted
        // into the message's %s.
        return attachSize != null && attachmentSizes.stream().anyMatch(size -> size.compareTo(attachSize) > 0)
                ? fail("附件大小超过%sMB。", "OTApplyBillAssemblyResultService_23", attachSize) : BillCheckResult.success();
    }

    /**
     * @param type 1：按分录日期范围收集匹配数据
     */
    public void collectMatchData(DynamicObject checkingDy, Integer checkingIndex, int type, List<RuleConditionBillDateRangeDto> dateRangeDtos) {
        List<Date> dates = getDates(checkingDy, checkingIndex);
        // Only type 1 adds a range, and a row with no duty dates adds nothing.
        if (type == 1 && !dates.isEmpty()) {
            // The range runs from the list's first date to its last, as the operator ordered them.
            dateRangeDtos.add(new RuleConditionBillDateRangeDto(checkingDy.getLong("attfile.id"), dates.get(0), dates.get(dates.size() - 1)));
        }
    }

    public BillCheckResult verifyBaseDateRange(DynamicObject checkingDy, Integer checkingIndex, List<RuleConditionRetrieval> retrievals) {
        // This fails if any retrieval for the row's range has no rule. If no retrieval matches the
        // range, it passes.
        return getEntryRetrievals(checkingDy, checkingIndex, retrievals).anyMatch(retrieval -> retrieval.getRule() == null)
                ? fail("申请时间范围没有匹配到加班规则。", "OTApplyBillAssemblyResultService_24") : BillCheckResult.success();
    }

    private Stream<RuleConditionRetrieval> getEntryRetrievals(DynamicObject checkingDy, Integer checkingIndex, List<RuleConditionRetrieval> retrievals) {
        List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(1);
        collectMatchData(checkingDy, checkingIndex, 1, dateRangeDtos);
        // A retrieval belongs to the row when its boid, start date and end date all equal the
        // row's range.
        return retrievals.stream().filter(retrieval -> dateRangeDtos.stream().anyMatch(dto -> dto.getAttFileBoId() == retrieval.getAttFileBoId()
                && dto.getStartDate().equals(retrieval.getStartDate()) && dto.getEndDate().equals(retrieval.getEndDate())));
    }

    public BillCheckResult verifyWorkExperience(DynamicObject checkingDy, Integer checkingIndex) {
        DynamicObject[] workExps = getWorkExperiences(checkingDy);
        // This fails only when no date falls in any work experience. An empty date list fails too,
        // since noneMatch on empty is true.
        return getDates(checkingDy, checkingIndex).stream().noneMatch(date -> inWorkExperience(workExps, date))
                ? fail("加班日期不在工作经历中。", "OTApplyBillAssemblyResultService_25") : BillCheckResult.success();
    }

    public BillCheckResult verifyNotInWorkExperience(DynamicObject checkingDy, Integer checkingIndex) {
        DynamicObject[] workExps = getWorkExperiences(checkingDy);
        // This is stricter: every date must be covered. An empty date list passes, since allMatch
        // on empty is true.
        return getDates(checkingDy, checkingIndex).stream().allMatch(date -> inWorkExperience(workExps, date))
                ? BillCheckResult.success() : fail("有加班日期不在工作经历中。", "OTApplyBillAssemblyResultService_26");
    }

    private static DynamicObject[] getWorkExperiences(DynamicObject checkingDy) {
        return BusinessDataServiceHelper.load("workexp", "startdate,enddate", new QFilter[]{new QFilter("personid", "=", checkingDy.getLong("personid.id"))});
    }

    private static boolean inWorkExperience(DynamicObject[] workExps, Date date) {
        // Both bounds are inclusive, and a null end date means the experience is still open.
        return Arrays.stream(workExps).anyMatch(workExp -> !date.before(workExp.getDate("startdate"))
                && (workExp.getDate("enddate") == null || !date.after(workExp.getDate("enddate"))));
    }

    // ---------------- 查询 ----------------

    public BillCheckResult getDutyDate(DynamicObject checkingDy, Integer checkingIndex) {
        Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate = operator.getDutyDate(checkingDy.getLong("id"), getIndex(checkingIndex));
        // On success the row's duty dates are carried as the result data.
        return dutyDate.item2 == null ? BillCheckResult.success(dutyDate.item1) : fail("请填写归属日期及加班时间。", "OTApplyBillAssemblyResultService_21");
    }

    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(DynamicObject checkingDy, Integer checkingIndex) {
        return operator.getDutyShiftsRange(checkingDy.getLong("id"), getIndex(checkingIndex));
    }

    public BillCheckResult getPolicy(DynamicObject checkingDy, Integer checkingIndex) {
        // The plan is for the row's duty date only, and is returned as data on success.
        DynamicObject plan = operator.getPlanDy(checkingDy.getLong("id"), getIndex(checkingIndex)).get(getOtEntry(checkingDy, checkingIndex).dutyDate);
        return plan == null ? fail("归属日期没有考勤方案。", "OTApplyBillAssemblyResultService_27") : BillCheckResult.success(plan);
    }

    /**
     * 加班额度：覆盖归属日期的额度减去已占用（已保存的单据、本单其他分录，以及 containAllOperatingDy 时其他正在操作的单据）及本分录后的剩余秒数
     */
    public BillCheckResult getOtBucket(DynamicObject checkingDy, Integer checkingIndex, boolean containAllOperatingDy) {
        OtEntry entry = getOtEntry(checkingDy, checkingIndex);
        // A row without a duty date gets no quota. Otherwise the first quota of the file that
        // covers the duty date is used.
        DynamicObject quota = entry.dutyDate == null ? null : Arrays.stream(BusinessDataServiceHelper.load("otquota", "startdate,enddate,quota",
                        new QFilter[]{new QFilter("attfileboid", "=", checkingDy.getLong("attfile.id"))}))
                .filter(otQuota -> inQuota(otQuota, entry.dutyDate)).findFirst().orElse(null);
        if (quota == null) {
            // No quota means no limit, so the result succeeds with no data.
            return BillCheckResult.success();
        }
        List<OtEntry> usedEntries = getOtEntries(checkingDy);
        usedEntries.addAll(getOtherBillEntries(checkingDy, containAllOperatingDy));
        // A row is skipped only when both index and bill id match it, so the same index in another
        // bill still counts as used.
        int used = usedEntries.stream().filter(other -> other.index != entry.index || other.billId != entry.billId)
                .filter(other -> other.dutyDate != null && inQuota(quota, other.dutyDate)).mapToInt(other -> other.seconds).sum();
        // Quota and seconds are subtracted in the same unit. A quota of 36000 with 28800 used
        // leaves -3600 for a 10800-second row, which fails; a 7200-second row leaves 0, which
        // passes.
        int left = quota.getInt("quota") - used - entry.seconds;
        return left < 0 ? fail("加班时长超过加班额度。", "OTApplyBillAssemblyResultService_28") : BillCheckResult.success(left);
    }

    private static boolean inQuota(DynamicObject quota, Date date) {
        // Both ends of the quota period are inclusive.
        return !date.before(quota.getDate("startdate")) && !date.after(quota.getDate("enddate"));
    }

    public Set<Long> getOtTypeInAttFile(DynamicObject checkingDy) {
        // The set is a copy of the overtime type ids keyed in the file's latest rule calculation
        // rows.
        return new HashSet<>(ApplyUtil.getLatestTypeAndRuleCalDy(checkingDy.getLong("attfile.id"), UnifyBillEnum.OT).keySet());
    }

    /**
     * @Description 归属日期的加班规则计算行
     */
    public DynamicObject getCalDy(DynamicObject checkingDy, Integer checkingIndex) {
        // This is the rule calculation row for the row's duty date, or null when the map has none.
        return operator.getRuleCalDy(checkingDy.getLong("id"), getIndex(checkingIndex)).get(getOtEntry(checkingDy, checkingIndex).dutyDate);
    }

    /**
     * @Description 分录匹配到的规则中，分录加班类型的计算行
     */
    public DynamicObject getCalDy(DynamicObject checkingDy, Integer checkingIndex, List<RuleConditionRetrieval> retrievals) {
        // The row's overtime type is read first, to pick the calculation row of the matched rule.
        long otTypeId = getOtEntry(checkingDy, checkingIndex).entryDy.getLong("ottype.id");
        // The first retrieval matching the row's range supplies the rule; it stays null when none
        // match or the match has no rule.
        DynamicObject rule = getEntryRetrievals(checkingDy, checkingIndex, retrievals).map(RuleConditionRetrieval::getRule).findFirst().orElse(null);
        return rule == null ? null : rule.getDynamicObjectCollection(UnifyRuleEnum.OT.getCalEntry()).stream()
                .filter(calDy -> calDy.getLong("ottype.id") == otTypeId).findFirst().orElse(null);
    }

    // ---------------- 分录读取 ----------------

    private int getIndex(Integer checkingIndex) {
        // This returns the passed index when present and falls back to checkIndex for null.
        return checkingIndex == null ? checkIndex : checkingIndex;
    }

    private List<Date> getDates(DynamicObject checkingDy, Integer checkingIndex) {
        return operator.getDutyDate(checkingDy.getLong("id"), getIndex(checkingIndex)).item1;
    }

    private static Date getCreateDay(DynamicObject checkingDy) {
        // An unsaved bill without createtime counts from the current time.
        Date createTime = checkingDy.getDate("createtime");
        return WTCDateUtils.getZeroDate(createTime == null ? new Date() : createTime);
    }

    private static long daysBetween(Date from, Date to) {
        // This counts calendar days between local dates. It is negative when to is before from.
        return ChronoUnit.DAYS.between(WTCDateUtils.toLocalDateTime(from).toLocalDate(), WTCDateUtils.toLocalDateTime(to).toLocalDate());
    }

    private OtEntry getOtEntry(DynamicObject billDy, Integer checkingIndex) {
        return new OtEntry(billDy, getIndex(checkingIndex));
    }

    private static List<OtEntry> getOtEntries(DynamicObject billDy) {
        // The rows of the entry named by the bill's apply type are read, index by index.
        int size = billDy.getDynamicObjectCollection(getEntryInfo(billDy).get(ENTRY_NAME)).size();
        return IntStream.range(0, size).mapToObj(index -> new OtEntry(billDy, index)).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * 同一考勤档案的已保存单据（本单除外），containAllOperatingDy 时加上其他正在操作的单据（取操作中的数据）的分录
     */
    private List<OtEntry> getOtherBillEntries(DynamicObject billDy, boolean containAllOperatingDy) {
        long billId = billDy.getLong("id");
        long attFileBoId = billDy.getLong("attfile.id");
        // With the flag set, every operating bill id is left out of the load, so their stored
        // copies are replaced by in-memory rows; otherwise only this bill is left out.
        Set<Long> leftOutIds = containAllOperatingDy ? Arrays.stream(billDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet()) : Collections.singleton(billId);
        // otapplytype is loaded so getEntryInfo can pick each stored bill's entry.
        List<DynamicObject> otherBills = new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load("otapplybill", "id,otapplytype,sdentry,scentry",
                new QFilter[]{new QFilter("attfile.id", "=", attFileBoId), new QFilter("id", "not in", leftOutIds)})));
        if (containAllOperatingDy) {
            // Operating bills on the same file are added, except this bill, whose rows the callers
            // read separately.
            Arrays.stream(billDys).filter(dy -> dy.getLong("id") != billId && dy.getLong("attfile.id") == attFileBoId).forEach(otherBills::add);
        }
        return otherBills.stream().flatMap(otherBill -> getOtEntries(otherBill).stream()).collect(Collectors.toList());
    }

    private static String msg(String text, String resourceId, Object... args) {
        // Loads the localized text for the resource id, formatting any arguments into it.
        return ResManager.loadKDString(text, resourceId, PROJECT, args);
    }

    private static BillCheckResult fail(String text, String resourceId, Object... args) {
        return BillCheckResult.fail(msg(text, resourceId, args));
    }

    /**
     * One row of a bill, read through getEntryInfo.
     */
    private static final class OtEntry {

        private final long billId;

        private final int index;

        private final DynamicObject entryDy;

        private final boolean byDuration;

        /**
         * This reads otdate or otdutydate, depending on the apply type.
         */
        private final Date dutyDate;

        private final Date startTime;

        private final Date endTime;

        /**
         * This holds otdtime for by-duration rows; for by-period rows it is derived from the start
         * and end times.
         */
        private final int seconds;

        private OtEntry(DynamicObject billDy, int index) {
            Map<String, String> entryInfo = getEntryInfo(billDy);
            this.billId = billDy.getLong("id");
            this.index = index;
            // The index must be within the entry's rows; the collection's get fails otherwise.
            this.entryDy = billDy.getDynamicObjectCollection(entryInfo.get(ENTRY_NAME)).get(index);
            this.byDuration = entryInfo.containsKey(TIME_NAME);
            this.dutyDate = entryDy.getDate(entryInfo.get(DATE_NAME));
            this.startTime = entryDy.getDate(entryInfo.get(START_NAME));
            this.endTime = entryDy.getDate(entryInfo.get(END_NAME));
            this.seconds = byDuration ? entryDy.getInt(entryInfo.get(TIME_NAME)) : OTBillHelper.getIntSdTime(startTime, endTime);
        }

        private boolean hasTimes() {
            // Overlap and end-time checks skip rows where this is false.
            return startTime != null && endTime != null;
        }
    }
}
