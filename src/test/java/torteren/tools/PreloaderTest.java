/*
 * Checks preloading two ways. The Preloader applet is run with System.out captured, its painted
 * bar and file count are checked pixel by pixel, and its log lines are checked for each file. An
 * exercise page is opened under a ResponseCache that records the thread and path of every fetch,
 * to see its preload list fetched on the preloading thread.
 */
package torteren.tools;

import static org.junit.Assert.*;

import coursepage.CoursePage;
import coursepage.PageTest;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Preloading: the Preloader applet's page, and EDWBaseApplet's own preloading on an exercise page. */
public class PreloaderTest extends PageTest {

	/** What the applet shows, painted as the screen gets it. */
	static BufferedImage shown(Preloader pl) {
		// paint is called directly, with no screen, into an image of the applet's size; the clip
		// is set first so the whole area is drawn.
		BufferedImage img = new BufferedImage(pl.getWidth(), pl.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setClip(0, 0, img.getWidth(), img.getHeight());
		pl.paint(g);
		g.dispose();
		return img;
	}

	@Test
	public void preloaderLoadsEachFileReportsTheMissingOneAndEndsWithTheFullBar() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		CoursePage page;
		BufferedImage img;
		try {
			page = open("preloader.html");
			Preloader pl = (Preloader) page.getApplet();
			// Sample points for the bar: 12 pixels in from the right edge and pixel 11 from the
			// left, both on row 90.
			int barEnd = pl.getWidth() - 12, barY = 90;
			long end = System.currentTimeMillis() + 10000;
			// Polls every 100 ms for up to ten seconds until the bar's right end has the bar
			// colour; the assert after the loop reports a timeout.
			do {
				Thread.sleep(100);
				img = shown(pl);
			} while ((img.getRGB(barEnd, barY) & 0xFFFFFF) != 0x23AAFF && System.currentTimeMillis() < end);
			assertEquals("the bar is full", 0x23AAFF, img.getRGB(barEnd, barY) & 0xFFFFFF);
			assertEquals(0x23AAFF, img.getRGB(11, barY) & 0xFFFFFF);

			// Draws the expected count line at (10, 50) with the applet's colours and font, then
			// compares rows 36 to 59 pixel by pixel. The count of 5 covers the four loaded files
			// and the missing one.
			BufferedImage count = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics g = count.getGraphics();
			g.setColor(pl.getBackground());
			g.fillRect(0, 0, count.getWidth(), count.getHeight());
			g.setColor(pl.getForeground());
			g.setFont(pl.getFont());
			g.drawString("Retrived 5 file(s) of 5", 10, 50);
			for (int y = 36; y < 60; y++)
				for (int x = 0; x < img.getWidth(); x++)
					assertEquals("the count at " + x + "," + y, count.getRGB(x, y), img.getRGB(x, y));
		} finally {
			// System.out is restored in finally, so a failed assert inside the try does not leave
			// it captured.
			System.setOut(out);
		}
		String base = page.getCodeBase().toString();
		for (String f : new String[] {"Programmers/common.zip", "Content/Reading/enr010/enr010a.zip", "Content/Reading/enr010/enr010b.zip", "pparams.zip"})
			assertTrue(f, log.toString().contains("{" + base + f + " done, size:"));
		// The missing file is logged as an open or reading error, not as done.
		assertTrue(log.toString().contains("open/reading error? {" + base + "Content/Reading/enr010/enr010x.zip}"));
	}

	@Test
	public void anExercisePageQueuesItsPreloadListIntoThePreloadThread() throws Exception {
		final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());
		// The default ResponseCache is consulted on URL fetches that use caches. Returning null
		// from get and put records the fetch but leaves each one to go to the server.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				fetched.add(Thread.currentThread().getName() + ": " + uri.getPath());
				return null;
			}

			public CacheRequest put(URI uri, URLConnection conn) {
				return null;
			}
		});
		List<String> preloaded = new ArrayList<String>();
		// Expected entries, each with the thread name preloading Thread and a path from the page's
		// preload list, including the missing enr010x.
		for (String f : new String[] {"enr010b", "enr010x", "enr010d"})
			preloaded.add("preloading Thread: /Content/Reading/enr010/" + f + ".zip");
		try {
			open("torteren-preload.html");
			long end = System.currentTimeMillis() + 10000;
			while (!fetched.containsAll(preloaded) && System.currentTimeMillis() < end)
				Thread.sleep(100);
		} finally {
			// The cache is removed in finally, so later tests do not keep recording fetches.
			ResponseCache.setDefault(null);
		}
		assertTrue(fetched.toString(), fetched.containsAll(preloaded));
	}
}
