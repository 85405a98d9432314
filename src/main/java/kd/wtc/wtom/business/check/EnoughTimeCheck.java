/*
 * Checks, for each row of the overtime apply bills being submitted, whether the free time between
 * the end of work on the overtime day and the next start of work can hold the requested overtime,
 * and returns one success or failure result per row. getOtTimeBucketResult first indexes existing
 * buckets of sdentry rows and of stored scentry rows by belong date and person, then passes each
 * operating bill to dealBillEntryData. For each row, getOtDayLeaveWorkTime and
 * getNextDayStartWorkTime bound the window, getCanUseList cuts it into free gaps around existing
 * buckets, and getEnoughOtTimeBucket takes the first gap that is long enough. Every placed bucket
 * goes into a list shared by all bills of the call, so rows handled earlier claim time before
 * later rows on the same day.
 */
package kd.wtc.wtom.business.check;

import com.alibaba.fastjson.JSON;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucketResult;
import kd.wtc.wtbs.business.util.signcard.SignCardHelper;
import kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtom.business.OTApplyBillInitData;
import kd.wtc.wtom.business.OTApplyUtil;
import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;

/**
 * @Description 校验加班申请可用的加班时间段是否可容纳加班时长
 */
@Deprecated
public class EnoughTimeCheck {

    private static final Log LOG = LogFactory.getLog(EnoughTimeCheck.class);

    /**
     * Converts seconds to milliseconds; getEnoughOtTimeBucket scales the requested overtime
     * seconds by it before comparing them with a gap length in milliseconds.
     */
    private static final Long MILLIS = 1000L;

    /**
     * Every member is static; the constructor throws, so even reflective instantiation fails.
     */
    private EnoughTimeCheck() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * @param otApplyBillInitData 加班申请单数据
     * @Description 获取可用加班时间段实体
     */
    public static List<OtTimeBucketResult> getOtTimeBucketResult(OTApplyBillInitData otApplyBillInitData, List<AttFileDutyDateShift> attFileDutyDateShifts) {
        // Null input or no operating scentry bills yields an empty list, not failure results.
        if (otApplyBillInitData == null) {
            return Collections.emptyList();
        }
        List<DynamicObject> scEntryDys = otApplyBillInitData.getScOperatingOtBillList();
        if (CollectionUtils.isEmpty(scEntryDys)) {
            return Collections.emptyList();
        }
        // Used only in the log messages below.
        List<Long> attFileBoIdList = new ArrayList<>(otApplyBillInitData.getAttFileBoIdSet());
        // The -1 and 1 arguments go to OTApplyUtil; the dates returned bound which belong dates
        // are indexed below, and days outside that range simply have no existing buckets.
        Date minBelongDate = OTApplyUtil.getMinBelongDate(scEntryDys, -1);
        Date maxBelongDate = OTApplyUtil.getMaxBelongDate(scEntryDys, 1);

        List<DynamicObject> sEntryDys = otApplyBillInitData.getSdOperatingOtBillList();
        DynamicObject[] sentryWorkBills = otApplyBillInitData.getSdFromDBOtBillArr();
        // The stored sd bills are appended to the list returned by the init data, so both kinds
        // end up in one map; this addAll changes that returned list itself.
        sEntryDys.addAll(Arrays.asList(sentryWorkBills));
        // "1" makes getOtTimeBucketGroupByBelongDate read the sdentry fields otdutydate,
        // otstartdate and otenddate.
        Map<Date, Map<Long, List<OtTimeBucket>>> sentryMap = getBillGroupByPersonAndDate(minBelongDate, maxBelongDate, "1", sEntryDys);

        DynamicObject[] scentryWorkBills = otApplyBillInitData.getScFromDBOtBillArr();
        // Only stored sc bills are indexed here; the operating sc bills being checked are not, and
        // their placements are tracked in otTimeBucketList instead.
        Map<Date, Map<Long, List<OtTimeBucket>>> scentryMap = getBillGroupByPersonAndDate(minBelongDate, maxBelongDate, "2", Arrays.asList(scentryWorkBills));

        List<OtTimeBucketResult> otTimeBucketResultList = Lists.newArrayListWithExpectedSize(16);
        // Shared across every bill and row of this call: each successful placement is added, and
        // later rows on the same belong date treat it as occupied.
        List<OtTimeBucket> otTimeBucketList = Lists.newArrayListWithExpectedSize(16);
        LOG.info("personIdSet= {}, minBelongDate = {} maxBelongDate = {}, otApplyBillInitData = {}", attFileBoIdList, minBelongDate, maxBelongDate, otApplyBillInitData);
        for (DynamicObject dynamicObject : scEntryDys) {
            DynamicObjectCollection entryDynamicObjectCollection = dynamicObject.getDynamicObjectCollection("scentry");
            // A bill with no scentry rows adds no result, so the result list can be shorter than
            // the number of rows expected.
            if (CollectionUtils.isEmpty(entryDynamicObjectCollection)) {
                continue;
            }
            dealBillEntryData(dynamicObject, attFileDutyDateShifts, otTimeBucketList, entryDynamicObjectCollection, otTimeBucketResultList, scentryMap, sentryMap);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("personIdSet= {}, minBelongDate = {} maxBelongDate = {}, otTimeBucketResultList = {}", attFileBoIdList, minBelongDate, maxBelongDate, JSON.toJSON(otTimeBucketResultList));
        }
        return otTimeBucketResultList;
    }

