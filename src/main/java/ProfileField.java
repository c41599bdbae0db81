/*
 * Text field whose name is both the string key for its label and the Settings key for its initial
 * text; RegisterForm also uses the name as the URL parameter.
 */
import javax.microedition.lcdui.TextField;

final class ProfileField extends TextField {

    private String name;
    public ProfileField(String name, int maxSize, int constraints) {
      
        super(AppContext.getString(name), Settings.getString(name, null),
              maxSize, constraints);
      
        this.name = name;
    }

    static String getName(ProfileField pf) {
        return pf.name;
    }
    
    

}
