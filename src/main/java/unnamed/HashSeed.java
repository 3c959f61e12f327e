package unnamed;

import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.TransitionFactory;

/**
 * The hash shared by all SingletonToken instances: that of Glide's no-animation transition factory.
 */
public final class HashSeed {
    public static final TransitionFactory value = NoTransition.getFactory();

    private HashSeed() {
    }
}
