/* Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which the registry does not serve: see CardStackLayoutManager. */
package com.yuyakaido.android.cardstackview;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum Direction {
    /**
     * Only the list of all four directions exists here, while the library also offers a horizontal
     * and a vertical list.
     */
    Left, Right, Top, Bottom;

    /** All four directions. */
    public static final List<Direction> f = Collections.unmodifiableList(Arrays.asList(values()));
}
