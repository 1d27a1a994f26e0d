package coursepage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the course's web server: serves the sample site on a free port of this machine.
 * Files are served as they are; a request for an archive "x.zip" that is a folder in the site is
 * answered with that folder packed into a zip, entry names being the paths inside the folder in
 * lower case, so the site's data can stay plain text. It also stands in for the server's pages
 * SaveUserState.asp (keeps the posted user state and mark of a test unit, by UnitID) and
 * GetUserState.asp (answers the state saved last for that UnitID, or 404 when there is none).
 */
public class SiteServer implements HttpHandler {
	private static SiteServer s_Server;

	private final File m_Root;
	private final HttpServer m_Http;
	private final Map<String, byte[]> m_States = new HashMap<String, byte[]>();
	private final Map<String, String> m_Marks = new HashMap<String, String>();

	private SiteServer(File root) throws IOException {
		m_Root = root.getCanonicalFile();
		m_Http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_Http.createContext("/", this);
		m_Http.start();
	}

	/** The server of this JVM, started on the first call; the site folder cannot change later. */
	public static synchronized SiteServer get(File root) throws IOException {
		if (s_Server == null)
			s_Server = new SiteServer(root);
		return s_Server;
	}

	public File getRoot() {
		return m_Root;
	}

	/** The URL of a file or folder of the site. */
	public URL getURL(File f) throws IOException {
		String rel = m_Root.toURI().relativize(f.getCanonicalFile().toURI()).getRawPath();
		return new URL("http", "localhost", m_Http.getAddress().getPort(), "/" + rel);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = null;
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			if (path.endsWith("/SaveUserState.asp")) {
				synchronized (this) {
					m_States.put(query.get("UnitID"), readAll(ex.getRequestBody()));
					m_Marks.put(query.get("UnitID"), query.get("UnitMark"));
				}
				body = new byte[0];
			} else if (path.endsWith("/GetUserState.asp")) {
				synchronized (this) {
					body = m_States.get(query.get("UnitID"));
				}
			}
			File f = new File(m_Root, path).getCanonicalFile();
			if (body == null && f.getPath().startsWith(m_Root.getPath())) {
				if (f.isFile())
					body = Files.readAllBytes(f.toPath());
				else if (f.isDirectory() && f.getName().toLowerCase(Locale.US).endsWith(".zip"))
					body = pack(f);
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} finally {
			ex.close();
		}
	}

	/** The mark SaveUserState.asp got last for that unit, or null. */
	public synchronized String getSavedMark(String unitId) {
		return m_Marks.get(unitId);
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq != -1)
					m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1; )
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static byte[] pack(File dir) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		addFolder(zos, dir, "");
		zos.close();
		return bos.toByteArray();
	}

	private static void addFolder(ZipOutputStream zos, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			String name = prefix + files[i].getName().toLowerCase(Locale.US);
			if (files[i].isDirectory())
				addFolder(zos, files[i], name + "/");
			else {
				zos.putNextEntry(new ZipEntry(name));
				zos.write(Files.readAllBytes(files[i].toPath()));
				zos.closeEntry();
			}
		}
	}
}
