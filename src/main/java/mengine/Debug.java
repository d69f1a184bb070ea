/*
 * Empty class with no members; it holds no state or behaviour.
 */
package mengine;

public class Debug
{

}
