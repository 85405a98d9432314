// Stand-in for the host platform: the in-memory database, each object filed under its entity name.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    /** The filed objects by entity name; BusinessDataServiceHelper reads them. */
    public static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dy : dataEntities) {
            TABLES.computeIfAbsent(dy.getEntityName(), name -> new ArrayList<>()).add(dy);
        }
    }
}
