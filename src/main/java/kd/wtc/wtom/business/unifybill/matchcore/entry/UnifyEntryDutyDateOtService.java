/*
 * Starts the overtime matching: fills the context with one bill result a operating bill and one
 * OTBillServiceEntryResult a row, carrying the row's attendance file, overtime type, query range
 * (its start and end times, or its duty date when it has none) and the days it touches, from the
 * earlier of its duty date and its start's day to the later of its duty date and its end's day. A
 * row without a duty date, or a by-period row without both times, gets the duty-date error.
 */
package kd.wtc.wtom.business.unifybill.matchcore.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyEntryService;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtom.business.OTApplyBillAssemblyResultService;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.model.otapply.OTBillServiceEntryResult;

/**
 * Each result pairs the days a row touches with its duty-date error; the error is null for a
 * usable row.
 */
public class UnifyEntryDutyDateOtService extends AbstractUnifyEntryService<Tuple<List<Date>, ApplyBillDutyDateErrorEnum>> {

    /**
     * The bills whose rows are matched; they are read again on every matchProcess run.
     */
    private final List<DynamicObject> operatingDyList;

    public UnifyEntryDutyDateOtService(OTApplyBillOperator operator, List<DynamicObject> operatingDyList) {
        super(operator);
        this.operatingDyList = operatingDyList;
    }

    @Override
    protected void matchProcess() {
        // Every other result hangs on the rows made here, so a new run makes them all stale.
        getBillInfoContext().getMatchedCallChains().clear();
        // Builds one bill result per operating bill, in list order; together they replace what the
        // context held.
        List<UnifyBillResult> billResults = new ArrayList<>(operatingDyList.size());
        for (DynamicObject billDy : operatingDyList) {
            // entryInfo names the row collection and the duty-date, start and end fields for this
            // kind of bill. Whether it has a TIME_NAME key decides if missing times are an error.
            Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
            DynamicObjectCollection entryDys = billDy.getDynamicObjectCollection(entryInfo.get(OTApplyBillAssemblyResultService.ENTRY_NAME));
            List<UnifyBillEntryResult> entryResults = new ArrayList<>(entryDys.size());
            // The loop index becomes the row's entry index, which getResult(billId, entryIndex)
            // later matches on. Rows must therefore be read in collection order.
            for (int index = 0; index < entryDys.size(); index++) {
                DynamicObject entryDy = entryDys.get(index);
                Date dutyDate = entryDy.getDate(entryInfo.get(OTApplyBillAssemblyResultService.DATE_NAME));
                Date startTime = entryDy.getDate(entryInfo.get(OTApplyBillAssemblyResultService.START_NAME));
                Date endTime = entryDy.getDate(entryInfo.get(OTApplyBillAssemblyResultService.END_NAME));
                // Missing times fall back: with no start the duty date is used, and with no end
                // the query start is used. A row with duty date day 0 and no times queries from
                // day 0 to day 0. A row with neither a duty date nor a start gets a null range.
                Date queryStartTime = startTime == null ? dutyDate : startTime;
                OTBillServiceEntryResult entryResult = new OTBillServiceEntryResult(billDy.getLong("id"), index, billDy.getLong("attfile.id"),
                        entryDy.getLong("ottype.id"), queryStartTime, endTime == null ? queryStartTime : endTime, getDates(dutyDate, startTime, endTime));
                // The duty-date check comes first, so a row missing both its duty date and its
                // times gets only NOT_DUTY_DATE. Either error still leaves the row in the results.
                if (dutyDate == null) {
                    entryResult.setDutyDateError(ApplyBillDutyDateErrorEnum.NOT_DUTY_DATE);
                } else if (!entryInfo.containsKey(OTApplyBillAssemblyResultService.TIME_NAME) && (startTime == null || endTime == null)) {
                    entryResult.setDutyDateError(ApplyBillDutyDateErrorEnum.NOT_START_END_TIME);
                }
                entryResults.add(entryResult);
            }
            billResults.add(new UnifyBillResult(billDy.getLong("id"), entryResults));
        }
        getBillInfoContext().setBillResult(billResults);
    }

    private static List<Date> getDates(Date dutyDate, Date startTime, Date endTime) {
        // No duty date means no days; this empty list goes with the NOT_DUTY_DATE error.
        if (dutyDate == null) {
            return Collections.emptyList();
        }
        // The first day is the start's midnight only when the start is earlier than the duty date.
        // For example, duty date day 0 with a start of day -1 22:00 gives day -1. A start of day 0
        // 18:00 is not before day 0's midnight, so it keeps day 0.
        Date firstDate = startTime == null || !startTime.before(dutyDate) ? dutyDate : WTCDateUtils.getZeroDate(startTime);
        // The last day is the end's midnight unless that falls before the duty date. An end of day
        // 1 02:00 on duty date day 0 gives day 1, so the row touches day 0 and day 1.
        Date lastDate = endTime == null || WTCDateUtils.getZeroDate(endTime).before(dutyDate) ? dutyDate : WTCDateUtils.getZeroDate(endTime);
        List<Date> dates = new ArrayList<>(2);
        // Walks one day at a time from the first day to the last, inclusive. The first day is
        // never after the duty date and the last never before it, so at least one day is listed.
        for (Date date = firstDate; !date.after(lastDate); date = HRDateTimeUtils.addDay(date, 1L)) {
            dates.add(date);
        }
        return dates;
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchDutyDate;
    }

    @Override
    protected Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return getDutyDateResult(UnifyBillCommonHelper.matchEntryInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, getBillInfoContext().getBillResult()));
    }

    @Override
    protected Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getResult(long billId, int entryIndex) {
        return getDutyDateResult(UnifyBillCommonHelper.matchEntryInfo(billId, entryIndex, getBillInfoContext().getBillResult()));
    }

    private static Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getDutyDateResult(UnifyBillEntryResult matchResult) {
        // When no row matches, this returns null instead of a tuple, so callers must check for
        // null.
        if (matchResult == null) {
            return null;
        }
        return new Tuple<>(matchResult.getDates(), OtUnifyBillCommonHelper.getOTBillEntryInfo(matchResult).getDutyDateError());
    }
}
