/*
 * Read-only Iterator over an Object array, in index order; ReadOnlyArrayCollection returns it from
 * iterator. next past the last element throws NoSuchElementException.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator implements Iterator {
  public final Object[] array;
  public int index;

  public ArrayIterator(Object[] array) {
    this.array = array;
  }

  @Override
  public final boolean hasNext() {
    return this.index < this.array.length;
  }

  @Override
  public final Object next() {
    if (this.index >= this.array.length) {
      throw new NoSuchElementException(String.valueOf(this.index));
    }
    return this.array[this.index++];
  }
}
