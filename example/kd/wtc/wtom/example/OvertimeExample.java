/*
 * Does the host's part for one person: a by-duration overtime bill with two rows on a working day
 * (09:00-18:00, the same the next two days), then asks EnoughTimeCheck whether the free time after
 * work holds each row, and prints each row's result and placed time. Then it files the person's
 * roster and attendance file (a plan whose rule asks for at least 2 hours of overtime) and prints
 * a few of OTBillHelper's checks of each row, with the row's duration.
 */
package kd.wtc.wtom.example;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucketResult;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;
import kd.wtc.wtom.business.OTApplyBillInitData;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.business.check.EnoughTimeCheck;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;

public class OvertimeExample {

    /**
     * The same boid is used by the bill's attfile reference, every shift, every saved roster and
     * the saved attendance file, so all of them name one file.
     */
    private static final long ATT_FILE_BO_ID = 1001L;

    /**
     * Every row's ottype reference and the rule's calculation row carry this id, so a lookup by a
     * row's type can find that calculation row.
     */
    private static final long OT_TYPE_ID = 7L;

    public static void main(String[] args) {
        // This is the date of both rows and of the first shift; all dates go through toDate, so
        // they are midnights in the same zone.
        LocalDate day = LocalDate.of(2026, 3, 2);
        // Apply type "2" makes getEntryInfo use scentry, otdate and otdtime. The attfile reference
        // only carries an id, which OTApplyBillInitData reads as "attfile.id".
        DynamicObject bill = entity("otapplybill", "id", 1L, "otapplytype", "2", "personid", reference(501L), "attfile", reference(ATT_FILE_BO_ID));
        // The two rows ask for 1 hour and 15 hours. 15 hours is exactly the gap from 18:00 to the
        // next day's 09:00.
        for (int hours : new int[]{1, 15}) {
            // Row ids come out as 11 and 25, and otdtime as 3600 and 54000 seconds.
            bill.getDynamicObjectCollection("scentry").add(entity(null, "id", 10L + hours, "otdate", toDate(day), "otdtime", hours * 3600, "ottype", reference(OT_TYPE_ID)));
        }

        List<AttFileDutyDateShift> shifts = new ArrayList<>();
        // Three days, from the duty date through two days after it, so the days after the duty
        // date also have a shift.
        for (int i = 0; i < 3; i++) {
            shifts.add(new AttFileDutyDateShift(ATT_FILE_BO_ID, toDate(day.plusDays(i)), workShift()));
        }
        // Apply type "2" puts the bill in the sc operating list; stored bills of the same file are
        // loaded with id 1 left out.
        OTApplyBillInitData initData = new OTApplyBillInitData(new DynamicObject[]{bill});
        for (OtTimeBucketResult result : EnoughTimeCheck.getOtTimeBucketResult(initData, shifts)) {
            System.out.println(result.getResult() + " " + result.getOtTimeBucket().getStartTime() + " - " + result.getOtTimeBucket().getEndTime());
        }

        for (AttFileDutyDateShift shift : shifts) {
            // Each roster reuses a duty date and shift from the list given to EnoughTimeCheck, so
            // the saved data matches what the check was handed.
            save(entity("roster", "attfileboid", ATT_FILE_BO_ID, "rosterdate", shift.getDutyDate(), "shift", shift.getShift()));
        }
        // A minimum of 120 minutes is 7200 seconds. The 1-hour row (3600) is below it and the
        // 15-hour row (54000) is above it.
        DynamicObject calDy = entity(null, "ottype", reference(OT_TYPE_ID), "minottime", 120);
        DynamicObject rule = entity(null, "id", 3001L);
        rule.getDynamicObjectCollection("calentry").add(calDy);
        DynamicObject plan = entity(null, "id", 2001L, "otrule", rule);
        // The start date is 30 days before the duty date, so the file begins before both rows.
        save(entity("attfile", "id", 1L, "boid", ATT_FILE_BO_ID, "startdate", toDate(day.minusDays(30)), "plan", plan));
        OTBillHelper helper = new OTBillHelper(new DynamicObject[]{bill}, new UnifyBillApplyAttr());
        // Indexes 0 and 1 are the two rows added above, in the order 1 hour and then 15 hours.
        for (int index = 0; index < 2; index++) {
            // This passes the row's stored seconds, 3600 and then 54000.
            System.out.println("row " + index + ", " + OTBillHelper.getTimeBySec(bill.getDynamicObjectCollection("scentry").get(index).getInt("otdtime")));
            for (OTCheckTypeEnum type : new OTCheckTypeEnum[]{OTCheckTypeEnum.SHIFT, OTCheckTypeEnum.PLANS, OTCheckTypeEnum.MINOT}) {
                BillCheckResult checkResult = helper.checkEntry(type, bill, index);
                System.out.println("  " + type + " " + (checkResult.isSuccess() ? "passes" : "fails: " + checkResult.getMsg()));
            }
        }
    }

    /**
     * The arguments must alternate name, value. An odd count fails on the i + 1 read, and a name
     * that is not a String fails the cast. Rows and references pass a null entity name.
     */
    private static DynamicObject entity(String entityName, Object... namesAndValues) {
        DynamicObject dy = new DynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            dy.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return dy;
    }

    private static void save(DynamicObject dy) {
        // This wraps the single object in the array form the save helper takes.
        SaveServiceHelper.save(new DynamicObject[]{dy});
    }

    private static Shift workShift() {
        Shift shift = new Shift();
        shift.setName("09:00-18:00");
        // The only detail is one work period from 09:00 to 18:00; the trailing arguments are
        // passed as 0.
        shift.setShiftDetailList(Collections.singletonList(new ShiftDetail(OutWorkType.WORK.code, LocalTime.of(9, 0), LocalTime.of(18, 0), 0, 0)));
        return shift;
    }

    private static DynamicObject reference(long id) {
        // A reference holds only an id, which is enough for reads such as "attfile.id" or
        // "ottype.id".
        return entity(null, "id", id);
    }

    private static Date toDate(LocalDate day) {
        // Midnight in the system default zone: the same LocalDate always gives the same Date, so
        // duty dates on rows, shifts and rosters compare equal.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
