/*
 * Callback receiving a variable id with its value before and after a change.
 */
package mengine;

public interface IVariablesListener
{
	public void varModified( int varId, int oldValue, int newValue );
}
