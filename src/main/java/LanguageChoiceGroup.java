import javax.microedition.lcdui.ChoiceGroup;

/**
 * A MULTIPLE choice used as a single choice whose changes the listener can veto. selectedIndex
 * holds the last accepted index, or -1 for none.
 */
public final class LanguageChoiceGroup extends ChoiceGroup {

    private int selectedIndex = -1;
    private IntFilter listener;

    public LanguageChoiceGroup(String label, IntFilter listener) {
        super(label, ChoiceGroup.MULTIPLE);
        this.listener = listener;
    }

    public final void selectIndex(int index, boolean selected) {
        if (selected) {
            this.selectedIndex = index;
            int n = size();
            boolean[] f = new boolean[n];
            
            for (int i = 0; i < n; ++i) {
                // Clears every other entry so that at most one stays checked.
                f[i] = (i == index && selected);
            }
             
            setSelectedFlags(f);
        } else {
            
            setSelectedIndex(index, false);
        }
    }

    public final void syncSelection() {
        boolean[] flags = new boolean[size()];
        getSelectedFlags(flags);
    
        for (int i = 0; i < flags.length; ++i) {
            // Re-checks the accepted entry if the user unchecked it; a newly checked entry stays
            // only if the listener accepts it, and then replaces the old one.
            if (i == selectedIndex) {
                if (!flags[i]) {
                    selectIndex(i, true);
                }
            } else if (flags[i]) {
               int accepted = selectedIndex;
               if (!listener.accept(i)) {
                  selectIndex(i, false);
               } else {
                  // A listener that already selected an entry itself (a vote rebuilds the list) is
                  // left as it is.
                  if (selectedIndex == accepted) {
                     selectIndex(i, true);
                  }
                  return;
               }
            }
        }

    }

  public final int getPendingIndex() {
        return this.selectedIndex;
    }
}
