/*
 * Linear membership test over an Object array, used by ReadOnlyArrayCollection and PermissionTask.
 */
package unnamed;

public abstract class ArraySearch extends CommonUtils {
  public static boolean contains(Object[] array, Object target) {
    int index;
    int cursor = 0;
    // A null target is matched by identity, because calling equals on it would throw. A non-null
    // target calls target.equals on each element, so null elements are allowed.
    if (target == null) {
      int length = array.length;
      index = 0;
      while (true) {
        if (cursor >= length) {
          index = -1;
          break;
        } else if (array[cursor] == null) {
          break;
        } else {
          cursor++;
        }
      }
    } else {
      int length = array.length;
      index = -1;
      for (int position = 0; position < length; position++) {
        if (target.equals(array[position])) {
          index = position;
          break;
        }
      }
    }
    // An index of -1 means no match was found.
    return index >= 0;
  }
}
