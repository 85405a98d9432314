/*
 * Tests OTBillHelper's row checks and lookups. Each test builds bills with HostData, files the
 * rosters, attendance file versions and other records it needs, then builds an OTBillHelper over
 * those bills. It asserts results row by row, and assertChecks compares each checkEntry outcome
 * with the expected pass or fail of row 0, row 1 and so on. The fields give every test a fresh
 * attendance file, person and overtime type, plus a plan whose rule has one calculation row for
 * that type.
 */
package kd.wtc.wtom.business;

import static kd.wtc.wtom.HostData.*;
import static kd.wtc.wtom.common.constants.OTCheckTypeEnum.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;

class OTBillHelperTest {

    /**
     * JUnit makes a new instance for each test, so each test gets new ids here, and one test's
     * filed records stay out of another's.
     */
    private final long attFile = nextId();

    private final long person = nextId();

    private final long otType = nextId();

    private final long compenMode = nextId();

    /**
     * This is the type's only calculation row. It asks for a reason, sets a 60-minute minimum and
     * leaves compensation to the employee; REASON, MINOT and the compensation lookups depend on
     * these values.
     */
    private final DynamicObject calDy = dy(null, "ottype", ref(otType), "isneedreason", true, "minottime", 60, "isempchoice", true);

    private final DynamicObject rule = dy(null, "id", nextId());

    /**
     * The limits that controlChecks and the attachment check run against. Under attachsize 1, a
     * 524288-byte attachment passes and a 2097152-byte one fails.
     */
    private final DynamicObject baseSet = dy(null, "advancedays", 3, "afterdays", 2, "maxspan", 1, "attachsize", BigDecimal.ONE);

    private final DynamicObject plan = dy(null, "id", nextId(), "otrule", rule, "baseset", baseSet);

    /**
     * A by-period bill, so row() adds duty-date rows with start and end times.
     */
    private final DynamicObject bill = bill(attFile, person, "1");

    OTBillHelperTest() {
        // The second detail row has no compensation mode, and the lookups are expected to return
        // only compenMode.
        calDy.getDynamicObjectCollection("overworkcaldetail").addAll(Arrays.asList(dy(null, "otcompenmode", ref(compenMode)), dy(null)));
        rule.getDynamicObjectCollection("calentry").add(calDy);
        // controlChecks expects a row seven days before this creation time and a row four days
        // after it to fail the after and advance checks.
        bill.set("createtime", at(0, 8, 0));
    }

    private DynamicObject row(DynamicObject billDy, int dayNo, int fromHour, int toHour) {
        // An end hour of 24 or more moves to the next day. For example, row(bill, 0, 22, 26) runs
        // from day 0 22:00 to day 1 02:00. Every row gets the test overtime type.
        DynamicObject row = sdRow(billDy, day(dayNo), at(dayNo, fromHour, 0), toHour < 24 ? at(dayNo, toHour, 0) : at(dayNo + 1, toHour - 24, 0));
        row.set("ottype", ref(otType));
        return row;
    }

    private static OTBillHelper helper(DynamicObject... bills) {
        return new OTBillHelper(bills, new UnifyBillApplyAttr());
    }

    /**
     * Only as many rows as there are expected values are checked, so a shorter list leaves later
     * rows untested.
     */
    private static void assertChecks(OTBillHelper helper, DynamicObject billDy, OTCheckTypeEnum type, Boolean... passesByRow) {
        for (int index = 0; index < passesByRow.length; index++) {
            assertEquals(passesByRow[index], helper.checkEntry(type, billDy, index).isSuccess(), type + " row " + index);
        }
    }

    @Test
    void rowTimeChecks() {
        // Row 0 ends before it starts, row 1 has zero seconds, rows 2 and 3 overlap from 20:00 to
        // 21:00, and row 4 has no date.
        DynamicObject sc = bill(attFile, person, "2");
        scRow(sc, day(0), at(0, 18, 0), at(0, 17, 0), 3600);
        scRow(sc, day(0), null, null, 0);
        scRow(sc, day(0), at(0, 19, 0), at(0, 21, 0), 20 * 3600);
        scRow(sc, day(0), at(0, 20, 0), at(0, 22, 0), 5 * 3600);
        scRow(sc, null, null, null, 3600);
        OTBillHelper helper = helper(sc);
        // Row 1 has no times and still passes LARGERTIME.
        assertChecks(helper, sc, LARGERTIME, false, true, true);
        assertChecks(helper, sc, LARGETZERO, true, false, true);
        assertChecks(helper, sc, REPEATINONEBILL, true, true, false, false);
        // The rows' seconds total 3600 + 0 + 72000 + 18000 + 3600 = 97200, above the 86400 in a
        // day, so this bill fails while the one-hour bill below passes.
        assertChecks(helper, sc, OVER24INONEBILL, false);
        assertChecks(helper, sc, EXISTDUTYDATE, true, true, true, true, false);
        DynamicObject small = bill(attFile, person, "2");
        scRow(small, day(0), null, null, 3600);
        assertChecks(helper(small), small, OVER24INONEBILL, true);
    }

