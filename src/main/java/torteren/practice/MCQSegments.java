/*
 * Builds and runs a multiple-choice exercise made of segments: each segment has a Play button, a
 * text and a shuffled list of answers, and each answer has a check button and a pair of
 * right/wrong feedback pictures. localInit reads the segments from the parser, renders each one as
 * a RichText with embedded objects, stacks the segments vertically and moves them into a scroller.
 * Buttons, pictures and segments are shared through m_htObjects under names built from the segment
 * index i and the answer index j, such as "Check" + i + j, and the other methods look them up by
 * those names, so localInit must have completed first. actionPerformed keeps the check buttons and
 * the highlighted answer text in step, checkAnswer and seeAnswer show or undo results, and restart
 * clears them.
 */
package torteren.practice;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.scroller.Scroller;
import com.calbeza.customawt.text.RichText;
import com.calbeza.customawt.text.Word;

import eweb.EDWBaseApplet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

public class MCQSegments extends Practice
{
    public MCQSegments()
    {
    }

    /**
     * One RichText per segment, named "Segment" + (i + 1); actionPerformed reads the segment index
     * back from that name.
     */
    protected RichText[] m_Segments;
    /**
     * Number of non-empty answers in each segment, since localInit drops empty answer texts; every
     * loop over a segment's check buttons and feedback pictures is bounded by it.
     */
    protected int[] m_nNumAnswers;
    /**
     * Answer texts of each segment in their mixed display order, with the "_Yes" tag already
     * removed.
     */
    protected String[][] m_sAnswers;
    /**
     * Parallel to m_sAnswers: true where that mixed answer was marked correct.
     */
    protected boolean[][] m_bIsCorrect;
    /**
     * True when a segment has exactly one correct answer; then pressing one check button releases
     * the others, and an unpressed correct answer gets no picture at check time.
     */
    protected boolean[] m_bRadio;
    protected int m_nMargins = 0;
    protected Rectangle m_rcSegments;
    /**
     * Most recently created right-answer picture; the first answer renames the layout's template
     * and each later answer gets a copy of the previous one.
     */
    protected Picture m_pctT;
    /**
     * Same scheme as m_pctT, for the wrong-answer picture.
     */
    protected Picture m_pctF;
    /**
     * Scroller that ends up holding all segments; localInit sizes it to the content or to the room
     * left in the panel.
     */
    protected Scroller m_Box;

    /**
     * With false, marks results and locks the exercise: each pressed answer shows its right or
     * wrong picture, and in a segment with several correct answers an unpressed correct one shows
     * the wrong picture as missed. With true, undoes that but keeps the pressed correct answers:
     * wrong choices are released and repainted normal, and the pictures shown are hidden again.
     */
    public void checkAnswer(boolean bSeeAnswer)
    {
        if (!bSeeAnswer)
        {
            for (int i = 0; i < m_iNumSegments; i++)
            {
                m_Segments[i].setEnabled(false);
                for (int j = 0; j < m_nNumAnswers[i]; j++)
                {
                    GsButton gbTmp = (GsButton)m_htObjects.get("Check" + i + j);
                    if (gbTmp.isPressed())
                    {
                        if (m_bIsCorrect[i][j])
                            ((Picture)m_htObjects.get("FeedbackT" + i + j)).setVisible(true);
                        else
                            ((Picture)m_htObjects.get("FeedbackF" + i + j)).setVisible(true);

                        // Any pressed answer counts as user activity.
                        if (!m_bUserAct)
                            m_bUserAct = true;
                    }
                    else
                    {
                        // Only segments with several correct answers flag a missed correct answer.
                        if (m_bIsCorrect[i][j] && !m_bRadio[i])
                            ((Picture)m_htObjects.get("FeedbackF" + i + j)).setVisible(true);
                    }
                    // Each button is disabled, pressed or not, so no choice can change after
                    // checking.
                    gbTmp.setEnabledSt(false);
                }
            }
        }
        else
        {
            for (int i = 0; i < m_iNumSegments; i++)
            {
                m_Segments[i].setEnabled(true);
                for (int j = 0; j < m_nNumAnswers[i]; j++)
                {
                    GsButton gbTmp = (GsButton)m_htObjects.get("Check" + i + j);
                    gbTmp.setEnabledSt(true);
                    if (gbTmp.isPressed())
                    {
                        if (m_bIsCorrect[i][j])
                        {
                            ((Picture)m_htObjects.get("FeedbackT" + i + j)).setVisible(false);

                        }
                        else
                        {
                            // Text segments are numbered from 1 (SEGMENT num=j+1 in localInit),
                            // hence j + 1 for answer j.
                            gbTmp.setPressed(false, false, true);
                            ((Picture)m_htObjects.get("FeedbackF" + i + j)).setVisible(false);
                            m_Segments[i].paintSegment(j + 1, RichText.PS_NORMAL);
                            m_Segments[i].setSegmPermPaintStyle(j + 1, RichText.PS_NORMAL);
                        }
                    }
                    else
                    {
                        if (m_bIsCorrect[i][j] && !m_bRadio[i])
                            ((Picture)m_htObjects.get("FeedbackF" + i + j)).setVisible(false);
                        m_Segments[i].paintSegment(j + 1, RichText.PS_NORMAL);
                        m_Segments[i].setSegmPermPaintStyle(j + 1, RichText.PS_NORMAL);
                    }
                }
            }
        }
    }

