package unnamed;

import java.io.Serializable;

public abstract class FlagBase implements IntConvertible, Serializable {

    public final boolean value;

    public FlagBase(int i) {
        // Any nonzero int counts as true, so toInt gives back only 0 or 1.
        value = i != 0;
    }

    @Override
    final public int toInt() {
        return value ? 1 : 0;
    }

    @Override
    public final String toString() {
         return LambdaRenderer.render(this);
    }


}
