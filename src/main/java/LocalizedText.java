/*
 * Holds the Arabic and English text read from an XML element's ar and en attributes; toString
 * returns the one for the current language.
 */
import java.util.Vector;

public final class LocalizedText {
	private String arabic;
	private String english;

	/**
	 * Read once when the class loads, so a later change to the Lang setting is not seen here.
	 */
	private static boolean englishLocale = "en".equals(Settings.getString("Lang", "en"));

	public LocalizedText(XmlElement e) {
		arabic = e.getAttribute("ar");
		english = e.getAttribute("en");
	}
	
	public final String getEnglish() {
		return english;
	}

	public final String toString() {
		if (englishLocale) {
			return english;
		}

		return arabic;
	}

	public static void sort(Vector v) {
		new Util(v, new TitleComparator());
	}

	static boolean isEnglish() {
		return englishLocale;
	}
	
	static String englishOf(LocalizedText t) {
		return t.english;
	}
	
	static String arabicOf(LocalizedText t) {
		return t.arabic;
	}
}
