/* Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which the registry does not serve: see CardStackLayoutManager. */
package com.yuyakaido.android.cardstackview;

import android.view.View;

public interface CardStackListener {
    /** A card appeared on top. */
    void a(View view, int position);

    /** The top card left the stack. */
    void b(View view, int position);

    void onCardDragging(Direction direction, float ratio);

    void onCardSwiped(Direction direction);

    /** A card came back. */
    void c();

    /** A drag by hand ended short of a swipe. */
    void d();
}
