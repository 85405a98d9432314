// Stand-in for the host platform: the shared work of the host's matching services: one value a row, read from the filed host data and kept under the chain key.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public abstract class AbstractUnifyHostDataService<R> extends AbstractUnifyEntryService<R> {

    private final UnifyCallChainEnum callChain;

    protected AbstractUnifyHostDataService(WtcAbstractUnityBillOperator operator, UnifyCallChainEnum callChain) {
        super(operator);
        this.callChain = callChain;
    }

    protected abstract R compute(UnifyBillEntryResult entryResult);

    @Override
    protected void matchProcess() {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                entryResult.getResults().put(callChain, compute(entryResult));
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return callChain;
    }

    @Override
    protected R getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return resultOf(UnifyBillCommonHelper.matchEntryInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, getBillInfoContext().getBillResult()));
    }

    @Override
    protected R getResult(long billId, int entryIndex) {
        return resultOf(UnifyBillCommonHelper.matchEntryInfo(billId, entryIndex, getBillInfoContext().getBillResult()));
    }

    @SuppressWarnings("unchecked")
    private R resultOf(UnifyBillEntryResult entryResult) {
        return entryResult == null ? null : (R) entryResult.getResults().get(callChain);
    }

    /** Each date of the row with its value. */
    protected static <V> Map<Date, V> eachDate(UnifyBillEntryResult entryResult, Function<Date, V> valueOfDate) {
        Map<Date, V> values = new LinkedHashMap<>();
        for (Date date : entryResult.getDates()) {
            values.put(date, valueOfDate.apply(date));
        }
        return values;
    }

    /** The rostered shift of the row's attendance file on the date, null when none. */
    protected static Shift rosterShift(UnifyBillEntryResult entryResult, Date date) {
        DynamicObject[] rosters = BusinessDataServiceHelper.load("roster", "shift",
                new QFilter[]{new QFilter("attfileboid", "=", entryResult.getAttFileBoId()), new QFilter("rosterdate", "=", date)});
        return rosters.length == 0 ? null : (Shift) rosters[0].get("shift");
    }

    /** The version of the attendance file covering the date, null when none. */
    public static DynamicObject attFileVersion(long attFileBoId, Date date) {
        for (DynamicObject version : BusinessDataServiceHelper.load("attfile", "*", new QFilter[]{new QFilter("boid", "=", attFileBoId)})) {
            Date endDate = version.getDate("enddate");
            if (!date.before(version.getDate("startdate")) && (endDate == null || !date.after(endDate))) {
                return version;
            }
        }
        return null;
    }

    /** The plan of the version covering the date, or the plan's field when one is named; null when none. */
    protected static DynamicObject planOf(UnifyBillEntryResult entryResult, Date date, String field) {
        DynamicObject version = attFileVersion(entryResult.getAttFileBoId(), date);
        DynamicObject plan = version == null ? null : version.getDynamicObject("plan");
        return plan == null || field == null ? plan : plan.getDynamicObject(field);
    }
}
