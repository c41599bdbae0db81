/**
 * Orders two objects for sorting; a negative result places the first earlier.
 */
public interface Comparator {

    public int compare(Object o1, Object o2);
}
