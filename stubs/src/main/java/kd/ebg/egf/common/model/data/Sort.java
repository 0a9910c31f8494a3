// Stand-in for the gateway framework's sort order of a paged query. Its text form is the ORM's
// order-by text ("a asc, b desc").
package kd.ebg.egf.common.model.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Sort {
    public enum Direction {
        ASC, DESC
    }

    public static class Order {
        private final Direction direction;
        private final String property;

        public Order(Direction direction, String property) {
            this.direction = direction;
            this.property = property;
        }

        @Override
        public String toString() {
            return property + " " + direction.name().toLowerCase();
        }
    }

    private final List<String> parts;

    private Sort(List<String> parts) {
        this.parts = parts;
    }

    /**
     * Each text is an order-by part as the ORM reads it, e.g. "sort_field asc, detail_id asc".
     */
    public static Sort by(String... orders) {
        return new Sort(new ArrayList<>(Arrays.asList(orders)));
    }

    public static Sort by(Order... orders) {
        List<String> parts = new ArrayList<>();
        for (Order order : orders) {
            parts.add(order.toString());
        }
        return new Sort(parts);
    }

    @Override
    public String toString() {
        return String.join(", ", parts);
    }
}
