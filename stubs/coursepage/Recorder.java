package coursepage;

import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the sound recorder embedded in the course page, and for the learner's microphone:
 * what the learner says is typed into the page's field "The learner says" (Enter gives the
 * utterance; tests call say). RecordSnd starts recording into the file the applet names and
 * answers 1, or 0 when the page's setting recorder is "broken"; the file holds what the learner
 * said while it recorded once StopRecording ends it. PlaySndFile plays a recording back: it shows
 * it in the page's status line for the time its words take, and returns when it is done. The
 * page's speech engine (SpeechEngine) hears the same utterances and records through it.
 */
public class Recorder {
	private final CoursePage m_Page;
	private final boolean m_bWorks;
	final TextField m_Says = new TextField(30);
	private SpeechEngine m_Engine;
	private String m_sFile;
	private String m_sTake = "";
	private final Map<String, String> m_Files = new HashMap<String, String>();
	private final List<String> m_Played = new ArrayList<String>();

	private Recorder(CoursePage page) {
		m_Page = page;
		m_bWorks = !"broken".equals(page.getVar("recorder"));
		m_Says.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				heard(m_Says.getText());
			}
		});
	}

	/** Puts the recorder and the speech engine on a page that holds them (setting recorder). */
	static void install(CoursePage page) {
		if (page.getVar("recorder") == null)
			return;
		Recorder rec = new Recorder(page);
		rec.m_Engine = new SpeechEngine(page, rec);
		page.m_Scripts.add(rec);
		page.m_Scripts.add(rec.m_Engine);
		page.m_Bar.add(new Label("The learner says:"));
		page.m_Bar.add(rec.m_Says);
	}

	/** The recorder of that page, or null. */
	public static Recorder of(CoursePage page) {
		for (Object script : page.m_Scripts)
			if (script instanceof Recorder)
				return (Recorder) script;
		return null;
	}

	/** The learner says that, as typed into the page's field and given with Enter. */
	public void say(final String utterance) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				m_Says.setText(utterance);
				heard(utterance);
			}
		});
	}

	private void heard(String utterance) {
		synchronized (this) {
			if (m_sFile != null)
				m_sTake = utterance;
		}
		m_Engine.heard(utterance);
	}

	/** The recordings played back, each as "file: what it holds". */
	public synchronized List<String> getPlayed() {
		return new ArrayList<String>(m_Played);
	}

	synchronized void start(String file) {
		m_sFile = file;
		m_sTake = "";
	}

	// the page's script functions

	public Double RecordSnd(String file) {
		if (!m_bWorks)
			return Double.valueOf(0);
		start(file);
		return Double.valueOf(1);
	}

	public synchronized void StopRecording() {
		if (m_sFile != null)
			m_Files.put(m_sFile, m_sTake);
		m_sFile = null;
	}

	public void PlaySndFile(String file) throws InterruptedException {
		String take;
		synchronized (this) {
			take = m_Files.get(file);
			m_Played.add(file + ": " + take);
		}
		if (take == null)
			return;
		m_Page.showStatus("Playing " + file + ": " + take);
		Thread.sleep(100 + 100 * take.split("\\s+").length);
		m_Page.showStatus("");
	}
}
