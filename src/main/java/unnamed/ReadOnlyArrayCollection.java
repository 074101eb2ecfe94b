/*
 * Presents an Object array as a fixed, read-only Collection. Queries read the array in place, and
 * every mutator throws UnsupportedOperationException. The array is kept by reference, so changes
 * made to it through items show up in later queries. PermissionTask uses this class to seed an
 * ArrayList from a String array.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public final class ReadOnlyArrayCollection implements Collection {
  public final Object[] items;

  public ReadOnlyArrayCollection(Object[] items) {
    this.items = items;
  }

  public final boolean add(Object obj) {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  public final boolean addAll(Collection collection) {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  public final void clear() {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  public final boolean contains(Object obj) {
    return ArraySearch.contains(this.items, obj);
  }

  /**
   * An empty argument yields true. Otherwise each element is searched linearly, so the cost is the
   * product of the two sizes.
   */
  public final boolean containsAll(Collection collection) {
    if (!collection.isEmpty()) {
      for (Object obj : collection) {
        if (!ArraySearch.contains(this.items, obj)) {
          return false;
        }
      }
    }
    return true;
  }

  public final boolean isEmpty() {
    return this.items.length == 0;
  }

  /**
   * Iterates the same backing array that size and contains read.
   */
  public final Iterator iterator() {
    return new ArrayIterator(this.items);
  }

  public final boolean remove(Object obj) {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  public final boolean removeAll(Collection collection) {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  public final boolean retainAll(Collection collection) {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  public final int size() {
    return this.items.length;
  }

  /**
   * Follows the Collection contract: the given array is reused when it is large enough, otherwise
   * a new array of its component type is made. With size 2 and array of length 5, slots 0 and 1
   * are filled and slot 2 is set to null; with array of length 1, a new array of length 2 is
   * returned.
   */
  public final Object[] toArray(Object[] array) {
    int size = size();
    int index = 0;
    if (size != 0) {
      Iterator it = iterator();
      if (it.hasNext()) {
        Object[] result = size <= array.length
            ? array
            : (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        while (true) {
          int next = index + 1;
          result[index] = it.next();
          // This branch is reached only if the iterator yields more elements than size reported.
          // Growth is by half: with next = 4, (4 × 3 + 1) >>> 1 = 6.
          if (next >= result.length) {
            if (!it.hasNext()) {
              return result;
            }
            // Grow by half, capped just below the largest array size.
            int newSize = next * 3 + 1 >>> 1;
            // If next × 3 + 1 overflows int, the shifted result is not larger than next, so the
            // size is pinned at 2147483645 and the method gives up once next has reached that cap.
            if (newSize <= next) {
              newSize = 2147483645;
              if (next >= 2147483645) {
                throw new OutOfMemoryError();
              }
            }
            result = Arrays.copyOf(result, newSize);
          } else if (!it.hasNext()) {
            // The iterator ran out early. The caller's own array gets a null after the last
            // element, while a grown array is trimmed to the count actually written.
            if (result == array) {
              array[next] = null;
              return array;
            }
            return Arrays.copyOf(result, next);
          }
          index = next;
        }
      }
    }

    // Empty collection: only the first slot, if there is one, is nulled.
    if (array.length > 0) {
      array[0] = null;
    }
    return array;
  }

  /**
   * When the backing array's runtime type is exactly Object[], the array itself is returned
   * without copying. Any subtype array is copied into a new Object[].
   */
  public final Object[] toArray() {
    Object[] items = this.items;
    if (items.getClass().equals(Object[].class)) {
      return items;
    }
    return Arrays.copyOf(items, items.length, Object[].class);
  }
}
