/**
 * Orders LocalizedText objects by String.compareTo on their English text when the locale is
 * English, and on their Arabic text otherwise.
 */
final class TitleComparator implements Comparator {
	public final int compare(Object o1, Object o2) {
		LocalizedText first = (LocalizedText)o1;
		LocalizedText second = (LocalizedText)o2;
		
		if (LocalizedText.isEnglish()) {
			return LocalizedText.englishOf(first).compareTo(LocalizedText.englishOf(second));
		} else {
			return LocalizedText.arabicOf(first).compareTo(LocalizedText.arabicOf(second));
		}

	}
}