    @Test
    void scheduleChecks() {
        // Day 0 has a 9-to-18 shift and day 3 a flexible one; days 1 and 5 have no roster.
        roster(attFile, 0, workShift(9, 18));
        Shift flexible = workShift(9, 18);
        flexible.setFlex(true);
        roster(attFile, 3, flexible);
        row(bill, 0, 18, 20);
        row(bill, 0, 17, 19);
        row(bill, 0, 22, 26);
        row(bill, 3, 18, 19);
        row(bill, 5, 18, 19);
        DynamicObject sc = bill(attFile, person, "2");
        scRow(sc, day(3), null, null, 3600);
        OTBillHelper helper = helper(bill, sc);
        // Row 4, on unrostered day 5, fails SHIFT. Row 2 runs into unrostered day 1, so it keeps
        // SHIFT but fails EACHDATESHIFT.
        assertChecks(helper, bill, SHIFT, true, true, true, true, false);
        assertChecks(helper, bill, EACHDATESHIFT, true, true, false, true, false);
        // Row 1 starts at 17:00, overlapping the shift that ends at 18:00, and fails INSHIF. Row 0
        // starts just as the shift ends.
        assertChecks(helper, bill, INSHIF, true, false);
        // On the flexible day 3, the by-period row fails FLXS and the by-duration row fails
        // SCFLXS; each row passes the check meant for the other kind.
        assertChecks(helper, bill, FLXS, true, true, true, false);
        assertChecks(helper, bill, SCFLXS, true, true, true, true);
        assertChecks(helper, sc, FLXS, true);
        assertChecks(helper, sc, SCFLXS, false);
    }

    @Test
    void controlChecks() {
        // The file is frozen from day -10 to day -5 and suspended on day 4; row 1 falls in the
        // first range and row 2 in the second.
        DynamicObject version = fileVersion(attFile, plan, "frozenstart", day(-10), "frozenend", day(-5));
        version.getDynamicObjectCollection("suspendentry").add(dy(null, "startdate", day(4), "enddate", day(4)));
        row(bill, 0, 18, 20).set("otreason", "release");
        // Row 1 lasts 30 minutes, below the 60-minute minimum, and has no reason although the
        // calculation row asks for one.
        row(bill, -7, 18, 18).set("otenddate", at(-7, 18, 30));
        row(bill, 4, 18, 20).set("otreason", "release");
        row(bill, 0, 22, 26).set("otreason", "release");
        OTBillHelper helper = helper(bill);
        // A message passed to checkEntry comes back as the result's message when the check fails.
        assertEquals("frozen", helper.checkEntry(FROZEN, bill, 1, "frozen").getMsg());
        assertChecks(helper, bill, FROZEN, true, false, true);
        assertChecks(helper, bill, SUSPEND, true, true, false);
        assertChecks(helper, bill, REASON, true, false, true);
        assertChecks(helper, bill, MINOT, true, false, true);
        assertChecks(helper, bill, ADVANCE_AND_AFTER, true, false, true);
        assertChecks(helper, bill, MAX_LIMIT_ADVANCE, true, true, false);
        // Row 3 crosses into day 1, beyond maxspan 1, so it fails APPLY_SPAN.
        assertChecks(helper, bill, APPLY_SPAN, true, true, true, false);
        assertChecks(helper, bill, DUTYAUTH, true);
        // A helper built with a fresh, never-filed value as its third argument is expected to fail
        // DUTYAUTH.
        assertFalse(new OTBillHelper(bill, 0, "attfileauth" + nextId()).checkEntry(DUTYAUTH, bill, null).isSuccess());
    }

