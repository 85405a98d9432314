/*
 * Test helper: builds host data objects, files them with the database stand-in, and hands out
 * ids that no other test uses, so the tests share the database without meeting each other's data.
 */
package kd.wtc.wtom;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

public final class HostData {

    private static final LocalDate FIRST_DAY = LocalDate.of(2026, 3, 2);

    private static long lastId = 1000L;

    private HostData() {
    }

    public static long nextId() {
        return ++lastId;
    }

    /** Midnight of the test calendar's day number dayNo. */
    public static Date day(int dayNo) {
        return at(dayNo, 0, 0);
    }

    public static Date at(int dayNo, int hour, int minute) {
        return Date.from(FIRST_DAY.plusDays(dayNo).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant());
    }

    /** An object with the given names and values, not filed. */
    public static DynamicObject dy(String entityName, Object... namesAndValues) {
        DynamicObject dy = new DynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            dy.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return dy;
    }

    public static DynamicObject ref(long id) {
        return dy(null, "id", id);
    }

    /** Files an object of the entity with the given names and values. */
    public static DynamicObject file(String entityName, Object... namesAndValues) {
        DynamicObject dy = dy(entityName, namesAndValues);
        SaveServiceHelper.save(new DynamicObject[]{dy});
        return dy;
    }

    /** Files a version of the attendance file, open from day -30, with the plan and the extra names and values. */
    public static DynamicObject fileVersion(long attFileBoId, DynamicObject plan, Object... namesAndValues) {
        DynamicObject version = file("attfile", "id", nextId(), "boid", attFileBoId, "startdate", day(-30), "plan", plan);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            version.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return version;
    }

    public static void roster(long attFileBoId, int dayNo, Shift shift) {
        file("roster", "attfileboid", attFileBoId, "rosterdate", day(dayNo), "shift", shift);
    }

    /** A working shift with one WORK segment, fromHour to toHour the same day. */
    public static Shift workShift(int fromHour, int toHour) {
        Shift shift = new Shift();
        shift.setShiftDetailList(Collections.singletonList(new ShiftDetail(OutWorkType.WORK.code, LocalTime.of(fromHour, 0), LocalTime.of(toHour, 0), 0, 0)));
        return shift;
    }

    public static Shift offShift(boolean offNonPlan) {
        Shift shift = workShift(9, 18);
        shift.setOff(true);
        shift.setOffNonPlan(offNonPlan);
        return shift;
    }

    /** A bill with a new id; applyType "1" is by period, "2" by duration. */
    public static DynamicObject bill(long attFileBoId, long personId, String applyType) {
        return dy("otapplybill", "id", nextId(), "attfile", ref(attFileBoId), "personid", ref(personId), "otapplytype", applyType);
    }

    /** Adds a by-duration row; end may be null. */
    public static DynamicObject scRow(DynamicObject bill, Date otDate, Date start, Date end, int seconds) {
        DynamicObject row = dy(null, "id", nextId(), "otdate", otDate, "otdstarttime", start, "otdendtime", end, "otdtime", seconds);
        bill.getDynamicObjectCollection("scentry").add(row);
        return row;
    }

    public static DynamicObject sdRow(DynamicObject bill, Date dutyDate, Date start, Date end) {
        DynamicObject row = dy(null, "id", nextId(), "otdutydate", dutyDate, "otstartdate", start, "otenddate", end);
        bill.getDynamicObjectCollection("sdentry").add(row);
        return row;
    }
}
