package eweb.practice;

import static org.junit.Assert.*;

import com.calbeza.customawt.text.PagedRichText;
import com.calbeza.customawt.text.RichText;
import com.calbeza.util.ComUtil;

import coursepage.CoursePage;
import coursepage.PageTest;

import java.awt.Container;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.Test;

/** The grammar pages: the page's instructions, See Explanation in English and in the learner's language. */
public class GrammarPageTest extends PageTest {

	/** The text of the explanation window the page opens on See Explanation. */
	String explanation(String pageFile) throws Exception {
		CoursePage page = open(pageFile);
		page.click("SeeExplanation");
		// The explanation is read from the first window the page has opened.
		Container expl = page.getScripts().getWindows().get(0).getApplet();
		return ((PagedRichText) ComUtil.findCompByName(expl, "all_text")).getSegmentText(1);
	}

	@Test
	public void theExercisesShowThePagesInstructions() throws Exception {
		CoursePage page = open("grammar.html");
		PracticeManager pm = (PracticeManager) page.getApplet();
		assertTrue(pm.m_CurPractice instanceof MCQWhole);
		assertEquals("Choose the past simple form of the verb.", ((RichText) pm.m_CurPractice.getObject("Instruction")).getText());

		page.choose(1);
		assertTrue(pm.m_CurPractice instanceof ClozeWholeGrammar);
		assertEquals("Look at the clock and drag the past simple forms into the sentences.",
				((RichText) pm.m_CurPractice.getObject("Instruction")).getText());
		assertTrue(ComUtil.findCompByName(pm.m_CurPractice, "Picture").isShowing());
	}

	@Test
	public void seeExplanationIsInEnglishOrInTheLocalisationOfLocLang() throws Exception {
		assertEquals("The past simple", explanation("grammar.html"));
		// The localised page gives the localised title followed by the English one in brackets.
		assertEquals("\u041f\u0440\u043e\u0448\u0435\u0434\u0448\u0435\u0435 \u043f\u0440\u043e\u0441\u0442\u043e\u0435 \u0432\u0440\u0435\u043c\u044f (past simple)",
				explanation("grammar-rus.html"));
	}

	@Test
	public void aLayoutObjectOfAnUnknownTypeIsNotBuiltAndLeavesTheObjectBeforeIt() throws Exception {
		PracticeManager pm = (PracticeManager) open("grammar.html").getApplet();
		// Obj_1's type is one the builder does not make. Text, which comes before it, is still
		// built at x=5, but neither Label nor TextLabel after it gets an entry, and InitFailed is
		// put in the table instead.
		String layout = "ItemsProp\n\tObj_0\n\t\tType=TextRichText\n\t\tName=Text\n\t\tx=5\n"
				+ "\tObj_1\n\t\tType=Label\n\t\tName=Label\n\t\tx=100\n\tObj_2\n\t\tType=TextLabel\n\t\tName=TextLabel\n";
		Hashtable objects = pm.constructFromDescription(layout.getBytes("US-ASCII"), false, "ItemsProp");
		assertEquals(5, ((RichText) objects.get("Text")).getX());
		assertEquals(new HashSet<Object>(Arrays.asList("Text", "InitFailed")), objects.keySet());
	}

	@Test
	public void withoutTheLocalisationArchiveTheExplanationIsInEnglish() throws Exception {
		// Without its localisation archive the page falls back to the English text.
		assertEquals("The past simple", explanation("grammar-ger.html"));
	}
}