    @Test
    void repeatAndOver24AcrossBills() {
        DynamicObject stored = bill(attFile, person, "1");
        // The filed rows cover day 0 from 18:00 to 20:00 and day 2 from 00:00 to 20:00; they are
        // saved before the helper is built.
        sdRow(stored, day(0), at(0, 18, 0), at(0, 20, 0));
        sdRow(stored, day(2), at(2, 0, 0), at(2, 20, 0));
        SaveServiceHelper.save(new DynamicObject[]{stored});
        row(bill, 0, 19, 21);
        row(bill, 1, 18, 20);
        row(bill, 2, 20, 25);
        DynamicObject other = bill(attFile, person, "1");
        row(other, 1, 19, 21);
        OTBillHelper helper = helper(bill, other);
        // Row 0 overlaps the filed 18:00–20:00 and row 1 overlaps the other bill's day 1
        // 19:00–21:00. Row 2 starts at 20:00, just as the filed day 2 row ends, and passes.
        assertChecks(helper, bill, REPEAT, false, false, true);
        // checkRepeat with false is expected to pass row 1, which fails REPEAT above.
        assertTrue(helper.getOtApplyBillAssemblyResultService().checkRepeat(bill, 1, false).isSuccess());
        // On day 2 the filed 20 hours and row 2's 5 hours make 25, so OVER24 fails. This bill's
        // own 2 + 2 + 5 = 9 hours pass OVER24INONEBILL.
        assertChecks(helper, bill, OVER24, true, true, false);
        assertChecks(helper, bill, OVER24INONEBILL, true, true, true);
    }

    @Test
    void baseRangeNeedsARuleForTheRowsDates() {
        fileVersion(attFile, plan);
        row(bill, 0, 18, 20);
        long fileWithoutRule = nextId();
        // The second file's plan has no rule, so its row fails BASERANGE.
        fileVersion(fileWithoutRule, dy(null, "id", nextId()));
        DynamicObject noRule = bill(fileWithoutRule, person, "1");
        row(noRule, 0, 18, 20);
        OTBillHelper helper = helper(bill, noRule);
        assertChecks(helper, bill, BASERANGE, true);
        assertChecks(helper, noRule, BASERANGE, false);
    }

    @Test
    void workExperienceChecks() {
        // The work experience runs from day -100 to day 0. Row 0 lies inside it, row 1 runs past
        // its end into day 1, and row 2 on day 5 lies outside.
        file("workexp", "personid", person, "startdate", day(-100), "enddate", day(0));
        row(bill, 0, 18, 20);
        row(bill, 0, 22, 26);
        row(bill, 5, 18, 20);
        OTBillHelper helper = helper(bill);
        assertChecks(helper, bill, WORK_EXPERIENCE, true, true, false);
        assertChecks(helper, bill, WORK_NOT_IN_EXPERIENCE, true, false, false);
    }

    @Test
    void planAndAttachmentChecks() {
        fileVersion(attFile, plan);
        row(bill, 0, 18, 20);
        // noFile uses an attendance file with no version filed, so it fails every check in the
        // loop. noRows has no rows and passes the attachment check even at 2097152 bytes.
        DynamicObject noFile = bill(nextId(), person, "1");
        row(noFile, 0, 18, 20);
        DynamicObject noRows = bill(attFile, person, "1");
        OTBillHelper helper = helper(bill, noFile, noRows);
        for (OTCheckTypeEnum type : Arrays.asList(OUT_OF_ATT_FILE, PLANS, RULE, BASESET)) {
            assertChecks(helper, bill, type, true);
            assertChecks(helper, noFile, type, false);
        }
        assertTrue(helper.checkHaveAttFileHavePlan(bill).isSuccess());
        assertFalse(helper.checkHaveAttFileHavePlan(noFile).isSuccess());
        assertTrue(helper.checkAttachmentFile(bill, Collections.singletonList(Collections.singletonMap("size", 524288L))).isSuccess());
        assertFalse(helper.checkAttachmentFile(bill, Collections.singletonList(Collections.singletonMap("size", 2097152L))).isSuccess());
        assertTrue(helper.checkAttachmentFile(noRows, Collections.singletonList(Collections.singletonMap("size", 2097152L))).isSuccess());
    }

    @Test
    void lookupsAndQuota() {
        fileVersion(attFile, plan);
        roster(attFile, 0, workShift(9, 18));
        // A 5-hour quota over days 0 to 6. The filed 1-hour row on day 1 and the other bill's
        // 2-hour row on day 2 fall inside it.
        file("otquota", "attfileboid", attFile, "startdate", day(0), "enddate", day(6), "quota", 5 * 3600);
        DynamicObject stored = bill(attFile, person, "1");
        row(stored, 1, 18, 19);
        SaveServiceHelper.save(new DynamicObject[]{stored});
        row(bill, 0, 18, 20);
        row(bill, 0, 20, 21);
        row(bill, 10, 18, 19);
        // Row 3 has no duty date, so getDutyDate fails for it.
        sdRow(bill, null, null, null);
        DynamicObject other = bill(attFile, person, "1");
        row(other, 2, 18, 20);
        OTBillHelper helper = helper(bill, other);
        assertEquals(Collections.singletonList(day(0)), helper.getDutyDate(bill, 0).getData());
        assertFalse(helper.getDutyDate(bill, 3).isSuccess());
        assertEquals(1, helper.getDutyShiftsRange(bill, 0).size());
        assertSame(plan, helper.getPolicy(bill, 0).getData());
        assertEquals(3600, helper.getEntryOtBucket(bill, 0, false).getData());
        assertFalse(helper.getEntryOtBucket(bill, 0, true).isSuccess());
        // Row 2, on day 10, lies outside the quota's days, so the lookup succeeds but returns no
        // data.
        BillCheckResult noQuota = helper.getEntryOtBucket(bill, 2, true);
        assertTrue(noQuota.isSuccess());
        assertNull(noQuota.getData());
    }

