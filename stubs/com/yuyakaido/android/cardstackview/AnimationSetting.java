/* Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which the registry does not serve: see CardStackLayoutManager. */
package com.yuyakaido.android.cardstackview;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/** Where a card moves and how: the base of SwipeAnimationSetting and RewindAnimationSetting. */
public abstract class AnimationSetting {
    /**
     * Swipe and rewind settings both default to Top and a linear interpolator, unlike the
     * library's Right, accelerating swipe and Bottom, decelerating rewind.
     */
    Direction direction = Direction.Top;
    int duration = 200;
    Interpolator interpolator = new LinearInterpolator();

    public static class Builder<S extends AnimationSetting> {
        private final S setting;

        Builder(S setting) {
            this.setting = setting;
        }

        public Builder<S> setDirection(Direction direction) {
            setting.direction = direction;
            return this;
        }

        public Builder<S> setDuration(int duration) {
            setting.duration = duration;
            return this;
        }

        public Builder<S> setInterpolator(Interpolator interpolator) {
            setting.interpolator = interpolator;
            return this;
        }

        public S build() {
            return setting;
        }
    }
}