    /**
     * Builds the whole exercise; on a missing layout, or on a segment without a correct answer, it
     * prints a message and returns early, leaving m_bCreated false.
     */
    public void localInit()
    {
        setAppletName("MCQSegments");
        super.localInit();
        if (!m_bSetUp)
            return;

        m_sLayoutName = "mcqsegm.lddf";
        // Layout description bytes, used below to construct a fresh RichText for each segment.
        byte[] arLD = processLDF();
        if (arLD == null)
        {
            System.out.println("MCQSegments.init: Initialization error");
            return;
        }

        int nInstrHeight = 0, i, j;
        GsButton gbTmp = null;
        StringBuffer htmlInit = new StringBuffer();
        Rectangle r = new Rectangle();
        RichText instruction = null;
        Dimension d;

        String sInstruction = getInstruction();
        if (!sInstruction.equals(""))
        {
            instruction = (RichText)m_htObjects.get("Instruction");
            add(instruction);
            instruction.setMargins(5, 10, 5, 10);
            instruction.setText(sInstruction);
            instruction.render(false, false);
            nInstrHeight = instruction.getPreferredHeight();
            d = instruction.getSize();
            // Example: an instruction laid out 80 high whose text needs 50 gives 30; the
            // instruction shrinks to 50 and the box moves up by 30. A text needing more than the
            // layout height gives a negative value and moves the box down.
            nInstrHeight = d.height - nInstrHeight;
            instruction.setSize(d.width, d.height - nInstrHeight);
        }
        m_Box = (Scroller)m_htObjects.get("Box");
        add(m_Box);
        Point p = m_Box.getLocation();
        m_Box.setLocation(p.x, p.y - nInstrHeight);
        m_Box.setMargins(6, 6, 6, 6);
        m_iNumSegments = m_Parser.getValueInt("NumberSegments");
        m_Segments = new RichText[m_iNumSegments];
        m_nNumAnswers = new int[m_iNumSegments];
        m_sAnswers = new String[m_iNumSegments][];
        String sAnswers[][] = new String[m_iNumSegments][];
        m_iMediaSegments = new int[m_iNumSegments][];
        m_bIsCorrect = new boolean[m_iNumSegments][];
        m_bRadio = new boolean[m_iNumSegments];
        String sItem;
        int iSoundSegm, nNumAnswers = 0, nNumCorrect = 0, nCorrectInd = -1;

        for (i = 0; i < m_iNumSegments; i++)
        {
            // This raw count still includes answers with empty text.
            m_nNumAnswers[i] = m_Parser.getNumberOfItems("Segments\\Segment" + (i + 1) + "\\Answers");
            // This array uses the raw item count; the non-empty answers fill its first slots,
            // which the mixing step takes.
            sAnswers[i] = new String[m_nNumAnswers[i]];
            // Both counters restart for every segment.
            nNumAnswers = nNumCorrect = 0;
            for (j = 0; j < m_nNumAnswers[i]; j++)
            {
                sItem = m_Parser.getValue("Segments\\Segment" + (i + 1) + "\\Answers\\Answer" + (j + 1) + "\\Text");
                if (!sItem.equals(""))
                {
                    nNumAnswers++;
                    sAnswers[i][nNumAnswers - 1] = sItem;
                    // correct answers are tagged with a "_Yes" prefix so they can be found after mixing
                    if (m_Parser.getValue("Segments\\Segment" + (i + 1) + "\\Answers\\Answer" +
                                          (j + 1) + "\\Correct").startsWith("Yes"))
                    {
                        sAnswers[i][nNumAnswers - 1] = "_Yes" + sAnswers[i][nNumAnswers - 1];
                        nNumCorrect++;
                    }
                }
            }
            // From here the count covers only non-empty answers; for example, 5 items of which one
            // has empty text give 4.
            m_nNumAnswers[i] = nNumAnswers;
            m_bIsCorrect[i] = new boolean[nNumAnswers];
            m_sAnswers[i] = new String[nNumAnswers];
            // Returning here ends the whole init, so later segments are not read.
            if (nNumCorrect == 0)
            {
                System.out.println("MCQSegments.init: Missing correct answer for segment " + (i + 1));
                return;
            }
            if (nNumCorrect == 1)
                m_bRadio[i] = true;
            else
                m_bRadio[i] = false;
            // mixObjectsArray fills m_sAnswers[i] from sAnswers[i]; correctness is recovered from
            // the "_Yes" tag afterwards rather than from the original position.
            mixObjectsArray(sAnswers[i], m_sAnswers[i]);
            for (j = 0; j < nNumAnswers; j++)
            {
                if (m_sAnswers[i][j].startsWith("_Yes"))
                {
                    m_bIsCorrect[i][j] = true;
                    // 4 is the length of "_Yes".
                    m_sAnswers[i][j] = m_sAnswers[i][j].substring(4);
                }
            }
        }

        int nTotalHeight = 0;
        Word l = null;
        Enumeration en;
        int iTop = 0;
        GsButton gbCheck = null;
        for (i = 0; i < m_iNumSegments; i++)
        {
            htmlInit.setLength(0);
            // Two slots per segment, From then To; a value of -1 is reported and leaves the slot
            // at 0.
            m_iMediaSegments[i] = new int[2];
            iSoundSegm = m_Parser.getValueInt("Segments\\Segment" + (i + 1) + "\\MediaControl\\From");
            if (iSoundSegm != -1)
                m_iMediaSegments[i][0] = iSoundSegm;
            else
                System.out.println("Illegal number of first sound segment \"" + iSoundSegm + "\"");
            iSoundSegm = m_Parser.getValueInt("Segments\\Segment" + (i + 1) + "\\MediaControl\\To");
            if (iSoundSegm != -1)
                m_iMediaSegments[i][1] = iSoundSegm;
            else
                System.out.println("Illegal number of last sound segment \"" + iSoundSegm + "\"");
            sItem = m_Parser.getValue("Segments\\Segment" + (i + 1) + "\\Text");
            // Every segment is constructed, one with empty text too: it then shows its Play button
            // and its answers only.
            if (sItem != null)
            {
                // A new RichText is built from the layout for each segment; its name is what
                // actionPerformed parses with substring(7), 7 being the length of "Segment".
                m_Segments[i] = (RichText)constructFromDescription(arLD, false, "Segment").get("Segment");
                m_Segments[i].setName("Segment" + (i + 1));
                Point pSegm = m_Segments[i].getLocation();
                // iTop grows by each rendered height, so segments stack top to bottom without
                // gaps.
                m_Segments[i].setLocation(pSegm.x, iTop);
                m_Segments[i].addActionListener(this);
                // The first segment takes the layout's Play button and renames it; each later one
                // copies the previous button.
                if (gbTmp == null)
                {
                    gbTmp = (GsButton)m_htObjects.get("Play");
                    gbTmp.setName("Play" + (i + 1));
                }
                else
                    gbTmp = gbTmp.createCopy("Play" + (i + 1), true);
                m_Segments[i].add(gbTmp);
                m_htObjects.put("Play" + (i + 1), gbTmp);
                gbTmp.addActionListener(this);
                Dimension dButton = gbTmp.getSize();
                int nBtnWidth = dButton.width;
                int nBtnHeight = dButton.height;
                // OBJECT tags reserve space of the component's size in the text; the rendered
                // words later report where each landed, and the real components are moved there.
                htmlInit.append("<OBJECT name=Play" + (i + 1) + " width=" + nBtnWidth + " height=" +
                                nBtnHeight + ">");
                htmlInit.append("<SPACE width=5>");
                htmlInit.append("<BLOCKQUOTE>" + sItem + "</BLOCKQUOTE>");
                htmlInit.append("<BR>");


                for (j = 0; j < m_nNumAnswers[i]; j++)
                {
                    if (m_pctT == null)
                    {
                        m_pctT = (Picture)m_htObjects.get("FeedbackT");
                        m_pctT.setName("FeedbackT" + i + j);
                    }
                    else
                        m_pctT = m_pctT.createCopy("FeedbackT" + i + j, true);
                    m_Segments[i].add(m_pctT);
                    m_htObjects.put("FeedbackT" + i + j, m_pctT);

                    Dimension dFeedbackT = m_pctT.getSize();
                    int nPctTWidth = dFeedbackT.width;
                    int nPctTHeight = dFeedbackT.height;
                    htmlInit.append("<SPACE width=25>");
                    // One placeholder named "Feedback" + i + j serves both the right and the wrong
                    // picture, which are placed at the same spot below.
                    htmlInit.append("<OBJECT name=Feedback" + i + j + " width=" + nPctTWidth + " height=" +
                                    nPctTHeight + ">");
                    htmlInit.append("<SPACE width=5>");

                    if (m_pctF == null)
                    {
                        m_pctF = (Picture)m_htObjects.get("FeedbackF");
                        m_pctF.setName("FeedbackF" + i + j);
                    }
                    else
                        m_pctF = m_pctF.createCopy("FeedbackF" + i + j, true);
                    m_Segments[i].add(m_pctF);
                    m_htObjects.put("FeedbackF" + i + j, m_pctF);

                    // Check buttons follow the same scheme as the pictures: the layout template
                    // first, then copies, each registered so other methods can find it as "Check"
                    // + i + j.
                    if (gbCheck == null)
                    {
                        gbCheck = (GsButton)m_htObjects.get("Check");
                        gbCheck.setName("Check" + i + j);
                    }
                    else
                        gbCheck = gbCheck.createCopy("Check" + i + j, true);
                    m_Segments[i].add(gbCheck);
                    m_htObjects.put("Check" + i + j, gbCheck);
                    gbCheck.addActionListener(this);
                    dButton = gbCheck.getSize();
                    nBtnWidth = dButton.width;
                    nBtnHeight = dButton.height;
                    htmlInit.append("<OBJECT name=Check" + i + j + " width=" + nBtnWidth + " height=" +
                                    nBtnHeight + ">");
                    htmlInit.append("<SPACE width=5>");
                    // Answer j becomes text segment j + 1, the number used for painting and for
                    // mapping a clicked answer back to "Check" + i + j.
                    htmlInit.append("<BLOCKQUOTE><SEGMENT num=" + (j + 1) + " stylenum=10>" + m_sAnswers[i][j] +
                                    "</SEGMENT></BLOCKQUOTE>");
                    }
                m_Segments[i].setText(htmlInit.toString());
                m_Segments[i].render(false, false);
                // Each segment is resized to the height its rendered text needs.
                int nHeight = m_Segments[i].getPreferredHeight();
                Dimension d1 = m_Segments[i].getSize();
                m_Segments[i].setSize(d1.width, nHeight);
                iTop += nHeight;
                // place the embedded objects where the rendered text put their words
                en = m_Segments[i].getWordsOfType(RichText.T_OBJECT);
                while (en != null && en.hasMoreElements())
                {
                    l = (Word)en.nextElement();
                    sItem = l.getItemName();
                    if (sItem.startsWith("Play"))
                    {
                        Component curr = (Component)m_htObjects.get(sItem);
                        curr.setLocation(l.getLocation().x, l.getLocation().y);
                        curr.setVisible(true);
                    }
                    else if (sItem.startsWith("Check"))
                    {
                        Component curr = (Component)m_htObjects.get(sItem);
                        // Check buttons and feedback pictures sit 3 pixels lower than their word;
                        // the Play button sits exactly on it.
                        curr.setLocation(l.getLocation().x, l.getLocation().y + 3);
                        curr.setVisible(true);
                    }
                    else if (sItem.startsWith("Feedback"))
                    {
                        // substring(8) strips "Feedback", leaving the i and j digits; unlike the
                        // buttons, the pictures are not made visible here, only checkAnswer shows
                        // them.
                        Component curr = (Component)m_htObjects.get("FeedbackT" +
                                                                                sItem.substring(8));
                        curr.setLocation(l.getLocation().x, l.getLocation().y + 3);
                        curr = (Component)m_htObjects.get("FeedbackF" +
                                                                                sItem.substring(8));
                        curr.setLocation(l.getLocation().x, l.getLocation().y + 3);
                    }
                }
            }
        }
        nTotalHeight = iTop;
        Dimension dThis = getSize();
        // Room left below the box top, keeping 6 pixels at the bottom. Example: panel 400 high,
        // box at y 100 gives 294; content of 200 plus margins 6 and 6 gives 212, so the box
        // becomes 212 high; content taller than 294 keeps the box at 294 and scrolls.
        iTop = dThis.height - m_Box.getLocation().y - 6;
        Insets insets = m_Box.getMargins();
        if (iTop > nTotalHeight + insets.top + insets.bottom)
            m_Box.setSize(m_Box.getSize().width, nTotalHeight + insets.top + insets.bottom);
        else
            m_Box.setSize(m_Box.getSize().width, iTop);
        // The segments are detached from this panel and added to the scroller only after the box
        // is sized.
        for (i = 0; i < m_iNumSegments; i++)
        {
            remove(m_Segments[i]);
            m_Box.add(m_Segments[i]);
        }
        // The background spans from 10 pixels in on each side down to 6 pixels below the box.
        m_rcBackground = new Rectangle(10, 0, getSize().width - 20, m_Box.getLocation().y +
                                                            m_Box.getSize().height + 6);
        // Only a complete init reaches this flag.
        m_bCreated = true;
    }

