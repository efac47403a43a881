/* Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which the registry does not serve: see CardStackLayoutManager. */
package com.yuyakaido.android.cardstackview;

/** Top: the cards under the top one show above it. */
public enum StackFrom {
    /**
     * Only Top exists here, while the library also stacks from None, Bottom, Left, Right and the
     * corners.
     */
    Top
}
