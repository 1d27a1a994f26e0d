package coursepage;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netscape.javascript.JSObject;

/**
 * Stand-in for the course's web page in a browser. It reads one page file of the sample site (the
 * applet tag with its code, size and params, and the lists the page's scripts hold), serves the
 * site with SiteServer, runs the applet with the site as its code base, shows the page's buttons
 * and answers the page's script functions, which the applets reach through JSObject.getWindow.
 * The script functions are the public methods of the page's script objects (PageScripts, and the
 * stand-ins of the page's devices); the page calls the applet's public methods back by name, as a
 * script would.
 *
 * Start: java --limit-modules java.se,jdk.httpserver -cp target/classes coursepage.CoursePage site/reading.html
 */
public class CoursePage extends JSObject implements AppletStub, AppletContext {
	private static final Pattern VAR = Pattern.compile("var\\s+(\\w+)\\s*=\\s*\"([^\"]*)\"\\s*;");
	private static final Pattern APPLET = Pattern.compile("<applet\\s([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern PARAM = Pattern.compile("<param\\s+name\\s*=\\s*\"([^\"]*)\"\\s+value\\s*=\\s*\"([^\"]*)\"",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");
	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	final File m_PageFile;
	final URL m_DocBase, m_CodeBase;
	final Map<String, String> m_Vars = new LinkedHashMap<String, String>();
	final Map<String, String> m_Params = new LinkedHashMap<String, String>();
	final Map<String, String> m_Attrs = new LinkedHashMap<String, String>();
	final Map<String, Component> m_Controls = new LinkedHashMap<String, Component>();
	final List<Object> m_Scripts = new ArrayList<Object>();
	final Frame m_Frame;
	final Panel m_Bar = new Panel(new FlowLayout(FlowLayout.LEFT));
	final Label m_Status = new Label();
	final PageScripts m_PageScripts;
	Applet m_Applet;
	private boolean m_bStarted;
	private Throwable m_Failure;

	/** Opens the page files given one after the other, each once the page before is closed (left). */
	public static void main(String[] args) throws Exception {
		for (int i = 0; i < args.length; i++) {
			CoursePage page = open(new File(args[i]));
			while (i + 1 < args.length && page.m_Frame.isDisplayable())
				Thread.sleep(200);
		}
	}

	/** Opens the page file in a new window and starts its applet; returns at once. */
	public static CoursePage open(File pageFile) throws IOException {
		return new CoursePage(pageFile);
	}

	private CoursePage(File pageFile) throws IOException {
		m_PageFile = pageFile.getCanonicalFile();
		SiteServer server = SiteServer.get(m_PageFile.getParentFile());
		m_DocBase = server.getURL(m_PageFile);
		String page = new String(Files.readAllBytes(m_PageFile.toPath()), "UTF-8");
		for (Matcher m = VAR.matcher(page); m.find(); )
			m_Vars.put(m.group(1), m.group(2));
		for (Matcher m = PARAM.matcher(page); m.find(); )
			m_Params.put(m.group(1).toLowerCase(), m.group(2));
		Matcher ma = APPLET.matcher(page);
		if (!ma.find())
			throw new IOException("no applet tag in " + pageFile);
		for (Matcher m = ATTR.matcher(ma.group(1)); m.find(); )
			m_Attrs.put(m.group(1).toLowerCase(), m.group(2));
		m_CodeBase = m_Attrs.containsKey("codebase") ? new URL(m_DocBase, m_Attrs.get("codebase")) : new URL(m_DocBase, ".");
		Matcher mt = TITLE.matcher(page);

		m_Frame = new Frame(mt.find() ? mt.group(1).trim() : m_PageFile.getName());
		m_Frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		m_PageScripts = new PageScripts(this);
		m_Scripts.add(m_PageScripts);
		Panel holder = new Panel(null);
		m_Frame.add(m_Bar, BorderLayout.NORTH);
		m_Frame.add(holder, BorderLayout.CENTER);
		m_Frame.add(m_Status, BorderLayout.SOUTH);
		m_PageScripts.addControls(m_Bar);
		Recorder.install(this);
		RecordPanelScripts.install(this);
		Collections.addAll(m_Scripts, new MediaPlayer(this), new Tracker(this));
		try {
			m_Applet = (Applet) Class.forName(m_Attrs.get("code")).newInstance();
		} catch (Exception e) {
			throw new IOException("cannot create applet " + m_Attrs.get("code"), e);
		}
		m_Applet.setStub(this);
		m_Applet.setBounds(0, 0, Integer.parseInt(m_Attrs.get("width")), Integer.parseInt(m_Attrs.get("height")));
		holder.add(m_Applet);
		holder.setPreferredSize(m_Applet.getSize());
		m_Frame.pack();
		m_Frame.setVisible(true);
		Thread t = new Thread("applet " + m_Attrs.get("code")) {
			public void run() {
				try {
					m_Applet.init();
					m_Applet.start();
					for (Object script : m_Scripts.toArray()) // the page's onload handlers
						if (find(script.getClass(), "onLoad", 0) != null)
							invoke(script, "onLoad", null);
					showStatus(""); // the applet has loaded
				} catch (Throwable e) {
					e.printStackTrace();
					m_Failure = e;
				}
				synchronized (CoursePage.this) {
					m_bStarted = true;
					CoursePage.this.notifyAll();
				}
			}
		};
		t.start();
	}

	/** Waits until the applet's init and start have returned. */
	public synchronized CoursePage waitStarted() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!m_bStarted && System.currentTimeMillis() < end)
			wait(500);
		if (!m_bStarted)
			throw new IllegalStateException("the applet did not start");
		if (m_Failure != null)
			throw new IllegalStateException("the applet failed to start", m_Failure);
		return this;
	}

	public Applet getApplet() {
		return m_Applet;
	}

	/** The page's list or setting of that name, as its script holds it; null when there is none. */
	public String getVar(String name) {
		return m_Vars.get(name);
	}

	public PageScripts getScripts() {
		return m_PageScripts;
	}

	/** The page's control (button, choice...) of that id, or null. */
	public Component getControl(String id) {
		return m_Controls.get(id);
	}

	/** The learner clicks the page's button of that id. */
	public void click(String id) {
		m_PageScripts.userClick(id);
	}

	/** The learner picks another exercise of the unit on the page. */
	public void choose(int index) {
		m_PageScripts.choosePractice(index);
	}

	/** Stops and destroys the applet and closes the window, as leaving the page does. */
	public void close() {
		if (!m_Frame.isDisplayable())
			return;
		m_PageScripts.closeWindows();
		m_Applet.stop();
		m_Applet.destroy();
		m_Frame.dispose();
	}

	/** Calls the applet's public method of that name, as the page's script does. */
	public Object callApplet(String name, Object... args) {
		return invoke(m_Applet, name, args);
	}

	/** True when the applet has a public method of that name taking that many arguments. */
	public boolean appletHas(String name, int argc) {
		return find(m_Applet.getClass(), name, argc) != null;
	}

	static Method find(Class<?> c, String name, int argc) {
		for (Method m : c.getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == argc && m.getDeclaringClass() != Object.class)
				return m;
		return null;
	}

	/** Calls a public method by name, turning script values (Boolean, Number) into its parameter types. */
	static Object invoke(Object target, String name, Object[] args) {
		if (args == null)
			args = new Object[0];
		Method m = find(target.getClass(), name, args.length);
		if (m == null)
			throw new IllegalArgumentException(name + " is not a function");
		Class<?>[] types = m.getParameterTypes();
		Object[] conv = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			if (a instanceof Number && (types[i] == int.class || types[i] == Integer.class))
				a = Integer.valueOf(((Number) a).intValue());
			else if (a instanceof Number && (types[i] == double.class || types[i] == Double.class))
				a = Double.valueOf(((Number) a).doubleValue());
			conv[i] = a;
		}
		try {
			return m.invoke(target, conv);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(name + ": " + e.getCause(), e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(name + ": " + e);
		}
	}

	// JSObject: the page's window, whose functions the applets call

	public Object getMember(String name) {
		// Answers "document" with the window itself, where a browser gives a separate document
		// object.
		if (name.equals("document"))
			return this;
		return m_Vars.get(name);
	}

	public Object call(String name, Object[] args) {
		int argc = args == null ? 0 : args.length;
		for (Object script : m_Scripts)
			if (find(script.getClass(), name, argc) != null && find(JSObject.class, name, argc) == null)
				return invoke(script, name, args);
		// Throws IllegalArgumentException, where netscape.javascript.JSObject.call throws
		// JSException.
		throw new IllegalArgumentException(name + " is not a function of the page");
	}

	// AppletStub

	public boolean isActive() {
		return m_bStarted && m_Frame.isDisplayable();
	}

	public URL getDocumentBase() {
		return m_DocBase;
	}

	public URL getCodeBase() {
		return m_CodeBase;
	}

	public String getParameter(String name) {
		return m_Params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * Ignores the request and keeps the tag's size, where a browser resizes the applet's area.
	 */
	public void appletResize(int width, int height) {
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		// Always null, where a browser's context gives a playable clip.
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().createImage(url);
	}

	public Applet getApplet(String name) {
		return name.equals(m_Applet.getName()) ? m_Applet : null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(m_Applet));
	}

	/**
	 * Does nothing, where a browser opens the URL.
	 */
	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
		m_Status.setText(status);
	}

	/**
	 * Keeps nothing, and getStream always gives null, where a browser's context keeps the stream
	 * under its key.
	 */
	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyList().iterator();
	}

	String getStatus() {
		return m_Status.getText();
	}

	Button addButton(String id, String label) {
		Button b = new Button(label);
		m_Bar.add(b);
		m_Controls.put(id, b);
		return b;
	}

	Checkbox addToggle(String id, String label) {
		Checkbox c = new Checkbox(label);
		m_Bar.add(c);
		m_Controls.put(id, c);
		return c;
	}

	Choice addChoice(String id) {
		Choice c = new Choice();
		m_Bar.add(c);
		m_Controls.put(id, c);
		return c;
	}
}
