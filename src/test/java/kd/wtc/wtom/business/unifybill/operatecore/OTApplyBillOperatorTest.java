/*
 * Tests OTApplyBillOperator, which operator builds from one bill and a context whose only set
 * attribute is the auth entity for attendance files. Results are read in one of two ways. Either
 * by bill id and row index, where rows are numbered in the order sdRow adds them, or by attendance
 * file and time span, with an overtime type where one is needed. Many results come back as maps
 * keyed by each date the row touches. Where a test uses a match step, it calls it before the
 * getter for that result. The fields build one shared setup: an overtime rule with a row for each
 * of two types, and a plan that links it to base and change settings.
 */
package kd.wtc.wtom.business.unifybill.operatecore;

import static kd.wtc.wtom.HostData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

class OTApplyBillOperatorTest {

    private final long attFile = nextId();

    /**
     * Two overtime types let the tests check that a lookup picks the rule row of the row's own
     * type.
     */
    private final long otType = nextId();

    private final long otherType = nextId();

    /**
     * Rule row for otType: a reason is needed, the minimum is 30 and the factor is 1.5;
     * getMinOTTime gives these back as item2 and item1.
     */
    private final DynamicObject calDy = dy(null, "ottype", ref(otType), "isneedreason", true, "minottime", 30, "calfactor", "1.5");

    /**
     * Rule row for otherType with different values (no reason, minimum 60, factor 2), so a lookup
     * by the wrong type would show.
     */
    private final DynamicObject otherCalDy = dy(null, "ottype", ref(otherType), "isneedreason", false, "minottime", 60, "calfactor", "2");

    private final DynamicObject rule = dy(null, "id", nextId());

    /**
     * advancedays 3 and afterdays 5; the control test reads 5 back.
     */
    private final DynamicObject baseSet = dy(null, "id", nextId(), "advancedays", 3, "afterdays", 5);

    /**
     * The plan points at this rule, at this base set and at a change set of its own, which the
     * tests compare by identity.
     */
    private final DynamicObject plan = dy(null, "id", nextId(), "otrule", rule, "baseset", baseSet, "changeset", dy(null, "id", nextId()));

    /**
     * A type 1 bill for attFile and a fresh person; the tests add its rows with sdRow.
     */
    private final DynamicObject bill = bill(attFile, nextId(), "1");

    /**
     * Shared by several tests; the flexible test sets it to flexible, which touches only that
     * test's instance.
     */
    private final Shift shift = workShift(9, 18);

    OTApplyBillOperatorTest() {
        // getDynamicObjectCollection creates the calentry list on first use, so this call fills
        // the rule with both type rows.
        rule.getDynamicObjectCollection("calentry").addAll(Arrays.asList(calDy, otherCalDy));
    }

    /**
     * Every test that does not check duty authority passes a null auth entity.
     */
    private OTApplyBillOperator operator(String authEntity) {
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        attr.setAttFileF7AuthEntity(authEntity);
        return new OTApplyBillOperator(new UnifyBillInfoContext(attr), Collections.singletonList(bill));
    }

    private long billId() {
        // The bill's id is the key for every getter that takes a row index.
        return bill.getLong("id");
    }

    @Test
    void dutyDatesAreTheDaysARowTouchesOrItsError() {
        // Row 0 runs from 22:00 on day 0 to 2:00 on day 1, so it touches both days. Row 1 has no
        // end, and row 2 has no duty date.
        sdRow(bill, day(0), at(0, 22, 0), at(1, 2, 0));
        sdRow(bill, day(0), at(0, 19, 0), null);
        sdRow(bill, null, at(0, 19, 0), at(0, 20, 0));
        OTApplyBillOperator operator = operator(null);
        operator.matchDutyDate();
        Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate = operator.getDutyDate(billId(), 0);
        // A valid row gives its days and a null error.
        assertEquals(Arrays.asList(day(0), day(1)), dutyDate.item1);
        assertNull(dutyDate.item2);
        assertEquals(ApplyBillDutyDateErrorEnum.NOT_START_END_TIME, operator.getDutyDate(billId(), 1).item2);
        assertEquals(ApplyBillDutyDateErrorEnum.NOT_DUTY_DATE, operator.getDutyDate(billId(), 2).item2);
    }

