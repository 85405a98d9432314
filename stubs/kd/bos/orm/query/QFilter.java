// Stand-in for the host platform: one condition on a (dotted) property, with "=", "!=", "in" or "not in".
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject dy) {
        Object actual = dy.get(property);
        boolean hit = cp.endsWith("in") ? ((Collection<?>) value).stream().anyMatch(v -> same(actual, v)) : same(actual, value);
        return cp.startsWith("!") || cp.startsWith("not") ? !hit : hit;
    }

    private static boolean same(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return ((Number) actual).longValue() == ((Number) expected).longValue();
        }
        return Objects.equals(actual, expected);
    }
}
