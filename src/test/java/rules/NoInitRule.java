/*
 * Test rule whose init fails, so the loader leaves it out.
 */
package rules;

public class NoInitRule extends ThrowingRule {

	@Override
	public boolean init() {
		return false;
	}
}
