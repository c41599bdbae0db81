/*
 * Holds app-wide state behind static methods: the MIDlet, the localized string table, the current
 * screen and a cached screen size. init must run first, because most methods reach the MIDlet or
 * Settings. It loads Settings before the strings because string loading reads the Lang setting.
 * Strings come from two XML resources, and a Settings entry per language can override any of them.
 * Other helpers switch screens, turn any Throwable into a log entry plus a user message, and scale
 * icons against a 240-pixel-wide reference screen.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class AppContext {

    private static Displayable currentScreen = null;
    private static MIDlet midlet;
    private static Hashtable strings = new Hashtable();
 

    /**
     * -1 means not measured yet; measureScreen fills both fields together.
     */
    private static int screenWidth = -1;
    private static int screenHeight = -1;

    public static void showScreen(Displayable s) {
        Display d = Display.getDisplay(midlet);
        // A splash canvas is shown in between when switching from a form that is no longer visible
        // to another form. The loop waits until the splash is visible; the yield lets a compiled
        // loop read isShown() afresh each time instead of spinning forever on a stale value.
        if (currentScreen != null && !(currentScreen instanceof Canvas) &&
            !currentScreen.isShown() && !(s instanceof Canvas)) {

            SplashCanvas splashScreen = new SplashCanvas(midlet);
            d.setCurrent(splashScreen);
           
            while (!splashScreen.isShown()) {
                Thread.yield();
            }
        }
        // Set first: a PollCanvas's showNotify may check getCurrentScreen() during setCurrent.
        currentScreen = s;
        d.setCurrent(s);
    }

    public static Displayable getCurrentScreen() {
        return currentScreen;
    }

    public static void init(MIDlet m, String connectionPostFix) {
        AppContext.midlet = m;
        Settings.load();
        Logger.loadLogs();
        loadStrings();
        HttpFetcher.setConnectionPostFix(connectionPostFix);
    }

    /**
     * Clears the table, then loads the library file before the application file, so an application
     * entry with the same key replaces the library one. A failure is reported and keeps whatever
     * was loaded up to that point.
     */
    public static void loadStrings()  {
        try{
          strings.clear();
          loadStringFile("/LibStrings.xml");
          loadStringFile("/AppStrings.xml");
        } catch (Exception e) {
          reportError("Loading strings",e);
        }
    }

    private static void loadStringFile(String fileName)  throws
        IOException {

        InputStream is = AppContext.class.getResourceAsStream(fileName);

        XmlTreeBuilder builder = new XmlTreeBuilder();
        XmlElement xml;

        try {
            xml = builder.parse(new InputStreamReader(is, "UTF-8"));
        } finally {
            is.close();
        }

        // Each child element's name is the key, and its attribute named after the language,
        // default en, is the text.
        String lang = Settings.getString("Lang", "en");

        int n = xml.children.size();
        for (int i = 0; i < n; i++) {
            XmlElement child = (XmlElement) xml.children.elementAt(i);
            String key = child.getName();

            // Keys already overridden by an S_<lang>_<key> setting are not stored, since getString
            // checks Settings first.
            if (Settings.getString("S_" + lang + "_" + key, null) == null) {
                String s = child.getAttribute(lang);
                strings.put(key, s);
            }
          
        }

    }

    public static void saveAll() {
        Logger.saveLogs();
        Settings.save();
    }

    public static MIDlet getMidlet() {
        return midlet;
    }

    /**
     * Looks up the S_<lang>_<key> setting first, then falls back to the loaded table with the key
     * lowercased; returns null when neither has it.
     */
    public static String getString(String key) {
        String lang = Settings.getString("Lang", "en");
        String value = Settings.getString("S_" + lang + "_" + key, null);
        if (value == null) {
            value = (String) strings.get(key.toLowerCase());
        }
        return value;
    }

    /**
     * Prints and logs the error, switches the logger to debug, then shows a fixed English message
     * chosen by the exception type.
     */
    public static void reportError(String tag, Throwable e) {

    	
    	e.printStackTrace();
    	Logger.log("Exception: "+tag, Util.describeError(e),Logger.LEVEL_ERROR);
    	Logger.switchToDebug();
                    
    
    	

        final String message;
        
        if(e instanceof ConnectionNotFoundException || e instanceof IOException){
        	message="Error while  Connecting to the Internet";
        	}
        else if(e instanceof RecordStoreFullException){
    		message="Error, not enough space in the mobile, please remove some data , then restart the application again";
        }else if(e instanceof RecordStoreException){
    		message="Error in stored data";
    	}else if(e instanceof OutOfMemoryError){
    		message="Not enough memory please restart the application again";
    	}
        else{
            message="Error: " + Util.describeError(e);
        }
        
        	
      
       XmlParser.showMessage(message, true);
    	

    }

    public static String getAppProperty(String key) {
        return midlet.getAppProperty(key);
    }

    public static int getScreenWidth() {
        if (screenWidth == -1) {
            measureScreen();
          
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight == -1) {
            measureScreen();
        }
      
        return screenHeight;
    }


  /**
   * Reads the size of a full-screen SplashCanvas that is never shown, after a one-second sleep on
   * the calling thread; an interrupt is reported and the size is read anyway.
   */
  private static void measureScreen() {
    Canvas c=new SplashCanvas(midlet);
       c.setFullScreenMode(true);
        try {
            Thread.sleep(1000);
          
        } catch (InterruptedException ex) {
          reportError("CalcScreenDim",ex);
        }

        screenWidth = c.getWidth();
        screenHeight = c.getHeight();
    }

    // lang is assumed to be not null
    public static boolean isArabic() {

       return "ar".equals(Settings.getString("Lang", "en"));
    }

  /**
   * Returns null after reporting when the image can't be loaded. The height is 40 scaled to the
   * screen and clamped to 25..100; on a 320-wide screen it is 53, so an 80x40 icon becomes 106x53.
   */
  public static Image loadIcon(String imageName) {
      Image img=null;
      try {
        img = Image.createImage(imageName);
      } catch (IOException ex) {
        AppContext.reportError("Loadiong icon:"+imageName, ex);
        return null;
      }
    // The width keeps the icon's proportions at the scaled height.
    int height = scaleToScreen(40, 100, 25),
        width = img.getWidth() * height / img.getHeight();
    return Util.scaleImage(img, width, height);
  }

  /**
   * Scales by screen width over 240 with integer division, then clamps; max is applied before min,
   * so min wins if it exceeds max. Width 128 gives 40*128/240 = 21, which is raised to 25.
   */
  public static int scaleToScreen(int imgHeight, int max, int min) {

    int sw = getScreenWidth();
    int h = imgHeight * sw / 240;
    h = Math.min(h, max);
    h = Math.max(h, min);
    return h;
  }

  public static Display getDisplay() {
    return Display.getDisplay(AppContext.midlet);
  }

  /**
   * Prefers the highlighted foreground unless it equals the highlighted background, then the
   * normal foreground, and finally the bitwise complement of the background, so the result always
   * differs from it.
   */
  public static int getHighlightColor() {
    Display d = Display.getDisplay(AppContext.midlet);
    int highlight = d.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND);
    int fgColor = d.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND);
    if (highlight == fgColor) {
      highlight = d.getColor(Display.COLOR_FOREGROUND);
      if (highlight == fgColor) {
        highlight = ~fgColor;
      }
      
    }
    return highlight;
  }


  /**
   * Forces a fresh measurement, blocking about a second, before the ad image is resized.
   */
  public static void refreshLayout(){
    measureScreen();
      AdLoader.resizeAdImage();
 
  }
}
