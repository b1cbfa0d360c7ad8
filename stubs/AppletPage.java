// Stand-in for the browser page that hosts the applet: its AppletStub, AppletContext and
// JavaScript window. Parameters come as name=value arguments, window calls are printed, and each
// standard-input line Name=value goes to reportInfoSet, as the page's script would send it.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import netscape.javascript.JSObject;

public class AppletPage extends JSObject implements AppletStub, AppletContext
{
    final Hashtable<String, String> parameters = new Hashtable<String, String>();
    final Applet applet;
    final URL documentBase;

    // Hosts the applet in a 500x360 window: init, show, then start
    AppletPage (Applet applet, String[] args) throws Exception
    {
	for (String arg : args)
	    parameters.put (arg.substring (0, arg.indexOf ('=')), arg.substring (arg.indexOf ('=') + 1));
	this.applet = applet;
	documentBase = new URL ("http://" + parameters.get ("ipaddress") + "/");
	Frame frame = new Frame ("SwitchDetective");
	frame.setSize (500, 360);
	frame.add (applet);
	frame.addWindowListener (new WindowAdapter()
	{
	    public void windowClosing (WindowEvent e)
	    {
		applet.stop();
		applet.destroy();
		System.exit (0);
	    }
	});
	applet.setStub (this);
	applet.init();
	frame.setVisible (true);
	applet.start();
    }

    public static void main (String[] args) throws Exception
    {
	SwitchDetective applet = new SwitchDetective();
	new AppletPage (applet, args);
	BufferedReader in = new BufferedReader (new InputStreamReader (System.in));
	for (String line; (line = in.readLine()) != null; )
	    if (line.indexOf ('=') > 0)
		applet.reportInfoSet (line.substring (0, line.indexOf ('=')), line.substring (line.indexOf ('=') + 1));
    }

    public Object call (String methodName, Object[] args)
    {
	// Prints only the name and first argument and returns null, where the plug-in's JSObject runs
	// the page's script function and returns its result.
	System.out.println (methodName + "(" + args[0] + ")");
	return null;
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return documentBase; }
    public String getParameter (String name) { return parameters.get (name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize (int width, int height) { }

    // AppletContext
    public Image getImage (URL url) { return Toolkit.getDefaultToolkit().getImage (url); }
    public AudioClip getAudioClip (URL url) { return null; }
    /**
     * Always null, even for this applet, where a browser's context finds an applet of the page by
     * its name.
     */
    public Applet getApplet (String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration (Collections.singleton (applet)); }
    /**
     * Ignored, where a browser shows the page.
     */
    public void showDocument (URL url) { }
    public void showDocument (URL url, String target) { }
    public void showStatus (String status) { }
    public void setStream (String key, InputStream stream) { }
    public InputStream getStream (String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
