/*
 * Narrows the inherited equality so only DerivedValueObject instances can compare equal.
 */
package unnamed;

public final class DerivedValueObject extends ValueObject {

    @Override
    public boolean equals(Object o) {
        return o instanceof DerivedValueObject && super.equals(o);
    }

}
