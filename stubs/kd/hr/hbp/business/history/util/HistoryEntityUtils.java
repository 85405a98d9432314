// Stand-in for the host platform: the id of an object's referenced field.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {

    public static Long getDynamicObjectFieldId(DynamicObject dy, String field) {
        DynamicObject reference = dy.getDynamicObject(field);
        return reference == null ? null : reference.getLong("id");
    }
}
