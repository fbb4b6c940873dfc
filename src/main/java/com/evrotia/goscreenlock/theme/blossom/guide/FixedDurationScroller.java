/*
 * Replaces the duration of every scroll with one fixed value: both startScroll overloads forward
 * to the five-argument base method, so neither a caller's requested time nor the platform default
 * applies.
 */
package com.evrotia.goscreenlock.theme.blossom.guide;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that ignores the requested duration and always uses a fixed one.
 */
public class FixedDurationScroller extends Scroller {
   /**
    * Milliseconds, as Scroller expects, so each scroll lasts a fifth of a second.
    */
   private int duration = 200;

   public FixedDurationScroller(Context context, Interpolator interpolator) {
      super(context, interpolator);
   }

   @Override
   public void startScroll(int startX, int startY, int dx, int dy, int requestedDuration) {
      super.startScroll(startX, startY, dx, dy, this.duration);
   }

   @Override
   public void startScroll(int startX, int startY, int dx, int dy) {
      super.startScroll(startX, startY, dx, dy, this.duration);
   }
}
