/*
 * Contract: test whether a target is accepted, and resolve a request.
 */
package unnamed;

public interface Resolver {
    boolean accepts(Target target);

    Resolution resolve(Request request);
}
