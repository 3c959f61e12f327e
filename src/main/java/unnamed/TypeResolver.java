package unnamed;

public interface TypeResolver {
    /**
     * Shared default resolver. Interface fields are implicitly static and final.
     */
    DefaultTypeResolver DEFAULT = new DefaultTypeResolver((byte) 2);

    boolean matches(Header header);

    int score(Header header);

    TypeResult create(Header header);
}
