/*
 * Application entry point. startApp initialises AppContext, stores the Server setting in the
 * static server field used to build request URLs, shows a splash canvas and queues a
 * FirstScreenStarter. getFirstScreen picks the opening form, and exit saves state through
 * destroyApp before notifying the platform.
 */
import javax.microedition.midlet.MIDlet;

public class EPollsMidlet extends MIDlet {
	public static String server;
	
    protected void pauseApp() {
    }


    public void startApp() {
    	AppContext.init(this, getConnectionPostFix());
    	
		Logger.log("OpenSession", "", Logger.LEVEL_INFO);

		server=Settings.getString("Server", null);
		
		FirstScreenStarter starter = new FirstScreenStarter(this);
    	AppContext.showScreen(new SplashCanvas(this));
    	TaskThread.enqueue(starter,false);
    	
    }

    public void destroyApp(boolean unconditional) {
    	Logger.log("Exit App", unconditional+"", Logger.LEVEL_INFO);
    	
    	AppContext.saveAll();
    }
    
    public void exit(){
    	Logger.log("Exit Request", "", Logger.LEVEL_INFO);
    	destroyApp(false);
    	notifyDestroyed();
    }


	public BaseForm getFirstScreen() {
		boolean languageDefined = Settings.getString("Lang", null) != null;
		
		if (!languageDefined) {
			return new LanguageScreen(true);
		}

		boolean registered = RegisterForm.isRegistered();
		// Registration is forced only when MustRegister is exactly "True"; the setting defaults to
		// "False".
		boolean mustRegister = "True".equals(Settings.getString("MustRegister", "False"));
		if (!registered && mustRegister) {
			return new RegisterForm(true);
		}
		
		return PollListForm.create();
	}
	

	public static EPollsMidlet getInstance() {
		return (EPollsMidlet)AppContext.getMidlet();
	}
	
	public static String getConnectionPostFix() {
		return "";
	}
	
}
