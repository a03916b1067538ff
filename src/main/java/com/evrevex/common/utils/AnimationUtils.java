package com.evrevex.common.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Effects a message can be sent with ("Slam", "Loud"), played on its bubble in the thread.
 */
public final class AnimationUtils {

    /**
     * Side the bubble sits on: LTR for received messages (left), RTL for sent ones (right).
     */
    public enum Direction {
        LTR,
        RTL
    }

    /**
     * @param type      the message's effect, "Slam" or "Loud"
     * @param direction side of the bubble, the effect starts from it
     * @return the effect, or null when the message has none
     */
    public static AnimationSet createAnimation(String type, Direction direction) {
        final float pivotX = direction == Direction.RTL ? 1f : 0f;
        if ("Slam".equalsIgnoreCase(type)) {
            // the bubble drops in big from its side and hits its place
            final AnimationSet set = new AnimationSet(true);
            set.addAnimation(new ScaleAnimation(3f, 1f, 3f, 1f,
                    Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 0.5f));
            set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, direction == Direction.RTL ? 0.5f : -0.5f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
            set.addAnimation(new AlphaAnimation(0f, 1f));
            set.setInterpolator(new AccelerateInterpolator());
            set.setDuration(400);
            return set;
        }
        if ("Loud".equalsIgnoreCase(type)) {
            // the bubble swells, then shrinks back
            final AnimationSet set = new AnimationSet(false);
            final ScaleAnimation grow = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                    Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 0.5f);
            grow.setInterpolator(new DecelerateInterpolator());
            grow.setDuration(250);
            final ScaleAnimation shrink = new ScaleAnimation(1f, 1f / 1.3f, 1f, 1f / 1.3f,
                    Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 0.5f);
            shrink.setInterpolator(new AccelerateInterpolator());
            shrink.setStartOffset(250);
            shrink.setDuration(250);
            set.addAnimation(grow);
            set.addAnimation(shrink);
            return set;
        }
        return null;
    }
}
