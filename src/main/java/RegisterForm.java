/*
 * Profile form used both to register and to update. Fields start from saved Settings. Saving
 * validates the input and sends it through RegisterTask under a progress dialog; only when that
 * task leaves Done in the result buffer are the values stored in Settings and the poll list
 * opened. Countries come from Countries.xml as LocalizedText items, sorted once, shown by their
 * toString and sent by their English name. The choice index and the countries vector must
 * therefore stay in the same order.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class RegisterForm extends BaseForm implements ItemStateListener {

    /**
     * exitCommand stays null unless the form is opened at startup; c.equals(null) is then false,
     * so its branch never matches.
     */
    private Command saveCommand, exitCommand;
    private Vector countries = new Vector();
    /**
     * Set once the birthday is edited; lets the user save with all text fields empty.
     */
    private boolean birthdayChanged = false;
    private int maxTextLength = Settings.getInt("MaxText",30);

    private ProfileField firstNameField = new ProfileField("First_Name",
            maxTextLength, TextField.ANY);

    private ProfileField lastNameField = new ProfileField("Last_Name",
            maxTextLength, TextField.ANY);

    private ProfileField cityField = new ProfileField("City",
            maxTextLength, TextField.ANY);

    private ProfileField emailField = new ProfileField("Email",
            Settings.getInt("EmailMax",50), TextField.EMAILADDR);

    private ChoiceGroup sexChoice = new ChoiceGroup(AppContext
            .getString("Sex"), Choice.EXCLUSIVE);

    private DateField birthdayField = new DateField(AppContext
            .getString("Birthday"), DateField.DATE);

    private ChoiceGroup countryChoice = new ChoiceGroup(AppContext
            .getString("Country"), Choice.POPUP);

 

    public final void focusEmail() {
        setFocusItem(emailField);
    }

    public RegisterForm(boolean fromStartup) {
        super(screenTitle());

       
        addPending(firstNameField);
        addPending(lastNameField);

        addPending(emailField);

        // The saved country is matched by its displayed text, the same text saveProfile stores.
        loadCountries(Settings.getString("Country", null));
        addPending(countryChoice);
        addPending(cityField);

        sexChoice.append(AppContext.getString("Male"), null);
        sexChoice.append(AppContext.getString("Female"), null);

        addPending(sexChoice);

        boolean male = Settings.getString("Sex", "M").equals("M");

        sexChoice.setSelectedIndex(male ? 0 : 1, true);

       
        // Month goes straight into Calendar.MONTH, which counts from 0, just as saveProfile stores
        // it; the defaults therefore mean 1 February 1994.
        int year = Settings.getInt("Year", 1994);
        int month =Settings.getInt("Month", 1);
        int day = Settings.getInt("Day", 1);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);

        Date birthday = cal.getTime();
      

        birthdayField.setDate(birthday);
        addPending(birthdayField);

        saveCommand = new Command(AppContext
                .getString(isRegistered() ? "Update" : "Register"), Command.OK, 1);
        addCommand(saveCommand);
        if (fromStartup) {
            exitCommand = new Command(AppContext.getString("Exit"), Command.OK, 2);
            addCommand(exitCommand);
        } else {
            addCommand(backCommand);
        }
        setItemStateListener(this);
        setFocusItem(firstNameField);

        Logger.log("Open Profile", "Startup:" + fromStartup + " Reg:" + isRegistered(),
                Logger.LEVEL_INFO);
    }

    /**
     * Only the exact string True counts; a missing flag reads as False.
     */
    public static boolean isRegistered() {

        return "True".equals(Settings.getString("IsRegistered", "False"));
    }

    public static String screenTitle() {
        
        return AppContext.getString(isRegistered() ? "Profile" : "Register");
    }

    /**
     * Returns an empty string for empty text, so blank fields are left out of the URL; otherwise a
     * City field holding Rome gives &City=Rome.
     */
    private static String encodeField(ProfileField field) {
      String s = field.getString();
      if (s.length() > 0) {
        return "&" + ProfileField.getName(field) + "=" +
            Util.urlEncode(field.getString());
      }
      return "";
    }

    /**
     * Builds the register GET URL from the serial number when HttpFetcher has one, the non-empty
     * text fields, sex as M or F by choice index, the birthday parts and the country's English
     * name.
     */
    public final String buildRegisterUrl() {
      
      String url = EPollsMidlet.server + "/api.ashx?op=register";
     
      String sn = HttpFetcher.getImei();
      if (sn != null) {
        url += "&serial_number=" + sn;
      }

      url += encodeField(firstNameField);
      url += encodeField(lastNameField);
      url += encodeField(cityField);
      url += encodeField(emailField);

      url += "&sex=" + (sexChoice.getSelectedIndex() == 0 ? 'M' : 'F');

      int[] date = Util.getDateParts(birthdayField.getDate());
      url += "&year=" + date[0];
    
      // The month is sent one higher than stored, so a stored 0 goes out as month=1.
      url += "&month=" + (date[1] + 1);
    
      url += "&day=" + date[2];
      // Indexing countries by the choice index works because both were filled in the same sorted
      // order.
      String countryName =((LocalizedText)countries.elementAt(countryChoice.getSelectedIndex())).getEnglish();
      
      url += "&country=" + Util.urlEncode(countryName);
      return url;
    }


    protected final void onItemCommand(Command c, Item source) {

        if (c.equals(this.saveCommand)) {
            String msg = null;
            
          
            // Refuses when nothing was entered: the birthday is untouched and all four text fields
            // are empty.
            if (!this.birthdayChanged && this.firstNameField.getString().length() == 0 &&
                this.lastNameField.getString().length() == 0 &&
                this.cityField.getString().length() == 0 &&
                this.emailField.getString().length() == 0) {
                msg = AppContext.getString("PleaseChangeTheBirthday");
            } else {

              // Scans the form for every ProfileField except email; the first one containing any
              // listed symbol gets focus and stops the scan.
              for (int i = 0, n = size(); i < n; ++i) {
                Item item = get(i);
                if ( (item instanceof ProfileField) && item != emailField) {
                  ProfileField pf = (ProfileField) item;
                  String text = pf.getString();
                 
                  String defaultSymbols[] = {" ", "$", "@", "*", "!", "^", "?"};
                  // A non-empty SpecialSymboles setting replaces the defaults; the defaults
                  // include a space, so names with spaces are refused.
                  String[] symbols = Settings.getStrings("SpecialSymboles");
                  if (symbols.length == 0) {
                    symbols = defaultSymbols;
                  }
                  for (int j = 0; j < symbols.length; ++j) {
                    String symbol = symbols[j];
                    if (text.indexOf(symbol) >= 0) {
                      // msg briefly holds a string key; below it becomes the field's localized
                      // label followed by the localized message.
                      msg = "ShouldntIncludeSpaceOrSymbole";
                      break;
                    }
                  }

                  if (msg != null) {
                    AppContext.getDisplay().setCurrentItem(pf);
                    msg =AppContext.getString(
                        ProfileField.getName(pf)) + " " + AppContext.getString(msg);
                    break;
                  }
                }
              }
            }

            // Email is checked only after the other checks pass, and an empty email is allowed.
            if (msg == null) {
              String email = emailField.getString();
              if (email.length() > 0) {
                
                  if (email.indexOf(' ') >= 0) {
                    msg = AppContext.getString("InvalidEmail");
                  } else {
                    int lastDot = email.lastIndexOf('.');
                    int at = email.indexOf('@');
                    if ( (lastDot <= at) || (at < 0) ||
                         (lastDot >= email.length() - 1)) {
                        
                      msg = AppContext.getString("InvalidEmail");
                    }
                  }
               }
                if (msg != null) {
                  AppContext.getDisplay().setCurrentItem(emailField);
                }
            }

            if (msg == null) {
              StringBuffer result = new StringBuffer();
              // RegisterTask reports its outcome by writing into result; the profile is saved only
              // when the progress run returns true and the buffer reads exactly Done.
              if (ProgressDialog.getInstance().runWithProgress(
                  new RegisterTask(this, result), "Sending", null)
                  && "Done".equals(result.toString())) {
                saveProfile();
                PollListForm.create().refresh();
              }

            } else {
                Logger.log("Error verify", msg, Logger.LEVEL_ERROR);
                XmlParser.showMessage(msg, true);
            }
        } else if (c.equals(exitCommand)) {
         EPollsMidlet.getInstance().exit();
     
        }
        else if (c.equals(backCommand)) {
            PollListForm.create().refresh();
        }

    }


    /**
     * Empty text fields are not written, so a value saved earlier survives a blank entry. The
     * country is stored as its displayed text, which the constructor matches when the form
     * reopens.
     */
    private void saveProfile() {
      for (int i = 0, n = size(); i < n; ++i) {
          Item item = get(i);
          if (item instanceof ProfileField) {
              ProfileField pf = (ProfileField) item;
              String text = pf.getString();
              if (text.length() > 0) {
                Settings.put(ProfileField.getName(pf), text);
              }
          }
      }
      Settings.put("Sex", sexChoice.getSelectedIndex() == 0 ? "M" : "F");

      int[] date = Util.getDateParts(birthdayField.getDate());
      Settings.putInt("Year", date[0]);
      Settings.putInt("Month", date[1]);
      Settings.putInt("Day", date[2]);

     
      Settings.put("IsRegistered", "True");
      Settings.put("Country", countryChoice.getString(countryChoice.getSelectedIndex()));
    
    
      Settings.save();
    }

    /**
     * n counts the XML children and is reused in the second loop, which matches the vector size
     * only while countries starts empty. A parse failure is reported and keeps the list as far as
     * it got; errors closing the stream are ignored.
     */
    private void loadCountries(String selectedCountry) {
        InputStream is = this.getClass().getResourceAsStream("/Countries.xml");
        XmlTreeBuilder tb = new XmlTreeBuilder();

        try {

            XmlElement document = tb.parse(new InputStreamReader(is,"UTF-8"));
            int n = document.children.size();
            for (int i = 0; i < n; ++i) {
              XmlElement child = (XmlElement) document.children.elementAt(i);
              countries.addElement(new LocalizedText(child));
            }
            LocalizedText.sort(countries);
            for (int i = 0; i < n; ++i) {
                LocalizedText loc = (LocalizedText) countries.elementAt(i);
                String locStr = loc.toString();
                countryChoice.append(locStr, null);
                if (locStr.equals(selectedCountry)) {
                    countryChoice.setSelectedIndex(i, true);
                }
            }
            
        }  catch (Exception e) {
            AppContext.reportError("Loading countires",e);
           

        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Only the birthday needs a flag; the text fields are judged by their content at save time.
     */
    public final void itemStateChanged(Item item) {
      if (item.equals(birthdayField)) {
        birthdayChanged = true;
      }
    }
}