    @Test
    void overtimeTypesAndCompensation() {
        fileVersion(attFile, plan);
        row(bill, 0, 18, 20);
        // Row 1 has an overtime type that the rule has no calculation row for, so its compensation
        // lookups give null and an empty list.
        sdRow(bill, day(0), at(0, 20, 0), at(0, 21, 0)).set("ottype", ref(nextId()));
        OTBillHelper helper = helper(bill);
        assertEquals(Collections.singleton(otType), helper.getAllOTType(bill));
        Map<Long, DynamicObject> latest = OTBillHelper.getLatestTypeAndRuleCalDy(new LinkedHashSet<>(Collections.singleton(otType)), attFile);
        assertSame(calDy, latest.get(otType));
        assertTrue(OTBillHelper.getLatestTypeAndRuleCalDy(new LinkedHashSet<>(), attFile).isEmpty());
        assertEquals(Collections.singletonList(compenMode), helper.getCompensateTypeDefId(bill, 0));
        assertTrue(helper.getCompensateIsEmpChose(bill, 0));
        assertNull(helper.getCompensateIsEmpChose(bill, 1));
        List<RuleConditionBillDateRangeDto> dtos = new ArrayList<>();
        // The retrievals built from the collected match data drive the New lookups, which are
        // expected to agree with the older ones.
        helper.getOtApplyBillAssemblyResultService().collectMatchData(bill, 0, 1, dtos);
        List<RuleConditionRetrieval> retrievals = RuleConditionBillMatchService.billDateRangeMatch(dtos);
        assertEquals(Collections.singletonList(compenMode), helper.getCompensateTypeDefIdNew(bill, 0, retrievals));
        assertTrue(helper.getCompensateIsEmpChoseNew(bill, 0, retrievals));
        assertTrue(helper.getCompensateTypeDefIdNew(bill, 1, retrievals).isEmpty());
    }

    @Test
    void checksAfterRefreshSeeTheNewBills() {
        row(bill, 0, 18, 20);
        OTBillHelper helper = new OTBillHelper(bill, 0, new UnifyBillApplyAttr());
        assertTrue(helper.checkEntry(EXISTDUTYDATE, bill, null).isSuccess());
        DynamicObject changed = bill(attFile, person, "1");
        // The changed bill takes the original bill's id and has a row with no duty date.
        changed.set("id", bill.getLong("id"));
        sdRow(changed, null, at(0, 18, 0), at(0, 20, 0));
        helper.refreshBillDy(new DynamicObject[]{changed});
        // After refreshBillDy the helper judges the changed row, which fails where the original
        // passed.
        assertFalse(helper.checkEntry(EXISTDUTYDATE, changed, 0).isSuccess());
    }

    @Test
    void durationHelpers() {
        // 18:00 to 19:30 is 5400 seconds; a missing start gives 0.
        assertEquals(5400, OTBillHelper.getIntSdTime(at(0, 18, 0), at(0, 19, 30)));
        assertEquals(0, OTBillHelper.getIntSdTime(null, at(0, 19, 30)));
        assertEquals("1h 30min", OTBillHelper.getTimeStr(at(0, 18, 0), at(0, 19, 30)));
        // 3690 seconds is 61.5 minutes, shown as 1h 2min, so the half minute rounds up. A negative
        // count gives an empty string.
        assertEquals("1h 2min", OTBillHelper.getTimeBySec(3690));
        assertEquals("", OTBillHelper.getTimeBySec(-1));
        // 7200000 milliseconds is two hours.
        assertEquals("2小时", OTBillHelper.getTimeStrWithUnit(BigDecimal.valueOf(7200000), "小时", "分钟"));
        DynamicObject row = row(bill, 0, 18, 20);
        assertSame(row, OTBillHelper.getEntryDyByBillDy(bill, 0));
        // An index past the last row gives null.
        assertNull(OTBillHelper.getEntryDyByBillDy(bill, 1));
    }
}
