/**
 * Tests one int value; accept returns true when the value passes.
 */
public interface IntFilter {
	public boolean accept(int element);
}
