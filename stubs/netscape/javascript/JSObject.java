// Stand-in for the browser Java plug-in's JavaScript bridge: the window of the page that hosts an
// applet. The page stand-in (AppletPage) is that window.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject
{
    // The window of the page whose context holds the applet
    public static JSObject getWindow (Applet applet)
    {
	// Casts the applet's context, where the plug-in asks the browser for the window.
	return (JSObject) applet.getAppletContext();
    }

    // Call the page's script function with these arguments
    public abstract Object call (String methodName, Object[] args);
}