    /**
     * Handles clicks on check buttons and on answer text the same way: toggling an answer switches
     * its text between normal and highlighted paint, and in a single-answer segment releases any
     * other pressed answer.
     */
    public void actionPerformed(ActionEvent e)
    {
        String sComm = e.getActionCommand();
        // Commands ending in "Answer" are not check-button clicks and fall through to the else
        // branch.
        if (sComm.startsWith("Check") && !sComm.endsWith("Answer"))
        {
            // Other button events, such as presses before release, are ignored.
            if (e.getID() != GsButton.BTN_CLICKED)
                return;
            GsButton check = (GsButton)e.getSource();
            // The segment index comes from the segment holding the button ("Segment" + (i + 1));
            // everything after "Check" and that index is taken as the answer index.
            int iSegm1 = Integer.parseInt(check.getParent().getName().substring(7)) - 1;
            // Example: button "Check23" inside "Segment3" gives iSegm1 = 2; dropping the 6
            // characters of "Check2" leaves 3, so iSegm2 = 4, the answer's text segment number.
            int iSegm2 = Integer.parseInt(sComm.substring(("Check" + iSegm1).length())) + 1;
            if (!check.isPressed())
            {
                m_Segments[iSegm1].setSegmPermPaintStyle(iSegm2, RichText.PS_NORMAL);
                m_Segments[iSegm1].paintSegment(iSegm2, RichText.PS_NORMAL);
            }
            else
            {
                m_Segments[iSegm1].setSegmPermPaintStyle(iSegm2, RichText.PS_HIGHLIGHT);
                m_Segments[iSegm1].paintSegment(iSegm2, RichText.PS_HIGHLIGHT);
                m_Segments[iSegm1].setSelSegm(iSegm2);
                // Segments with several correct answers allow several pressed buttons, so nothing
                // else changes.
                if (!m_bRadio[iSegm1])
                    return;
                GsButton gb;
                // Single-answer segment: every other pressed button in it is released and its text
                // repainted normal.
                for (int i = 0; i < m_nNumAnswers[iSegm1]; i++)
                {
                    if (i == iSegm2 - 1)
                        continue;

                    gb = (GsButton)m_htObjects.get("Check" + iSegm1 + i);
                    if (gb.isPressed())
                    {
                        gb.setPressed(false, false, true);
                        // Reads what follows "Check" and the segment index: the answer index.
                        int iOther = Integer.parseInt(gb.getName().substring(("Check" + iSegm1).length())) + 1;
                        m_Segments[iSegm1].setSegmPermPaintStyle(iOther, RichText.PS_NORMAL);
                        m_Segments[iSegm1].paintSegment(iOther, RichText.PS_NORMAL);
                    }
                }
            }
        }
        else
        {
            // A click on answer text toggles that answer's check button, then applies the same
            // single-answer rule as a button click.
            if (e.getID() == RichText.RT_MOUSE_CLICKED)
            {
                MPEvent we = (MPEvent)e;
                Word w = (Word)we.getParamLow();
                if (w != null && (w.getType() & RichText.T_SEGMENT) != 0)
                {
                    RichText src = (RichText)e.getSource();
                    // As above, 7 skips "Segment" and the result is the 0-based segment index.
                    int iL = Integer.parseInt(src.getName().substring(7)) - 1;
                    int iSegm2 = w.getSegmNum();
                    // The clicked word's segment number minus one is the answer index j of its
                    // button.
                    GsButton check = (GsButton)m_htObjects.get("Check" + iL + (iSegm2 - 1));
                    if (check.isPressed())
                    {
                        check.setPressed(false, false, true);
                        src.setSegmPermPaintStyle(iSegm2, RichText.PS_NORMAL);
                        src.paintSegment(iSegm2, RichText.PS_NORMAL);
                    }
                    else
                    {
                        check.setPressed(true, false, true);
                        src.setSegmPermPaintStyle(iSegm2, RichText.PS_HIGHLIGHT);
                        src.paintSegment(iSegm2, RichText.PS_HIGHLIGHT);
                        if (!m_bRadio[iL])
                            return;
                        GsButton gb;
                        for (int i = 0; i < m_nNumAnswers[iL]; i++)
                        {
                            if (i == iSegm2 - 1)
                                continue;
                            gb = (GsButton)m_htObjects.get("Check" + iL + i);
                            if (gb.isPressed())
                            {
                                gb.setPressed(false, false, true);
                                int iOther = Integer.parseInt(gb.getName().substring(("Check" + iL).length())) + 1;
                                src.setSegmPermPaintStyle(iOther, RichText.PS_NORMAL);
                                src.paintSegment(iOther, RichText.PS_NORMAL);
                            }
                        }
                    }
                }
            }
            else
                super.actionPerformed(e);
        }
    }

