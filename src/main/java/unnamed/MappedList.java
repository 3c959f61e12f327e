/*
 * Live view of a list through a mapping function. Each read applies the mapper to the current
 * source element again, removals go straight to the source list, and the size always matches the
 * source.
 */
package unnamed;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.RandomAccess;

/**
 * add and set come from AbstractList, which rejects them with UnsupportedOperationException.
 */
public final class MappedList<T, R> extends AbstractList<R> implements RandomAccess, Serializable {
    public final List<T> source;
    public final Function<T, R> mapper;

    public MappedList(List<T> input, Function<T, R> transform) {
        Objects.requireNonNull(input);
        this.source = input;
        this.mapper = transform;
    }

    @Override
    public final int size() {
        return this.source.size();
    }

    @Override
    public final R remove(int index) {
        // Removes the element from the source and returns it after mapping.
        T removedValue = this.source.remove(index);
        return this.mapper.apply(removedValue);
    }

    @Override
    public final R get(int index) {
        T original = this.source.get(index);
        return this.mapper.apply(original);
    }

    @Override
    public final boolean isEmpty() {
        return this.source.isEmpty();
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        this.source.subList(fromIndex, toIndex).clear();
    }

    @Override
    public final Iterator<R> iterator() {
        return this.listIterator();
    }

    @Override
    public final ListIterator<R> listIterator(int startIndex) {
        // Iteration goes through a Guava transformed view of the same source, so it sees the
        // source's current contents.
        return Lists.transform(this.source, this.mapper).listIterator(startIndex);
    }
}
