/*
 * Immutable value that holds an error message. Equality and hash code depend only on the message,
 * and toString renders it as Error(message=...).
 */
package unnamed;

public final class ErrorValue extends SimpleState {
    public final String message;

    public ErrorValue(String msg) {
        this.message = msg;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same-instance check returns early, before any message comparison.
        if (this != obj) {
            if (obj instanceof ErrorValue) {
                ErrorValue other = (ErrorValue) obj;
                return this.message.equals(other.message);
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        return "Error(message=" + this.message + ")";
    }
}
