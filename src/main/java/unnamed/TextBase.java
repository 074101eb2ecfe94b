/*
 * Empty abstract base class of Strings; it declares no members of its own.
 */
package unnamed;

public abstract class TextBase {

}
