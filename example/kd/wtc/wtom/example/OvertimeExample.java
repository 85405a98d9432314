/*
 * Does the host's part for one person: a by-duration overtime bill with two rows on a working day
 * (09:00-18:00, the same the next two days), then asks EnoughTimeCheck whether the free time after
 * work holds each row, and prints each row's result and placed time.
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
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucketResult;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;
import kd.wtc.wtom.business.OTApplyBillInitData;
import kd.wtc.wtom.business.check.EnoughTimeCheck;
import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;

public class OvertimeExample {

    private static final long ATT_FILE_BO_ID = 1001L;

    public static void main(String[] args) {
        LocalDate day = LocalDate.of(2026, 3, 2);
        DynamicObject bill = new DynamicObject("otapplybill");
        bill.set("id", 1L);
        bill.set("otapplytype", "2");
        bill.set("personid", reference(501L));
        bill.set("attfile", reference(ATT_FILE_BO_ID));
        addRow(bill, 11L, day, 3600);
        addRow(bill, 12L, day, 15 * 3600);

        List<AttFileDutyDateShift> shifts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shifts.add(new AttFileDutyDateShift(ATT_FILE_BO_ID, toDate(day.plusDays(i)), workShift()));
        }
        OTApplyBillInitData initData = new OTApplyBillInitData(new DynamicObject[]{bill});
        for (OtTimeBucketResult result : EnoughTimeCheck.getOtTimeBucketResult(initData, shifts)) {
            System.out.println(result.getResult() + " " + result.getOtTimeBucket().getStartTime() + " - " + result.getOtTimeBucket().getEndTime());
        }
    }

    private static void addRow(DynamicObject bill, long id, LocalDate day, int seconds) {
        DynamicObject row = new DynamicObject();
        row.set("id", id);
        row.set("otdate", toDate(day));
        row.set("otdtime", seconds);
        bill.getDynamicObjectCollection("scentry").add(row);
    }

    private static Shift workShift() {
        Shift shift = new Shift();
        shift.setName("09:00-18:00");
        shift.setShiftDetailList(Collections.singletonList(new ShiftDetail(OutWorkType.WORK.code, LocalTime.of(9, 0), LocalTime.of(18, 0), 0, 0)));
        return shift;
    }

    private static DynamicObject reference(long id) {
        DynamicObject dy = new DynamicObject();
        dy.set("id", id);
        return dy;
    }

    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
