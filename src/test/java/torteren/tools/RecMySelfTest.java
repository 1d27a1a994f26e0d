package torteren.tools;

import static org.junit.Assert.*;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.util.ComUtil;

import coursepage.CoursePage;
import coursepage.PageTest;
import coursepage.Recorder;

import java.awt.Component;
import java.util.Arrays;

import org.junit.Test;

/** The record-yourself panel on its page, with the page's phrase, player, speech engine and recorder. */
public class RecMySelfTest extends PageTest {

	static GsButton button(RecMySelf r, String name) {
		return (GsButton) ComUtil.findCompByName(r, name);
	}

	static Component bar(RecMySelf r) {
		return ComUtil.findCompByName(r, "PicAcc");
	}

	@Test
	public void theModelPlaysAndTheUtteranceOfThePagesPhraseIsScored() throws Exception {
		CoursePage page = open("recmyself.html");
		final RecMySelf r = (RecMySelf) page.getApplet();
		assertTrue(r.isVisible());
		final GsButton src = button(r, "BtnPlaySrc"), rec = button(r, "BtnRec"), playRec = button(r, "BtnPlayRec");

		click(src);
		assertFalse(rec.isEnabled());
		assertFalse(playRec.isEnabled());
		// Polls every 20 ms for up to 5 seconds until the model's playback releases the source
		// button, so a timeout shows up in the assertion's message.
		for (long end = System.currentTimeMillis() + 5000; src.isPressed() && System.currentTimeMillis() < end; )
			Thread.sleep(20);
		assertFalse("the model has played", src.isPressed());
		assertTrue(rec.isEnabled());

		click(rec);
		assertFalse(playRec.isEnabled());
		Recorder.of(page).say("Excuse me, is this the bus to Oxford?");
		// The button is already released here without a second click, and the bar is shown.
		assertFalse(rec.isPressed());
		assertTrue(bar(r).isVisible());
		assertEquals("7 words of 8", 88, bar(r).getHeight());
		assertTrue(playRec.isEnabled());

		click(rec);
		Recorder.of(page).say("Where is my book?");
		assertFalse(bar(r).isVisible());
		click(playRec);
		// Only the newest take is played back, under the file name sr.wav.
		assertEquals(Arrays.asList("sr.wav: Where is my book?"), Recorder.of(page).getPlayed());
	}

	@Test
	public void withoutTheSpeechEngineTheUtteranceIsRecordedAndPlayedBack() throws Exception {
		CoursePage page = open("recmyself-rec.html");
		RecMySelf r = (RecMySelf) page.getApplet();
		GsButton rec = button(r, "BtnRec");
		click(rec);
		Recorder.of(page).say("Excuse me, is this the train to Oxford?");
		// On this page the button stays pressed after the utterance, so a second click stops the
		// recording and shows the bar.
		assertTrue(rec.isPressed());
		click(rec);
		assertTrue(bar(r).isVisible());
		assertEquals(100, bar(r).getHeight());
		click(button(r, "BtnPlayRec"));
		assertEquals(Arrays.asList("sr.wav: Excuse me, is this the train to Oxford?"), Recorder.of(page).getPlayed());
	}
}
