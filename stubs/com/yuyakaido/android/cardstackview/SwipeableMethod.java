/* Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which the registry does not serve: see CardStackLayoutManager. */
package com.yuyakaido.android.cardstackview;

/** AutomaticAndManual: cards are swiped by the view's a() and by hand. Until one is set, neither swipes. */
public enum SwipeableMethod {
    /**
     * The library also has Automatic, Manual and None, and uses AutomaticAndManual when no method
     * is set.
     */
    AutomaticAndManual
}
