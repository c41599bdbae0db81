/*
 * One poll option read from an XML element's count and title attributes; the count is raised by
 * one when this is the option the user selected.
 */
import java.util.Vector;

public final class PollEntry {
	private int id,count;
	private String title;
	
	  public PollEntry (XmlElement element,int itemId, boolean isSelected){
			  this.count= Integer.parseInt(element.getAttribute("count"));
			  this.title= element.getAttribute("title");
      if (isSelected) {
        ++count;
      }

		  this.id = itemId;
	  }


  final public int getId() {
    return this.id;
  }

    final public String getLabel() {

        return title + " " + count ;

    }
    public final int getCount(){
    	return count;
    }
  final public String getTitle() {
    return this.title;
  }

  public static int indexOfId(PollEntry[] entries, int id) {
    for (int i = 0; i < entries.length; ++i) {
      PollEntry pe = entries[i];
      if (pe.id == id) return i;
    }
    return -1;
  }

  /**
   * Stable insertion sort, highest count first: each entry goes right after the last placed entry
   * whose count is at least as large. Counts 3, 5, 3 become 5, 3, 3, with the two 3s in their
   * original order.
   */
  public static void sortByCount(PollEntry[] entries) {
      Vector v = new Vector();

      for (int i = 0; i < entries.length; ++i) {
        int pos = 0;
        for (int j = i - 1; j >= 0; --j) {
          PollEntry pe = (PollEntry) v.elementAt(j);
          if (entries[i].count <= pe.count) {
            pos = j + 1;
            break;
          }
        }
        v.insertElementAt(entries[i], pos);
      }
      v.copyInto(entries);
    }
}
