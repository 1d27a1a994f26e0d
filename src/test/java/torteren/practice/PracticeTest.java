/*
 * Writes one-off applet pages into the test site and opens them, checking the mode flags Practice
 * derives from UnitID and the test params, and what is built when a unit has no content.
 */
package torteren.practice;

import static org.junit.Assert.*;

import coursepage.CoursePage;
import coursepage.PageTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Practice's own rules: the modes from the unit ID and the page's params, a unit without content. */
public class PracticeTest extends PageTest {

	/** Opens a page of the site with that applet and params, written for the test and removed once read. */
	CoursePage openPage(String code, String params) throws Exception {
		// System.nanoTime in the name gives each written page a name of its own, so a page left
		// from another test is never opened by mistake.
		File f = new File(SITE, "torteren-test-" + System.nanoTime() + ".html");
		String page = "<html><body><applet code=\"torteren.practice." + code + "\" width=\"600\" height=\"400\">\n" + params
				+ "</applet></body></html>\n";
		Files.write(f.toPath(), page.getBytes("UTF-8"));
		try {
			return open(f.getName());
		} finally {
			// Deleting in finally removes the file whether or not open throws; by then the page
			// has been read.
			f.delete();
		}
	}

	@Test
	public void aTestUnitTakesTheParamsAndWithoutContentNothingIsBuilt() throws Exception {
		CoursePage page = openPage("MCQWhole", "<param name=\"UnitID\" value=\"ENG010T\">\n"
				+ "<param name=\"IsItemVisited\" value=\"true\">\n<param name=\"IsTestEnded\" value=\"TRUE\">\n");
		MCQWhole p = (MCQWhole) page.getApplet();
		// ENG010T is taken as a grammar test unit, so both test params are read, and IsTestEnded
		// counts even when written as TRUE.
		assertTrue(p.m_bGrammar);
		assertFalse(p.m_bReading);
		assertTrue(p.m_bTest);
		assertTrue(p.m_bVisited);
		assertTrue(p.m_bTestEnded);
		assertFalse(p.m_bOfflineTest);

		// With no content for this unit, setup never runs: there is no object table and no
		// components, and the page's scripts still report loading.
		assertFalse(p.m_bSetUp);
		assertNull(p.m_htObjects);
		assertEquals(0, p.getComponentCount());
		assertTrue("the page is not told that an exercise is loaded", page.getScripts().isLoading());
	}

	@Test
	public void theTestParamsCountForTestUnitsOnly() throws Exception {
		CoursePage page = openPage("MarkTheTrue", "<param name=\"UnitID\" value=\"enr010a\">\n"
				+ "<param name=\"IsItemVisited\" value=\"true\">\n<param name=\"IsTestEnded\" value=\"true\">\n");
		MarkTheTrue p = (MarkTheTrue) page.getApplet();
		// enr010a is a reading unit but not a test unit, so both test params are ignored even
		// though they are true, and setup completes.
		assertTrue(p.m_bReading);
		assertFalse(p.m_bTest);
		assertFalse(p.m_bVisited);
		assertFalse(p.m_bTestEnded);
		assertTrue(p.m_bSetUp);
	}
}
