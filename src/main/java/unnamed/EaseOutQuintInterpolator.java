/*
 * Eases out on a quintic curve, 1 + (input − 1)^5: 0 gives 0, 0.5 gives 0.96875, 1 gives 1.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class EaseOutQuintInterpolator implements Interpolator {
   public float getInterpolation(float input) {
      float t = input - 1.0F;
      return t * t * t * t * t + 1.0F;
   }
}
