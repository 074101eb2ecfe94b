/*
 * Linear membership test over an Object array, used by ReadOnlyArrayCollection and PermissionTask.
 */
package unnamed;

public abstract class ArraySearch extends CommonUtils {
  public static boolean contains(Object[] objArr, Object obj) {
    int i;
    int i2 = 0;
    // A null target is matched by identity, because calling equals on it would throw. A non-null
    // target calls obj.equals on each element, so null elements are allowed.
    if (obj == null) {
      int length = objArr.length;
      i = 0;
      while (true) {
        if (i2 >= length) {
          i = -1;
          break;
        } else if (objArr[i2] == null) {
          break;
        } else {
          i2++;
        }
      }
    } else {
      int length2 = objArr.length;
      i = -1;
      for (int i3 = 0; i3 < length2; i3++) {
        if (obj.equals(objArr[i3])) {
          i = i3;
          break;
        }
      }
    }
    // An index of -1 means no match was found.
    return i >= 0;
  }
}
