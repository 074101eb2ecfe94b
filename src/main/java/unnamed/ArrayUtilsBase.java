/*
 * Empty abstract subclass of CommonUtils; it declares no members of its own.
 */
package unnamed;

public abstract class ArrayUtilsBase extends CommonUtils {
   
}
