/*
 * The data an overtime check starts from: the operating bills split by apply type ("2" by
 * duration into the sc list, any other into the sd list), the attendance file boids they name,
 * and the stored bills of those files, the operating ones left out, split the same way.
 */
package kd.wtc.wtom.business;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 加班申请单初始化数据
 */
public class OTApplyBillInitData {

    private final List<DynamicObject> sdOperatingOtBillList = new ArrayList<>();

    private final List<DynamicObject> scOperatingOtBillList = new ArrayList<>();

    private final Set<Long> attFileBoIdSet = new HashSet<>();

    private final DynamicObject[] sdFromDBOtBillArr;

    private final DynamicObject[] scFromDBOtBillArr;

    public OTApplyBillInitData(DynamicObject[] operatingBills) {
        Set<Long> operatingIds = new HashSet<>();
        for (DynamicObject bill : operatingBills) {
            (isScBill(bill) ? scOperatingOtBillList : sdOperatingOtBillList).add(bill);
            attFileBoIdSet.add(bill.getLong("attfile.id"));
            operatingIds.add(bill.getLong("id"));
        }
        DynamicObject[] storedBills = BusinessDataServiceHelper.load("otapplybill", "id,personid,attfile,otapplytype,sdentry,scentry",
                new QFilter[]{new QFilter("attfile.id", "in", attFileBoIdSet), new QFilter("id", "not in", operatingIds)});
        sdFromDBOtBillArr = Arrays.stream(storedBills).filter(bill -> !isScBill(bill)).toArray(DynamicObject[]::new);
        scFromDBOtBillArr = Arrays.stream(storedBills).filter(OTApplyBillInitData::isScBill).toArray(DynamicObject[]::new);
    }

    private static boolean isScBill(DynamicObject bill) {
        return HRStringUtils.equals("2", bill.getString("otapplytype"));
    }

    public List<DynamicObject> getSdOperatingOtBillList() {
        return sdOperatingOtBillList;
    }

    public List<DynamicObject> getScOperatingOtBillList() {
        return scOperatingOtBillList;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public DynamicObject[] getSdFromDBOtBillArr() {
        return sdFromDBOtBillArr;
    }

    public DynamicObject[] getScFromDBOtBillArr() {
        return scFromDBOtBillArr;
    }
}
