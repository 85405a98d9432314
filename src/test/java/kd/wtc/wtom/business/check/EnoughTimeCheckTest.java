/*
 * Tests EnoughTimeCheck.getOtTimeBucketResult, which gives an OtTimeBucketResult for each bill
 * row, with a placed start and end for a row that carries only a duration. Each test builds a bill
 * for one attendance file and person and adds rows. It then passes one shift per day through
 * check, which numbers the shifts day 0, 1, 2 in the order given. assertPlaced then checks the
 * status and the placed span; as the first test shows, a duration of 3600 comes out as one hour.
 */
package kd.wtc.wtom.business.check;

import static kd.wtc.wtom.HostData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucketResult;
import kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtom.business.OTApplyBillInitData;
import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;

class EnoughTimeCheckTest {

    /**
     * JUnit builds a new instance for each test, so every test draws its own attFile and person
     * from nextId.
     */
    private final long attFile = nextId();

    private final long person = nextId();

    /**
     * The array index is the day number, so the first shift covers day(0); the tests read result i
     * as the result of the bill's row i.
     */
    private List<OtTimeBucketResult> check(DynamicObject bill, Shift... shiftsFromDayZero) {
        List<AttFileDutyDateShift> shifts = new ArrayList<>();
        for (int i = 0; i < shiftsFromDayZero.length; i++) {
            shifts.add(new AttFileDutyDateShift(attFile, day(i), shiftsFromDayZero[i]));
        }
        return EnoughTimeCheck.getOtTimeBucketResult(new OTApplyBillInitData(new DynamicObject[]{bill}), shifts);
    }

    /**
     * The status is compared first, so a failed placement is reported by its status before the
     * time bucket is read.
     */
    private static void assertPlaced(OtTimeBucketResult result, LocalDateTime start, LocalDateTime end) {
        assertEquals(OtTimeBucketResultEnum.SUCCESS, result.getResult());
        // Both times go into one list, so a mismatch shows the start and end together.
        assertEquals(Arrays.asList(start, end), Arrays.asList(result.getOtTimeBucket().getStartTime(), result.getOtTimeBucket().getEndTime()));
    }

    /**
     * Converts at(dayNo, hour, 0) into the LocalDateTime form that OtTimeBucket holds.
     */
    private static LocalDateTime time(int dayNo, int hour) {
        return WTCDateUtils.toLocalDateTime(at(dayNo, hour, 0));
    }

    @Test
    void rowsOfOneDayArePlacedOneAfterAnotherFromTheShiftEnd() {
        DynamicObject bill = bill(attFile, person, "2");
        scRow(bill, day(0), null, null, 3600);
        scRow(bill, day(0), null, null, 2 * 3600);
        List<OtTimeBucketResult> results = check(bill, workShift(9, 18), workShift(9, 18), workShift(9, 18));
        // With a 9:00 to 18:00 shift each day, the one-hour row fills 18:00 to 19:00. The two-hour
        // row starts where it ends and runs 19:00 to 21:00.
        assertPlaced(results.get(0), time(0, 18), time(0, 19));
        assertPlaced(results.get(1), time(0, 19), time(0, 21));
    }

    @Test
    void rowWithoutShiftOrTooLongForTheFreeTimeFails() {
        DynamicObject bill = bill(attFile, person, "2");
        // Sixteen hours is more than the 15 hours from 18:00 to the next day's 9:00 start.
        scRow(bill, day(0), null, null, 16 * 3600);
        // Only days 0 to 2 get a shift, so a row on day 5 has none.
        scRow(bill, day(5), null, null, 3600);
        List<OtTimeBucketResult> results = check(bill, workShift(9, 18), workShift(9, 18), workShift(9, 18));
        assertEquals(OtTimeBucketResultEnum.FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET, results.get(0).getResult());
        assertEquals(OtTimeBucketResultEnum.FAIL_NOT_SHIFT, results.get(1).getResult());
        // A bill without rows gives an empty result list.
        assertEquals(0, check(bill(attFile, person, "2")).size());
        DynamicObject undated = bill(attFile, person, "2");
        // A row with no date gives its own failure, and one result even when no shifts are passed.
        scRow(undated, null, null, null, 3600);
        results = check(undated);
        assertEquals(Arrays.asList(1, OtTimeBucketResultEnum.FAIL_NOT_PLAN_TIMEBUCKET), Arrays.asList(results.size(), results.get(0).getResult()));
    }

    @Test
    void offDayWindowStartsAtTheFirstSignCard() {
        // Sign cards are filed at 10:00 and then at 8:00; the placement starts at the earlier one,
        // not the first filed.
        file("signcard", "personid", person, "signpoint", at(0, 10, 0));
        file("signcard", "personid", person, "signpoint", at(0, 8, 0));
        DynamicObject bill = bill(attFile, person, "2");
        scRow(bill, day(0), null, null, 3600);
        assertPlaced(check(bill, offShift(true), workShift(9, 18), workShift(9, 18)).get(0), time(0, 8), time(0, 9));
    }

    @Test
    void storedByPeriodBillBlocksPartOfTheWindow() {
        DynamicObject stored = bill(attFile, person, "1");
        // The stored type 1 bill holds day 0 from 18:00 to 20:00 with explicit times.
        sdRow(stored, day(0), at(0, 18, 0), at(0, 20, 0));
        // Filing puts the bill in SaveServiceHelper.TABLES, which the check can read back through
        // BusinessDataServiceHelper.load.
        SaveServiceHelper.save(new DynamicObject[]{stored});
        DynamicObject bill = bill(attFile, person, "2");
        scRow(bill, day(0), null, null, 3600);
        // The one-hour row skips the stored 18:00 to 20:00 span and lands at 20:00 to 21:00.
        assertPlaced(check(bill, workShift(9, 18), workShift(9, 18), workShift(9, 18)).get(0), time(0, 20), time(0, 21));
    }
}