    /**
     * Processes one operating bill's rows in order and appends exactly one result per row. Failure
     * is checked in this order: no overtime date, no shift for the file and day, an offNonPlan day
     * with no lower bound, then no gap long enough.
     */
    private static void dealBillEntryData(DynamicObject dynamicObject, List<AttFileDutyDateShift> attFileDutyDateShifts
                , List<OtTimeBucket> otTimeBucketList, DynamicObjectCollection entryDynamicObjectCollection
                , List<OtTimeBucketResult> otTimeBucketResultList, Map<Date, Map<Long, List<OtTimeBucket>>> scentryMap, Map<Date, Map<Long, List<OtTimeBucket>>> sentryMap) {
        // Person, attendance file and bill id are read once from the head and apply to every row.
        Long personId = dynamicObject.getLong("personid.id");
        Long attFileBoId = dynamicObject.getLong("attfile.id");
        Long dynamicId = dynamicObject.getLong("id");
        for (DynamicObject dy : entryDynamicObjectCollection) {
            Date belongDate = dy.getDate("otdate");
            if (belongDate == null) {
                // A row without an overtime date fails with an empty bucket, not one built from
                // its times.
                OtTimeBucket emptyOtTimeBucket = new OtTimeBucket();
                otTimeBucketResultList.add(OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_PLAN_TIMEBUCKET, emptyOtTimeBucket));
                continue;
            }
            // This bucket, built from the row's own requested start and end, is only the payload
            // of failure results; a success carries the bucket placed by getEnoughOtTimeBucket
            // instead.
            OtTimeBucket otTimeBucketDy = getOtTimeBucket(WTCDateUtils.toLocalDateTime(dy.getDate("otdstarttime")), WTCDateUtils.toLocalDateTime(dy.getDate("otdendtime")), dynamicId, dy.getLong("id"), personId,WTCDateUtils.toLocalDateTime(belongDate));
            if (LOG.isDebugEnabled()) {
                LOG.debug("EnoughTimeCheck.dealBillEntryData after getOtTimeBucket = {}",JSON.toJSONString(otTimeBucketDy));
            }
            //判断当前考勤档案当前日期是否存在有效的班次
            AttFileDutyDateShift attFileDutyDateShift = EnoughTimeCheck.matchShiftInfo(attFileDutyDateShifts,attFileBoId, belongDate);
            Shift shift = attFileDutyDateShift==null ? null : attFileDutyDateShift.getShift();
            if (LOG.isDebugEnabled()) {
                LOG.debug("EnoughTimeCheck.dealBillEntryData attFileBoId = {},belongDate={},shift = {}"
                        ,attFileBoId,belongDate, shift==null);
            }
            // No matching entry and an entry without a shift both end in FAIL_NOT_SHIFT.
            if (null == shift) {
                otTimeBucketResultList.add(OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_SHIFT, otTimeBucketDy));
                continue;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                    "EnoughTimeCheck.dealBillEntryData  shift.getShiftType={},shift.getCheckCardTimes()={},shift.getName()={},shift.isOff()={}," +
                        "                    shift.getOffNonPlan()={},shift.getLastRefStartDay()={},shift.getLastRefEndDay() ={} "
                    ,shift.getShiftType(),shift.getCheckCardTimes(),shift.getName(),shift.isOff(),shift.getOffNonPlan(),
                       shift.getLastRefStartDay(),shift.getLastRefEndDay());
            }
            //获取加班日下班时间
            LocalDateTime otDayLeaveWorkTime = getOtDayLeaveWorkTime(shift, personId, belongDate, sentryMap, scentryMap);
            //判断排班性质为休息日且加班日不可申请时
            if (shift.getOffNonPlan() && otDayLeaveWorkTime == null) {
                // With offNonPlan unset, a null lower bound is not caught here: it falls through,
                // getCanUseList returns no gaps and the row ends as
                // FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET.
                otTimeBucketResultList.add(OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_PLAN_TIMEBUCKET, otTimeBucketDy));
                continue;
            }
            //获取次日日期及次次日日期
            Date nextDate = HRDateTimeUtils.addDay(belongDate , 1L);
            Date afterNextDate = HRDateTimeUtils.addDay(nextDate , 1L);
            //判断当前考勤档案次日是否存在有效的班次
            AttFileDutyDateShift nextAttFileDutyDateShift = EnoughTimeCheck.matchShiftInfo(attFileDutyDateShifts,attFileBoId, nextDate);
            Shift nextShift = nextAttFileDutyDateShift==null ? null : nextAttFileDutyDateShift.getShift();
            //判断当前考勤档案次次日是否存在有效的班次
            AttFileDutyDateShift afterAttFileDutyDateShift = EnoughTimeCheck.matchShiftInfo(attFileDutyDateShifts,attFileBoId, afterNextDate);
            Shift afterNextShift = afterAttFileDutyDateShift==null ? null : afterAttFileDutyDateShift.getShift();
            //获取次日上班时间
            LocalDateTime nextDayStartWorkTime = getNextDayStartWorkTime(nextShift, afterNextShift, personId, nextDate, sentryMap, scentryMap);
            //获取加班日当加班时间段
            List<OtTimeBucket> otTimeBucketSentryList = getBillByPersonAndDate(belongDate, personId,sentryMap , scentryMap).stream().filter(ob -> ob.getStartTime()!=null && ob.getEndTime()!=null).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(otTimeBucketList)) {
                // Buckets placed earlier in this call count when their work time equals this
                // belong date at midnight; this keeps two rows of one day apart. Other persons'
                // buckets may come along, but getCanUseList keeps only this person's.
                otTimeBucketSentryList.addAll(otTimeBucketList.stream().filter(ob -> ob.getWorkTime().compareTo(WTCDateUtils.toLocalDateTime(belongDate)) == 0).collect(Collectors.toList()));
            }
            // getCanUseList walks the buckets in list order and starts each gap at the latest
            // end before it, so this sort by start time is required.
            otTimeBucketSentryList.sort(Comparator.comparing(OtTimeBucket::getStartTime));
            if (LOG.isDebugEnabled()) {
                LOG.debug("belongDate={},personId={},otDayLeaveWorkTime={},nextDayStartWorkTime={},otTimeBucketSentryList={}",
                        belongDate,personId,otDayLeaveWorkTime,nextDayStartWorkTime,JSON.toJSON(otTimeBucketSentryList)
                );
            }
            List<OtTimeBucket> canUseList = getCanUseList(otDayLeaveWorkTime, nextDayStartWorkTime, otTimeBucketSentryList, personId);
            if (LOG.isDebugEnabled()) {
                LOG.debug("canUseList={}",JSON.toJSON(canUseList));
            }

            // otdtime is treated as seconds: getEnoughOtTimeBucket scales it by MILLIS and adds it
            // with plusSeconds.
            int otTime = dy.getInt("otdtime");
            OtTimeBucket otTimeBucket = getEnoughOtTimeBucket(canUseList, otTime, dynamicId, dy.getLong("id"), personId, belongDate);

            if (otTimeBucket == null) {
                otTimeBucketResultList.add(OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET, otTimeBucketDy));
            } else {
                // Only successes join otTimeBucketList, so a failed row never blocks time for
                // later rows.
                otTimeBucketList.add(otTimeBucket);
                otTimeBucketResultList.add(OtTimeBucketResult.getSuccessResult(otTimeBucket));
            }
        }
    }

    /**
     * Takes the first gap, in canUseList order, whose length in milliseconds is at least otTime
     * seconds, and places the bucket at that gap's start. Example: gaps 18:00–18:30 and
     * 20:00–23:00 with otTime 3600; the first is 1,800,000 ms, below 3,600,000; the second is
     * 10,800,000 ms, so the result is 20:00–21:00. It returns null for an empty list or when no
     * gap fits.
     */
    private static OtTimeBucket getEnoughOtTimeBucket(List<OtTimeBucket> canUseList, int otTime, Long billId, Long entryId, Long personId, Date belongDate) {
        for (OtTimeBucket info : canUseList) {
            long millis = Duration.between(info.getStartTime(), info.getEndTime()).toMillis();
            // otTime is widened to long for the product with the Long, so large second counts do
            // not overflow int.
            if (otTime * MILLIS <= millis) {
                LocalDateTime otStartTime = info.getStartTime();
                return getOtTimeBucket(otStartTime, otStartTime.plusSeconds(otTime), billId, entryId, personId, WTCDateUtils.toLocalDateTime(belongDate));
            }
        }
        return null;
    }

    /**
     * Finds the window's upper bound, the next start of work after the overtime day. The outer
     * test admits a next-day shift that is working, or off with offNonPlan unset; no shift, or off
     * with offNonPlan set, ends the window at the last moment of the next date. The result is then
     * capped by the earliest existing bucket start on the next date.
     */
    private static LocalDateTime getNextDayStartWorkTime(Shift nextShift, Shift afterNextShift, Long personId, Date nextDate, Map<Date, Map<Long, List<OtTimeBucket>>> sentryMap, Map<Date, Map<Long, List<OtTimeBucket>>> scentryMap) {
        LocalDateTime nextDayStartWorkTime = null;
        if (nextShift != null && (!nextShift.isOff() || !nextShift.getOffNonPlan())) {
            // Next day off but usable and after-next day working: the bound is the earlier of the
            // after-next shift's first segment start and the earliest existing bucket start on the
            // after-next date. Example: segment at 09:00, bucket starting 07:30, bound 07:30.
            if (nextShift.isOff() && !nextShift.getOffNonPlan() && afterNextShift != null && !afterNextShift.isOff()) {
                Date afterNextDate = HRDateTimeUtils.addDay(nextDate , 1L );
                List<OtTimeBucket> afterNextOtTimeBucketSentryList = getBillByPersonAndDate(afterNextDate, personId, sentryMap, scentryMap);
                LocalDateTime afterNextMinDate = getMinBillDate(afterNextOtTimeBucketSentryList);

                List<ShiftDetail> afterNextShiftDetailList = afterNextShift.getShiftDetailList();
                ShiftDetail shiftDetail = afterNextShiftDetailList.get(0);
                // Setting the check date changes the ShiftDetail held by the shift itself, before
                // its absolute start is read.
                shiftDetail.setCheckDate(afterNextDate);
                LocalDateTime shiftStartLocalDate = WTCDateUtils.toLocalDateTime(shiftDetail.getAbsoluteShiftStartDate());

                // With no bucket on that date, the shift start is used unchanged.
                afterNextMinDate = afterNextMinDate == null ? shiftStartLocalDate : afterNextMinDate;
                nextDayStartWorkTime = afterNextMinDate.isBefore(shiftStartLocalDate) ? afterNextMinDate : shiftStartLocalDate;
            } else if (nextShift.isOff() && !nextShift.getOffNonPlan() && (afterNextShift == null || afterNextShift.isOff())) {
                //次日休息且次日休息日时间加班可申请且次次日班次为休息日或没取到班次的情况,获取次次次日0点
                nextDayStartWorkTime = WTCDateUtils.toLocalDateTime(HRDateTimeUtils.addDay(nextDate , 2L));
            } else {
                // Next day working: the bound is its first segment's absolute start on nextDate;
                // with no segments it stays null and getCanUseList then yields no gaps.
                List<ShiftDetail> nextShiftDetailList = nextShift.getShiftDetailList();
                if (!CollectionUtils.isEmpty(nextShiftDetailList)) {
                    ShiftDetail shiftDetail = nextShiftDetailList.get(0);
                    shiftDetail.setCheckDate(nextDate);
                    nextDayStartWorkTime = WTCDateUtils.toLocalDateTime(shiftDetail.getAbsoluteShiftStartDate());
                }
            }
        } else {
            //次日无班次或次日休息且不可申请加班，直接设置次日上班时间为次日最后时刻
            nextDayStartWorkTime = WTCDateUtils.toLocalDateTime(WTCDateUtils.getDayLastDate(nextDate));
        }
        // This cap also holds when no next-day shift was found. Example: the next shift starts at
        // 09:00 and a bucket on the next date starts at 06:00, so the bound becomes 06:00.
        List<OtTimeBucket> nextOtTimeBucketSentryList = getBillByPersonAndDate(nextDate, personId, sentryMap, scentryMap);
        LocalDateTime nextMinDate = getMinBillDate(nextOtTimeBucketSentryList);
        if (nextDayStartWorkTime != null && nextMinDate != null && nextMinDate.isBefore(nextDayStartWorkTime)) {
            nextDayStartWorkTime = nextMinDate;
        }
        return nextDayStartWorkTime;
    }

    /**
     * Finds the window's lower bound. On a working day it is the absolute end of the last shift
     * segment. On an off day it is the person's first sign point, or else, with offNonPlan unset,
     * the first segment's start; otherwise it is null. A later end of an existing bucket on the
     * previous day pushes it forward.
     */
    private static LocalDateTime getOtDayLeaveWorkTime(Shift shift, Long personId, Date belongDate, Map<Date, Map<Long, List<OtTimeBucket>>> sentryMap, Map<Date, Map<Long, List<OtTimeBucket>>> scentryMap) {
        LocalDateTime otDayLeaveWorkTime = null;
        if (!shift.isOff()) {
            List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
            if (!CollectionUtils.isEmpty(shiftDetailList)) {
                // The last segment is read so the bound is the end of the whole working day, not
                // of the first segment.
                ShiftDetail shiftDetail = shiftDetailList.get(shiftDetailList.size() - 1);
                shiftDetail.setCheckDate(belongDate);
                otDayLeaveWorkTime = WTCDateUtils.toLocalDateTime(shiftDetail.getAbsoluteShiftEndDate());
            }
        } else {
            // SignCardHelper is queried once for every row that falls on an off day; nothing is
            // kept between rows.
            LocalDateTime effectCard = getFirstEffCard(personId, belongDate);
            if (effectCard != null) {
                otDayLeaveWorkTime = effectCard;
            } else if (!shift.getOffNonPlan()) {
                List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
                if (!CollectionUtils.isEmpty(shiftDetailList)) {
                    ShiftDetail shiftDetail = shiftDetailList.get(0);
                    shiftDetail.setCheckDate(belongDate);
                    otDayLeaveWorkTime = WTCDateUtils.toLocalDateTime(shiftDetail.getAbsoluteShiftStartDate());
                }
            }

        }
        if (LOG.isInfoEnabled()) {
            LOG.info("getOtDayLeaveWorkTime_otDayLeaveWorkTime:{}", otDayLeaveWorkTime);
        }

        // Example: the shift ends 18:00 and a previous-day bucket runs until 19:30 of this day,
        // giving 19:30. An earlier end leaves 18:00, and a null bound stays null.
        List<OtTimeBucket> preOtTimeBucketSentryList = getBillByPersonAndDate(HRDateTimeUtils.addDay(belongDate , -1L), personId, sentryMap, scentryMap);
        LocalDateTime preMaxDate = getMaxBillDate(preOtTimeBucketSentryList);
        if (LOG.isInfoEnabled()) {
            LOG.info("getOtDayLeaveWorkTime_preMaxDate:{}", preMaxDate);
        }
        if (otDayLeaveWorkTime != null && preMaxDate != null && preMaxDate.compareTo(otDayLeaveWorkTime) > 0) {
            otDayLeaveWorkTime = preMaxDate;
            if (LOG.isInfoEnabled()) {
                LOG.info("getOtDayLeaveWorkTime_preMaxDate replaceBy  preMaxDate:{}", preMaxDate);
            }
        }
        return otDayLeaveWorkTime;
    }

    /**
     * Earliest non-null start; null for an empty list or when every start is null.
     */
    private static LocalDateTime getMinBillDate(List<OtTimeBucket> otTimeBucketSentryList) {
        return CollectionUtils.isEmpty(otTimeBucketSentryList) ? null : otTimeBucketSentryList.stream().filter(ob -> ob.getStartTime()!=null).map(OtTimeBucket::getStartTime).distinct().min(LocalDateTime::compareTo).orElse(null);
    }

    /**
     * Latest non-null end; null for an empty list or when every end is null.
     */
    private static LocalDateTime getMaxBillDate(List<OtTimeBucket> otTimeBucketSentryList) {
        return CollectionUtils.isEmpty(otTimeBucketSentryList) ? null : otTimeBucketSentryList.stream().filter(ob -> ob.getEndTime()!=null).map(OtTimeBucket::getEndTime).distinct().max(LocalDateTime::compareTo).orElse(null);
    }

    /**
     * Builds an index of date to person id to buckets. Days step from midnight of startDate
     * through endDate inclusive, and getBillByPersonAndDate zeroes its date the same way before
     * the lookup. Days without matching rows get no key. Every day rescans all bills, so the cost
     * grows with days times rows.
     */
    private static Map<Date, Map<Long, List<OtTimeBucket>>> getBillGroupByPersonAndDate(Date startDate, Date endDate, String applyType, List<DynamicObject> workApplyBills) {
        Map<Date, List<OtTimeBucket>> map = Maps.newHashMapWithExpectedSize(16);
        for (Date belongDate = WTCDateUtils.getZeroDate(startDate); belongDate.compareTo(endDate)<=0;belongDate = HRDateTimeUtils.addDay(belongDate , 1L )) {
            List<OtTimeBucket> otTimeBucketList = getOtTimeBucketGroupByBelongDate(belongDate, workApplyBills, applyType);
            if (!CollectionUtils.isEmpty(otTimeBucketList)) {
                map.put(belongDate, otTimeBucketList);
            }
        }
        Map<Date, Map<Long, List<OtTimeBucket>>> personDateDy = Maps.newHashMapWithExpectedSize(16);
        map.forEach((key, value) -> {
            // Buckets carry the head's personid.id, so grouping puts all rows of a bill under one
            // person.
            Map<Long, List<OtTimeBucket>> collect = value.stream().collect(Collectors.groupingBy(OtTimeBucket::getPresonId));
            personDateDy.put(key, collect);
        });
        return personDateDy;
    }


    /**
     * Returns a fresh list, so callers can filter, add to or sort it without changing the lists
     * stored in the maps; a missing date or person adds nothing. Sd buckets come first, then sc
     * buckets, unsorted.
     */
    private static List<OtTimeBucket> getBillByPersonAndDate(Date date, Long personId, Map<Date, Map<Long, List<OtTimeBucket>>> sentryMap, Map<Date, Map<Long, List<OtTimeBucket>>> scentryMap) {
        Date belongDate = WTCDateUtils.getZeroDate(date);
        Map<Long, List<OtTimeBucket>> otTimeBucketSentryMap = sentryMap.get(belongDate);
        Map<Long, List<OtTimeBucket>> otTimeBucketScentryMap = scentryMap.get(belongDate);
        List<OtTimeBucket> otTimeBucketSentryList = new ArrayList<>(CollectionUtils.isEmpty(otTimeBucketSentryMap) || otTimeBucketSentryMap.get(personId) == null ? Collections.emptyList() : otTimeBucketSentryMap.get(personId));
        List<OtTimeBucket> otTimeBucketScentryList = CollectionUtils.isEmpty(otTimeBucketScentryMap) || otTimeBucketScentryMap.get(personId) == null ? Collections.emptyList() : otTimeBucketScentryMap.get(personId);
        otTimeBucketSentryList.addAll(otTimeBucketScentryList);
        return otTimeBucketSentryList;
    }

    /**
     * Collects every row of every bill whose belong-date field equals belongDate by exact instant.
     * "2" reads the scentry fields otdate, otdstarttime and otdendtime; any other value reads
     * sdentry. Each bucket records the head bill id, the row id, the head person and belongDate as
     * its work time.
     */
    private static List<OtTimeBucket> getOtTimeBucketGroupByBelongDate(Date belongDate, List<DynamicObject> workApplyBills, String applyType){
        List<OtTimeBucket> list = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject dynamicObject : workApplyBills) {
            String entryKey = HRStringUtils.equals("2", applyType) ? "scentry" : "sdentry";
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(entryKey);

            String belongDateKey = HRStringUtils.equals("2", applyType) ? "otdate" : "otdutydate";
            String startDateKey = HRStringUtils.equals("2", applyType) ? "otdstarttime" : "otstartdate";
            String endDateKey = HRStringUtils.equals("2", applyType) ? "otdendtime" : "otenddate";
            List<DynamicObject> belongDateDy = dynamicObjectCollection.stream()
                    .filter(ob -> belongDate.compareTo(ob.getDate(belongDateKey)) == 0)
                    .collect(Collectors.toList());
            for (DynamicObject dy : belongDateDy) {
                list.add(getOtTimeBucket(WTCDateUtils.toLocalDateTime(dy.getDate(startDateKey)), WTCDateUtils.toLocalDateTime(dy.getDate(endDateKey)), dynamicObject.getLong("id"), dy.getLong("id"),dynamicObject.getLong("personid.id"), WTCDateUtils.toLocalDateTime(belongDate)));
            }
        }
        return list;
    }

    /**
     * Cuts the window from otDayLeaveWorkTime to nextDayStartWorkTime into free gaps around this
     * person's buckets, which must already be sorted by start. Example: window 18:00 to 09:00 next
     * day, buckets 17:00–19:00, 20:00–21:00 and 22:00–23:00; 18:00 is not before 17:00, so there
     * is no first gap; then 19:00–20:00, 21:00–22:00 and the trailing 23:00–09:00.
     */
    private static List<OtTimeBucket> getCanUseList(LocalDateTime otDayLeaveWorkTime, LocalDateTime nextDayStartWorkTime, List<OtTimeBucket> existStartEndList, Long personId) {
        // A missing bound gives no gaps, which the caller reports as not enough time.
        if (otDayLeaveWorkTime == null || nextDayStartWorkTime == null) {
            return Collections.emptyList();
        }
        Map<Long, List<OtTimeBucket>> bucketGroupByPerson = null;
        if(!CollectionUtils.isEmpty(existStartEndList)){
            bucketGroupByPerson = existStartEndList.stream().collect(Collectors.groupingBy(OtTimeBucket::getPresonId));
        }
        bucketGroupByPerson = bucketGroupByPerson == null ? Collections.emptyMap() : bucketGroupByPerson;

        // Only this person's group is used; buckets placed in this call for other persons are
        // ignored.
        List<OtTimeBucket> existBucketInPerson = bucketGroupByPerson.get(personId);
        List<OtTimeBucket> canUseList = Lists.newArrayListWithExpectedSize(16);
        if (CollectionUtils.isEmpty(existBucketInPerson)) {
            OtTimeBucket info = getOtTimeBucket(otDayLeaveWorkTime, nextDayStartWorkTime);
            canUseList.add(info);
        } else {
            List<OtTimeBucket> startEndList = existBucketInPerson.stream().filter(ob -> ob.getStartTime()!=null && ob.getEndTime()!=null).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(startEndList)) {
                // Buckets ending at or before the window start cannot cut it; buckets that start
                // earlier but end later stay and shift the first gap.
                startEndList.removeIf(next -> next.getEndTime().isBefore(otDayLeaveWorkTime) || next.getEndTime().isEqual(otDayLeaveWorkTime));
            }
            if (CollectionUtils.isEmpty(startEndList) ) {
                OtTimeBucket info = getOtTimeBucket(otDayLeaveWorkTime, nextDayStartWorkTime);
                canUseList.add(info);
            } else {
                int num = 0;
                LocalDateTime maxEndTime = otDayLeaveWorkTime;
                for (OtTimeBucket otTimeBucket : startEndList) {
                    LocalDateTime startTime;
                    if (num == 0) {
                        startTime = otDayLeaveWorkTime;
                    } else {
                        // Each later gap runs from the latest end among the buckets before it in
                        // the list, so a bucket lying inside a longer one frees nothing.
                        startTime = maxEndTime;
                    }
                    if (startTime.isBefore(otTimeBucket.getStartTime())) {
                        OtTimeBucket info = getOtTimeBucket(startTime, otTimeBucket.getStartTime());
                        canUseList.add(info);
                    }
                    maxEndTime = otTimeBucket.getEndTime().isAfter(maxEndTime) ? otTimeBucket.getEndTime() : maxEndTime;
                    num++;
                }
                // The trailing gap reaches the window end only when the latest bucket end is
                // before it.
                if (maxEndTime.isBefore(nextDayStartWorkTime)) {
                    OtTimeBucket info = getOtTimeBucket(maxEndTime, nextDayStartWorkTime);
                    canUseList.add(info);
                }
            }
        }
        // Gaps ending after the window end are dropped, such as one before a bucket that starts
        // after nextDayStartWorkTime.
        return canUseList.stream().filter(info -> !info.getEndTime().isAfter(nextDayStartWorkTime)).collect(Collectors.toList());
    }

    /**
     * A bare gap with times only; no bill, row, person or work time is set.
     */
    private static OtTimeBucket getOtTimeBucket(LocalDateTime startTime, LocalDateTime endTime) {
        OtTimeBucket otTimeBucket = new OtTimeBucket();
        otTimeBucket.setStartTime(startTime);
        otTimeBucket.setEndTime(endTime);
        return otTimeBucket;
    }

    /**
     * workTime is what dealBillEntryData compares with the belong date to find buckets already
     * placed on that day.
     */
    private static OtTimeBucket getOtTimeBucket(LocalDateTime startTime, LocalDateTime endTime, Long billId, Long id, Long personId, LocalDateTime workTime) {
        OtTimeBucket otTimeBucket = new OtTimeBucket();
        otTimeBucket.setStartTime(startTime);
        otTimeBucket.setEndTime(endTime);
        otTimeBucket.setBillId(billId);
        otTimeBucket.setId(id);
        otTimeBucket.setPresonId(personId);
        otTimeBucket.setWorkTime(workTime);
        return otTimeBucket;
    }

    /**
     * An empty map from SignCardHelper gives null, which lets getOtDayLeaveWorkTime fall back to
     * the shift.
     */
    private static LocalDateTime getFirstEffCard(Long personId, Date belongDate) {
        Map<Long, Date> firstMap = SignCardHelper.getFirstSignPoint(Collections.singleton(personId), belongDate);
        if (!CollectionUtils.isEmpty(firstMap)) {
            return WTCDateUtils.toLocalDateTime(firstMap.get(personId));
        }
        return null;
    }
    /**
     * @Description 获取给定数据与给定日期在oriData中相同的实体
     */
    private static AttFileDutyDateShift matchShiftInfo(List<AttFileDutyDateShift> oriData, long attFileBoId, Date dutyDate) {
        if (dutyDate == null){ return null; }
        for (AttFileDutyDateShift oriDatum : oriData) {
            Date oriDutyDate = oriDatum.getDutyDate();
            if (oriDutyDate != null && attFileBoId == oriDatum.getAttFileBoId() && WTCDateUtils.compareDateWithDayTime(dutyDate, oriDutyDate)) {
                return oriDatum;
            }
        }
        return null;
    }

}
