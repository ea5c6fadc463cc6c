/*
 * Stand-in for the CarrierIQ agent, the service that IQClient submits metrics to. There is no
 * agent on this host: it keeps a copy of every metric it was given, in order, for a test or run
 * to read.
 */
package stubs.carrieriq;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class IQAgent {
    private static final IQAgent sDefault = new IQAgent();

    private final List<Object> mMetrics = new ArrayList<Object>();

    public static IQAgent getDefault() {
        return sDefault;
    }

    /** Keeps the metric's values as they are now; the caller may refill the same object later. */
    public synchronized void submit(Object metric) {
        try {
            Object copy = metric.getClass().getDeclaredConstructor().newInstance();
            for (Field field : metric.getClass().getFields()) {
                Object value = field.get(metric);
                field.set(copy, value instanceof byte[] ? ((byte[]) value).clone() : value);
            }
            mMetrics.add(copy);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Every metric received so far, oldest first. */
    public synchronized List<Object> getMetrics() {
        return new ArrayList<Object>(mMetrics);
    }

    /** Forgets the metrics received. */
    public synchronized void reset() {
        mMetrics.clear();
    }
}
