/*
 * Builds the overtime checks and lookups of OTBillHelper over one matching context and one
 * OTApplyBillOperator. getEntryInfo names a bill's row entry and its row fields by apply type.
 */
package kd.wtc.wtom.business;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

public class OTApplyBillAssemblyResultService {

    public static final String ENTRY_NAME = "ENTRY_NAME";

    public static final String DATE_NAME = "DATE_NAME";

    public static final String START_NAME = "START_NAME";

    public static final String END_NAME = "END_NAME";

    /** Only by-duration rows hold their seconds; a by-period row's are its end less its start. */
    public static final String TIME_NAME = "TIME_NAME";

    /**
     * @Description 单据分录名及分录的日期、开始、结束、时长字段名："2" 按时长，其他按时段
     */
    public static Map<String, String> getEntryInfo(DynamicObject billDy) {
        boolean byDuration = HRStringUtils.equals("2", billDy.getString("otapplytype"));
        Map<String, String> entryInfo = new HashMap<>(8);
        entryInfo.put(ENTRY_NAME, byDuration ? "scentry" : "sdentry");
        entryInfo.put(DATE_NAME, byDuration ? "otdate" : "otdutydate");
        entryInfo.put(START_NAME, byDuration ? "otdstarttime" : "otstartdate");
        entryInfo.put(END_NAME, byDuration ? "otdendtime" : "otenddate");
        if (byDuration) {
            entryInfo.put(TIME_NAME, "otdtime");
        }
        return entryInfo;
    }
}
