package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Reflection;

public abstract class FlagBase implements FunctionBase, Serializable {

    public final boolean value;

    public FlagBase(int arity) {
        // Any nonzero int counts as true, so getArity gives back only 0 or 1.
        value = arity != 0;
    }

    @Override
    final public int getArity() {
        return value ? 1 : 0;
    }

    @Override
    public final String toString() {
         return Reflection.renderLambdaToString(this);
    }


}
