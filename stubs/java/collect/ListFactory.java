/*
 * Stand-in for Google Play Billing (the Play Store is absent here): makes an unmodifiable list.
 */
package collect;

import java.util.Collections;

public final class ListFactory {
    public static FixedList of(Object item) {
        return new FixedList(Collections.singletonList(item));
    }
}