    @Test
    void inShiftOvertimeMustStayClearOfWorkingSegmentsButNotOfBreaks() {
        Shift splitShift = new Shift();
        // Work from 9 to 12, a break from 12 to 13, then work from 13 to 18.
        splitShift.setShiftDetailList(Arrays.asList(new ShiftDetail(OutWorkType.WORK.code, LocalTime.of(9, 0), LocalTime.of(12, 0), 0, 0),
                new ShiftDetail(OutWorkType.BREAK.code, LocalTime.of(12, 0), LocalTime.of(13, 0), 0, 0),
                new ShiftDetail(OutWorkType.WORK.code, LocalTime.of(13, 0), LocalTime.of(18, 0), 0, 0)));
        roster(attFile, 0, splitShift);
        // Row 0 lies after the shift. Row 1 overlaps the afternoon work from 17:00 to 18:00, and
        // row 2 sits exactly in the break.
        sdRow(bill, day(0), at(0, 18, 0), at(0, 20, 0));
        sdRow(bill, day(0), at(0, 17, 0), at(0, 19, 0));
        sdRow(bill, day(0), at(0, 12, 0), at(0, 13, 0));
        OTApplyBillOperator operator = operator(null);
        operator.matchInShiftOt();
        assertTrue(operator.getInShiftOtResult(billId(), 0));
        assertFalse(operator.getInShiftOtResult(billId(), 1));
        assertTrue(operator.getInShiftOtResult(billId(), 2));
        // The same 17:00 to 19:00 span, asked by file and times, gives false just as row 1 does.
        assertFalse(operator.getInShiftOtResult(attFile, at(0, 17, 0), at(0, 19, 0)));
    }

    @Test
    void workingShiftWithoutSegmentsStopsTheInShiftMatch() {
        Shift emptyShift = new Shift();
        emptyShift.setShiftDetailList(Collections.emptyList());
        roster(attFile, 0, emptyShift);
        sdRow(bill, day(0), at(0, 18, 0), at(0, 20, 0));
        // A working shift with no segments on the row's day makes the in-shift match throw a
        // KDBizException.
        assertThrows(KDBizException.class, operator(null)::matchInShiftOt);
    }

    @Test
    void flexibleNeedReasonAndMinimumTimeFollowTheShiftAndTheRuleRowOfTheRowsType() {
        fileVersion(attFile, plan);
        shift.setFlex(true);
        roster(attFile, 0, shift);
        // sdRow returns the added row, so the type is set on it; row 0 has otType and row 1 has
        // otherType.
        sdRow(bill, day(0), at(0, 18, 0), at(0, 20, 0)).set("ottype", ref(otType));
        sdRow(bill, day(0), at(0, 20, 0), at(0, 21, 0)).set("ottype", ref(otherType));
        OTApplyBillOperator operator = operator(null);
        operator.matchFlxOtResult();
        operator.matchNeedReason();
        operator.matchMinOTTime();
        assertEquals(Collections.singletonMap(day(0), true), operator.getFlxOtResult(billId(), 0));
        assertEquals(Collections.singletonMap(day(0), true), operator.getFlxOtResult(attFile, at(0, 18, 0), at(0, 20, 0)));
        assertEquals(Collections.singletonMap(day(0), true), operator.getNeedReason(billId(), 0));
        // otherType's rule row needs no reason, so day 0 gives false.
        assertEquals(Collections.singletonMap(day(0), false), operator.getNeedReason(attFile, at(0, 20, 0), at(0, 21, 0), otherType));
        // otType's rule row gives the minimum of 30.
        assertEquals(30, operator.getMinOTTime(billId(), 0).get(day(0)).item2);
        Tuple<String, Integer> otherMinOtTime = operator.getMinOTTime(attFile, at(0, 20, 0), at(0, 21, 0), otherType).get(day(0));
        // item1 is the factor and item2 is the minimum, both from otherType's row.
        assertEquals(Arrays.asList("2", 60), Arrays.asList(otherMinOtTime.item1, otherMinOtTime.item2));
    }

