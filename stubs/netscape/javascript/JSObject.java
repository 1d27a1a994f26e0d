package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's LiveConnect bridge (netscape.javascript.JSObject): a script object of
 * the page. getWindow hands back the window of the page that hosts the applet, which is the
 * applet's AppletContext when that context is a JSObject (the course-page stand-in is one).
 */
public abstract class JSObject {
	public abstract Object getMember(String name);

	public abstract Object call(String methodName, Object[] args);

	public static JSObject getWindow(Applet applet) {
		Object context = applet.getAppletContext();
		if (context instanceof JSObject)
			return (JSObject) context;
		// This stub throws IllegalStateException here, where the real JSObject.getWindow throws
		// JSException.
		throw new IllegalStateException("the applet is not hosted by a page with scripts");
	}
}