    /**
     * Returns every segment to its unanswered state: segments and buttons enabled, all buttons
     * released, both pictures hidden and every answer painted normal.
     */
    public void restart()
    {
        for (int i = 0; i < m_iNumSegments; i++)
        {
            m_Segments[i].setEnabled(true);
            for (int j = 0; j < m_nNumAnswers[i]; j++)
            {
                GsButton gbTmp = (GsButton)m_htObjects.get("Check" + i + j);
                gbTmp.setEnabledSt(true);
                if (gbTmp.isPressed())
                    gbTmp.setPressed(false, false, true);
                ((Picture)m_htObjects.get("FeedbackT" + i + j)).setVisible(false);
                ((Picture)m_htObjects.get("FeedbackF" + i + j)).setVisible(false);
                m_Segments[i].paintSegment(j + 1, RichText.PS_NORMAL);
                m_Segments[i].setSegmPermPaintStyle(j + 1, RichText.PS_NORMAL);
            }
        }
    }

    /**
     * With false, shows the key: presses exactly the correct answers, paints them PS_SELECTED and
     * the rest normal, and disables everything; with true, calls restart, which also clears
     * whatever the user had chosen before.
     */
    public void seeAnswer(boolean bSeeAnswer)
    {
        if (!bSeeAnswer)
        {
            GsButton gbTmp = null;
            for (int i = 0; i < m_iNumSegments; i++)
            {
                m_Segments[i].setEnabled(false);
                for (int j = 0; j < m_nNumAnswers[i]; j++)
                {
                    gbTmp = (GsButton)m_htObjects.get("Check" + i + j);
                    if (m_bIsCorrect[i][j])
                    {
                        gbTmp.setPressed(true, false, true);
                        m_Segments[i].paintSegment(j + 1, RichText.PS_SELECTED);
                    }
                    else
                    {
                        gbTmp.setPressed(false, false, true);
                        m_Segments[i].paintSegment(j + 1, RichText.PS_NORMAL);
                    }
                    gbTmp.setEnabledSt(false);
                }
            }
        }
        else
            restart();
    }

}