    @Test
    void scheduleOfARowSpanningTwoDaysWithAShiftOnOnlyOne() {
        // Only day 0 is rostered, while the row runs on into day 1.
        roster(attFile, 0, shift);
        sdRow(bill, day(0), at(0, 22, 0), at(1, 2, 0));
        OTApplyBillOperator operator = operator(null);
        List<Tuple<DutyShift, Shift>> range = operator.getDutyShiftsRange(billId(), 0);
        // The range holds one entry per date; for day 1, both the duty shift and the shift are
        // null.
        assertEquals(Arrays.asList(day(0), shift, null, null), Arrays.asList(range.get(0).item1.getRosterDate(), range.get(0).item2, range.get(1).item1, range.get(1).item2));
        assertEquals(Collections.singletonList(day(1)), operator.getEachDateWithNoShift(billId(), 0));
        assertSame(shift, operator.getShift(billId(), 0).get(day(0)));
        assertNull(operator.getShift(billId(), 0).get(day(1)));
        assertEquals(day(0), operator.getDutyShift(billId(), 0).get(day(0)).getRosterDate());
        // Once day 1 is rostered too, a newly built operator finds no day without a shift.
        roster(attFile, 1, shift);
        assertEquals(Collections.emptyList(), operator(null).getEachDateWithNoShift(billId(), 0));
    }

    @Test
    void fileAndRulesOfEachDateAreNullWhereNoVersionCoversIt() {
        // The version ends on day 0, so the row's day 1 falls outside it.
        DynamicObject version = fileVersion(attFile, plan, "enddate", day(0));
        sdRow(bill, day(0), at(0, 22, 0), at(1, 2, 0)).set("ottype", ref(otType));
        OTApplyBillOperator operator = operator(null);
        assertSame(version, operator.getAttFileVersion(billId(), 0).get(day(0)));
        assertSame(plan, operator.getPlanDy(billId(), 0).get(day(0)));
        assertSame(rule, operator.getRuleDy(billId(), 0).get(day(0)));
        // Of the rule's two rows, the one for the row's otType is picked.
        assertSame(calDy, operator.getRuleCalDy(billId(), 0).get(day(0)));
        assertSame(baseSet, operator.getBaseSetDy(billId(), 0).get(day(0)));
        assertSame(plan.get("changeset"), operator.getChangeSetDy(billId(), 0).get(day(0)));
        // Day 1 has no covering version, so both the version and the rule row come back null.
        assertNull(operator.getAttFileVersion(billId(), 0).get(day(1)));
        assertNull(operator.getRuleCalDy(billId(), 0).get(day(1)));
        DynamicObject otherBaseSet = dy(null, "id", nextId());
        plan.set("baseset", otherBaseSet);
        // The base set is reached through the plan: after the plan's baseset is swapped, a new
        // operator returns the new object.
        assertSame(otherBaseSet, operator(null).getBaseSetDy(billId(), 0).get(day(0)));
    }

    @Test
    void controlsOfEachDateComeFromTheVersionTheBaseSetAndTheAuthEntity() {
        // The file is frozen from day -10 to day -5, and the suspension below covers days 1 and 2.
        DynamicObject version = fileVersion(attFile, plan, "frozenstart", day(-10), "frozenend", day(-5));
        version.getDynamicObjectCollection("suspendentry").add(dy(null, "startdate", day(1), "enddate", day(2)));
        // A fresh entity name holds one record whose boid is attFile. A second fresh name holds
        // none, so authority is false there.
        String authEntity = "attfileauth" + nextId();
        file(authEntity, "boid", attFile);
        sdRow(bill, day(0), at(0, 22, 0), at(1, 2, 0));
        OTApplyBillOperator operator = operator(authEntity);
        Tuple<Date, Date> frozen = operator.getBillFrozenInfo(billId(), 0).get(day(0));
        assertEquals(Arrays.asList(day(-10), day(-5)), Arrays.asList(frozen.item1, frozen.item2));
        // Day 0 lies outside the suspension and day 1 inside it.
        assertEquals(Arrays.asList(true, false), Arrays.asList(operator.verifyNotInSuspend(billId(), 0).get(day(0)), operator.verifyNotInSuspend(billId(), 0).get(day(1))));
        assertEquals(5, operator.getAdvanceAndAfterInfo(billId(), 0).get(day(0)).getAfterDays());
        assertTrue(operator.getDutyAuth(billId(), 0).get(day(0)));
        assertFalse(operator("attfileauth" + nextId()).getDutyAuth(billId(), 0).get(day(0)));
    }
}
