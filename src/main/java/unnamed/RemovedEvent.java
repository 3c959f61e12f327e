package unnamed;

public final class RemovedEvent {
    public final Value value;

    public RemovedEvent(Value value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        // Uses the value's own toString, for example Removed[x], or Removed[null].
        return "Removed[" + this.value + "]";
    }
}
