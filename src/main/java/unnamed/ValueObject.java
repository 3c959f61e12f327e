package unnamed;

/** Base of value types; DerivedValueObject narrows its equals. */
public class ValueObject {
}
