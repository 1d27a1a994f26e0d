package coursepage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the speech-recognition engine embedded in the course page (the SR_* script
 * functions). It is there unless the page's setting speechEngine is "off" (SR_isSRAvailable
 * answers 1 or 0). SR_RecognizeFromList takes the phrase list and starts (status 2), recording the
 * learner through the page's Recorder into the file the applet names. When the learner's
 * utterance is given, the engine goes from sleep to run to processing and notifies a result,
 * through the applet's public field m_SRS as the page's event handlers do. The phrase of the list
 * that scores best against the utterance is the one recognised (the score: the words the two have
 * in common, in percent of the longer one); SR_IsPhraseRecognized gives its score for that phrase
 * and 0 for any other.
 */
public class SpeechEngine {
	private final CoursePage m_Page;
	private final Recorder m_Recorder;
	private final boolean m_bThere;
	private int m_iStatus;
	private List<String> m_Phrases = new ArrayList<String>();
	private String m_sRecognised = "";
	private long m_lScore;

	SpeechEngine(CoursePage page, Recorder recorder) {
		m_Page = page;
		m_Recorder = recorder;
		m_bThere = !"off".equals(page.getVar("speechEngine"));
		m_iStatus = m_bThere ? 1 : 0;
	}

	void heard(String utterance) {
		synchronized (this) {
			if (m_iStatus != 2)
				return;
			m_lScore = -1;
			for (String phrase : m_Phrases)
				if (score(phrase, utterance) > m_lScore) {
					m_lScore = score(phrase, utterance);
					m_sRecognised = phrase;
				}
		}
		Object srs;
		try {
			srs = m_Page.getApplet().getClass().getField("m_SRS").get(m_Page.getApplet());
		} catch (Exception e) {
			throw new IllegalStateException("the applet has no m_SRS", e);
		}
		CoursePage.invoke(srs, "OnStateChanged", new Object[] {Double.valueOf(5), Double.valueOf(6)});
		CoursePage.invoke(srs, "OnStateChanged", new Object[] {Double.valueOf(6), Double.valueOf(9)});
		CoursePage.invoke(srs, "OnNotify", new Object[] {Double.valueOf(1)});
	}

	static List<String> words(String text) {
		List<String> l = new ArrayList<String>();
		for (String w : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}']+"))
			if (w.length() > 0)
				l.add(w);
		return l;
	}

	static long score(String phrase, String utterance) {
		List<String> said = words(utterance), want = words(phrase);
		int common = 0;
		for (String w : want)
			if (said.remove(w))
				common++;
		int longer = Math.max(want.size(), common + said.size());
		return longer == 0 ? 0 : Math.round(100.0 * common / longer);
	}

	// the page's script functions

	public Double SR_isSRAvailable() {
		return Double.valueOf(m_bThere ? 1 : 0);
	}

	public synchronized Double SR_Status() {
		return Double.valueOf(m_iStatus);
	}

	public void SR_SetParameter(Long attribute, Long value) {
	}

	public void SR_RecognizeFromList(String list, String recFile) {
		synchronized (this) {
			if (!m_bThere)
				return;
			m_Phrases = Arrays.asList(list.split("<\\*>"));
			m_sRecognised = "";
			m_iStatus = 2;
		}
		m_Recorder.start(recFile);
	}

	public void SR_StopRecognition() {
		synchronized (this) {
			if (m_iStatus != 2)
				return;
			m_iStatus = 1;
		}
		m_Recorder.StopRecording();
	}

	public synchronized Double SR_IsPhraseRecognized(String phrase, Long minScore) {
		return Double.valueOf(phrase.equalsIgnoreCase(m_sRecognised) ? m_lScore : 0);
	}
}
