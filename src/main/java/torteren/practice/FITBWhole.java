/*
 * Builds a fill-in-the-blank exercise where each blank is filled by picking an item from a
 * drop-down list of that blank's answers. localInit reads each blank's answers from the parsed
 * description and creates one pull-down button and two feedback pictures per blank. It stores
 * these in the inherited m_htObjects under keys ending in the blank number, then rewrites the
 * blank tags with a pixel width and lays out the texts. actionPerformed opens a DropDownList under
 * a blank when its pull-down is clicked and copies the chosen item into the blank word.
 * checkAnswer, seeAnswer, restart and calculateMark each walk the T_BLANK words of every text and
 * compare them with the answer entry prefixed "Correct". In test mode onExit saves the answer
 * order and the user's picks, and localInit restores them on a later visit.
 */
package torteren.practice;

import com.calbeza.customawt.bubble.GsBubble;
import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.scroller.Scroller;
import com.calbeza.customawt.text.DropDownList;
import com.calbeza.customawt.text.FontCache;
import com.calbeza.customawt.text.RichText;
import com.calbeza.customawt.text.Word;
import com.calbeza.util.ComUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Fill-in-the-blank exercise in three layouts picked from markers in the "Instraction" value: FBP
 * (one text under the instruction), FBT (two texts in side-by-side bubbles) and the default
 * FITBWhole (one text inside a scroller). Each blank is a T_BLANK word whose name is its 1-based
 * number.
 */
public class FITBWhole extends Practice {

    /**
     * Count of entries under "Blanks" in the parsed description; it sizes every per-blank array.
     */
    protected int m_iNumBlanks;
    /**
     * Pixel width per blank, computed in localInit as the widest answer plus the larger of
     * pull-down and feedback width plus 3.
     */
    protected int[] m_iBlankSize;
    /**
     * Holds the parser's item count for a blank at first, and is then overwritten with the number
     * of non-empty answers actually kept.
     */
    protected int[] m_iNumItems;
    /**
     * Set to 2 only for the FBT layout; every loop over m_Texts uses it as the bound.
     */
    protected int m_iNumTexts = 1;
    protected String m_sPType;
    /**
     * One row per blank; each entry is the answer text prefixed with "Correct" or with "Incorrect"
     * and its item number, so its kind survives reordering.
     */
    protected String[][] m_sAnswers;
    protected RichText[] m_Texts;
    /**
     * The text that holds the blank whose pull-down was last clicked.
     */
    protected RichText m_CurText;
    /**
     * At most one list is open at a time; every path that closes it hides it, removes it from this
     * component and sets this field to null, and several methods test for null to decide whether a
     * list is open.
     */
    protected DropDownList m_DropDownList;
    /**
     * Blank that receives the text of the item picked from the open list.
     */
    protected Word m_CurBlankWord;
    /**
     * m_Btn, m_pctT and m_pctF act as cursors in localInit: the first blank reuses the template
     * from m_htObjects and each later blank gets a copy of the previous one.
     */
    protected GsButton m_Btn;
    protected Picture m_pctT;
    protected Picture m_pctF;
    /**
     * Scroller holding the single text; built only in the FITBWhole layout.
     */
    protected Scroller m_Box;
    /**
     * Saved state loaded in test mode on a revisit; it holds "Answers" and "UserAnswers" as
     * written by saveUserActivity.
     */
    protected Hashtable m_htUS;
    protected GsBubble[] m_Bubbles;
    /**
     * Region painted white with an optional border in the FBP and FBT layouts; its top and height
     * are set in localInit.
     */
    protected Rectangle m_rcActiveArea;


    /**
     * With bCorrect false, marks each filled blank: it hides the blank's pull-down and shows the T
     * or F feedback picture, depending on whether the text equals the tag-free correct answer,
     * while unfilled blanks get their pull-down disabled. With bCorrect true, it undoes that for
     * another try: right answers stay and lose their T picture, wrong answers are emptied, and
     * every pull-down is enabled and shown again.
     */
    public void checkAnswer(boolean bCorrect) {
        Word word;
        String blankName;
        int blankIndex;
        String correctAnswer;
        int i;
        // The open list is closed first so it does not stay over a blank whose pull-down is about
        // to be hidden or disabled.
        if (m_DropDownList != null) {
            m_DropDownList.setVisible(false);
            this.remove(m_DropDownList);
            m_DropDownList = null;
        }
        if (!bCorrect) {
            for (int k = 0; k < m_iNumTexts; k++) {
                Enumeration enu = m_Texts[k].getWordsOfType(RichText.T_BLANK);
                if (enu != null) {
                    while (enu.hasMoreElements()) {
                        word = (Word) enu.nextElement();
                        blankName = word.getName();
                        if (word.getState()) {
                            // Blank names are 1-based numbers, so blank "3" uses row 2 of
                            // m_sAnswers and m_iNumItems; a non-numeric name throws
                            // NumberFormatException.
                            blankIndex = new Integer(blankName).intValue() - 1;
                            correctAnswer = null;
                            for (i = 0; i < m_iNumItems[blankIndex]; i++) {
                                // substring(7) removes the "Correct" prefix. If no entry has it,
                                // correctAnswer stays null, equals returns false, and the blank is
                                // marked wrong.
                                if (!m_sAnswers[blankIndex][i].startsWith("Correct")) continue;
                                correctAnswer = ComUtil.removeTags(m_sAnswers[blankIndex][i].substring(7));
                                break;
                            }
                            ((GsButton) super.m_htObjects.get(("PullDown" + blankName))).setVisible(false);
                            if (word.getText().equals(correctAnswer)) {
                                ((Picture) super.m_htObjects.get(("FeedbackT" + blankName))).setVisible(true);
                            } else {
                                ((Picture) super.m_htObjects.get(("FeedbackF" + blankName))).setVisible(true);
                            }
                            // Sets m_bUserAct once any filled blank has been checked;
                            // calculateMark outside test mode returns 1 because of it.
                            if (super.m_bUserAct) continue;
                            super.m_bUserAct = true;
                            continue;
                        }
                        ((GsButton) super.m_htObjects.get(("PullDown" + blankName))).setEnabledSt(false);
                    }
                }
            }
        } else {
            for (int k = 0; k < m_iNumTexts; k++) {
                Enumeration enu = m_Texts[k].getWordsOfType(RichText.T_BLANK);
                if (enu != null) {
                    while (enu.hasMoreElements()) {
                        word = (Word) enu.nextElement();
                        blankName = word.getName();
                        if (word.getState()) {
                            blankIndex = new Integer(blankName).intValue() - 1;
                            correctAnswer = null;
                            for (i = 0; i < m_iNumItems[blankIndex]; i++) {
                                if (!m_sAnswers[blankIndex][i].startsWith("Correct")) continue;
                                correctAnswer = ComUtil.removeTags(m_sAnswers[blankIndex][i].substring(7));
                                break;
                            }
                            if (word.getText().equals(correctAnswer)) {
                                ((Picture) super.m_htObjects.get(("FeedbackT" + blankName))).setVisible(false);
                            } else {
                                // A wrong answer goes back to the empty state used by restart:
                                // state false, text empty, selection index -1.
                                word.setState(false);
                                word.setText("");
                                word.setSelStrIndex(-1);
                                word.setPaintStyle(RichText.PS_NORMAL);
                                word.repaint();
                                ((Picture) super.m_htObjects.get(("FeedbackF" + blankName))).setVisible(false);
                            }
                        }
                        // Runs for every blank, filled or not, undoing both the hiding and the
                        // disabling done by the false branch.
                        GsButton btn = (GsButton) super.m_htObjects.get(("PullDown" + blankName));
                        btn.setEnabledSt(true);
                        btn.setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Builds the whole exercise in order: layout data, layout type, instruction, per-blank
     * controls and answers, texts with sized blank tags, control positions, container sizes, then
     * restored user state. Each early return leaves m_bCreated false.
     */
    public void localInit() {
        this.setAppletName("FITBWhole");
        super.localInit();
        if (!super.m_bSetUp) {
            return;
        }
        // m_sLayoutName is set just before processLDF; the returned bLDDF bytes feed every
        // constructFromDescription call below.
        super.m_sLayoutName = "fitbwhole.lddf";
        byte[] bLDDF = this.processLDF();
        if (bLDDF == null) {
            System.out.println("FITBWhole.init: Initialization error");
            return;
        }
        this.m_iNumBlanks = super.m_Parser.getNumberOfItems("Blanks");
        this.m_iBlankSize = new int[this.m_iNumBlanks];
        this.m_iNumItems = new int[this.m_iNumBlanks];
        this.m_sAnswers = new String[this.m_iNumBlanks][];

        int iHeightIncreaseForInstruction = 0;
        int iBubbleWidth = 0;
        int iMaxTextHeight = 0;
        int iFeedbackWidth = 0;
        int iFeedbackHeight = 0;
        int iPullDownWidth = 0;
        int iPullDownHeight = 0;
        String[][] sTmpArray = new String[this.m_iNumBlanks][];
        StringBuffer sb = new StringBuffer();
        StringBuffer sbTag = new StringBuffer();
        Picture picture = null;
        RichText instruction = null;


        // The layout is chosen from the raw "Instraction" value, while getInstruction supplies the
        // displayed text. FBP is tested first, so a value holding both markers gets FBP.
        String sText = super.m_Parser.getValue("Instraction");
        if (sText.indexOf("<<FBP>>") != -1) {
            this.m_sPType = "FBP";
        } else if (sText.indexOf("<<FBT>>") != -1) {
            this.m_sPType = "FBT";
            this.m_iNumTexts = 2;
        } else {
            this.m_sPType = "FITBWhole";
        }
        sText = this.getInstruction();
        if (!sText.equals("")) {
            instruction = (RichText) super.m_htObjects.get("Instruction");
            this.add(instruction);
            instruction.setMargins(5, 10, 5, 10);
            if (this.m_sPType.equals("FBP") || this.m_sPType.equals("FBT")) {
                instruction.setBackground(Color.white);
            }
            instruction.setText(sText);
            instruction.render(false, false);
            // The instruction shrinks to its preferred height, and the freed space is used to move
            // the Box up. For example, 80 px given and 50 preferred gives 30, so the Box rises 30
            // px.
            iHeightIncreaseForInstruction = (instruction.getSize().height - instruction.getPreferredHeight());
            instruction.setSize(instruction.getSize().width, instruction.getPreferredHeight());
        }
        if (this.m_sPType.equals("FITBWhole")) {
            // Only the FITBWhole layout uses the Box; FBP and FBT place their texts directly.
            Hashtable aControls = this.constructFromDescription(bLDDF, true, "Box");
            this.m_Box = (Scroller) aControls.get("Box");
            Point pt = this.m_Box.getLocation();
            this.m_Box.setLocation(pt.x, pt.y - iHeightIncreaseForInstruction);
            this.m_Box.setMargins(6, 6, 6, 6);
        }

        int iMaxItemsQuantity;
        // These metrics measure answer widths here, and the same default font is measured again
        // for list item widths in actionPerformed.
        Font f = FontCache.getDefaultFont();
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
        for (int j = 0; j < this.m_iNumBlanks; j++) {
            this.m_iBlankSize[j] = 0;
            iMaxItemsQuantity = 0;
            // Item 0 is read as the blank's Correct value and items 1 to n-1 as Incorrect1 to
            // Incorrect(n-1).
            this.m_iNumItems[j] = super.m_Parser.getNumberOfItems(("Blanks\\Blank" + (j + 1)));
            String[] sItems = new String[this.m_iNumItems[j]];

            // Each control is stored under a name ending in the blank number, such as PullDown2;
            // every other method finds the controls by that key.
            if (this.m_Btn == null) {
                this.m_Btn = (GsButton) super.m_htObjects.get("PullDown");
                this.m_Btn.setName(("PullDown" + (j + 1)));
            } else {
                this.m_Btn = this.m_Btn.createCopy(("PullDown" + (j + 1)), true);
            }
            this.add(this.m_Btn);
            super.m_htObjects.put(("PullDown" + (j + 1)), this.m_Btn);
            this.m_Btn.addActionListener(this);
            // The sizes of the last created button and picture are reused for every blank in the
            // width and position sums.
            iPullDownWidth = this.m_Btn.getSize().width;
            iPullDownHeight = this.m_Btn.getSize().height;

            if (this.m_pctT == null) {
                this.m_pctT = (Picture) super.m_htObjects.get("FeedbackT");
                this.m_pctT.setName(("FeedbackT" + (j + 1)));
            } else {
                this.m_pctT = this.m_pctT.createCopy(("FeedbackT" + (j + 1)), true);
            }
            this.add(this.m_pctT);
            super.m_htObjects.put(("FeedbackT" + (j + 1)), this.m_pctT);
            if (this.m_pctF == null) {
                this.m_pctF = (Picture) super.m_htObjects.get("FeedbackF");
                this.m_pctF.setName(("FeedbackF" + (j + 1)));
            } else {
                this.m_pctF = this.m_pctF.createCopy(("FeedbackF" + (j + 1)), true);
            }
            this.add(this.m_pctF);
            super.m_htObjects.put(("FeedbackF" + (j + 1)), this.m_pctF);
            iFeedbackWidth = this.m_pctT.getSize().width;
            iFeedbackHeight = this.m_pctT.getSize().height;

            for (int k = 0; k < this.m_iNumItems[j]; k++) {
                if (k == 0) {
                    sText = super.m_Parser.getValue(("Blanks\\Blank" + (j + 1) + "\\Correct"));
                    if (!sText.equals("")) {
                        // Empty values are skipped, so iMaxItemsQuantity counts only kept answers
                        // and they fill sItems without gaps.
                        sItems[iMaxItemsQuantity] = ("Correct" + sText);
                        // The blank width tracks the widest answer after tags are removed.
                        this.m_iBlankSize[j] = Math.max(this.m_iBlankSize[j], fm.stringWidth(ComUtil.removeTags(sText)));
                        ++iMaxItemsQuantity;
                    }
                    continue;
                }
                sText = super.m_Parser.getValue(("Blanks\\Blank" + (j + 1) + "\\Incorrect" + k));
                if (sText.equals("")) continue;
                sItems[iMaxItemsQuantity] = ("Incorrect" + k + sText);
                this.m_iBlankSize[j] = Math.max(this.m_iBlankSize[j], fm.stringWidth(ComUtil.removeTags(sText)));
                ++iMaxItemsQuantity;
            }
            // Example: widest answer 80 px, pull-down 16 px and feedback 20 px give 80 + 20 + 3 =
            // 103 px.
            this.m_iBlankSize[j] += (Math.max(iPullDownWidth, iFeedbackWidth) + 3);
            // From here m_iNumItems[j] is the kept count. For example, 4 items read with one empty
            // gives 3.
            this.m_iNumItems[j] = iMaxItemsQuantity;
            sTmpArray[j] = new String[this.m_iNumItems[j]];
            this.m_sAnswers[j] = new String[this.m_iNumItems[j]];
            // Only the first iMaxItemsQuantity slots are copied; the non-empty answers fill them in
            // order, so an empty entry leaves no gap.
            for (int i = 0; i < iMaxItemsQuantity; i++) {
                sTmpArray[j][i] = sItems[i];
            }
        }
        // Saved state is read only for a test page visited before; without it the else branch
        // below orders the answers anew.
        if (super.m_bTest && super.m_bVisited) {
            this.m_htUS = (Hashtable) this.getUserState();
        }
        if (super.m_bTest && super.m_bVisited && this.m_htUS != null) {
            String[][] sAnswers = (String[][]) this.m_htUS.get("Answers");
            // Copies m_iNumItems[j] entries per blank from the saved array, so the saved rows must
            // be at least that long.
            for (int j = 0; j < this.m_iNumBlanks; j++) {
                for (int i = 0; i < this.m_iNumItems[j]; i++) {
                    this.m_sAnswers[j][i] = sAnswers[j][i];
                }
            }
        } else {
            for (int j = 0; j < this.m_iNumBlanks; j++) {
                // mixObjectsArray fills m_sAnswers[j] from the kept answers in sTmpArray[j].
                this.mixObjectsArray(sTmpArray[j], this.m_sAnswers[j]);
            }
        }

        String[] sTmpText = new String[this.m_iNumTexts];
        this.m_Texts = new RichText[this.m_iNumTexts];

        int xBub = 10;
        int yBub = 10;
        sText = super.m_Parser.getValue("Text");
        if (this.m_iNumTexts == 1) {
            sTmpText[0] = sText;
        } else {
            // FBT splits "Text" at the 9-character separator "<BR>.<BR>": the first text ends
            // before its first occurrence and the second starts after its last. For example,
            // "A<BR>.<BR>B" gives "A" and "B". The text must contain the separator, or substring
            // throws.
            sTmpText[0] = sText.substring(0, sText.indexOf("<BR>.<BR>"));
            sTmpText[1] = sText.substring(sText.lastIndexOf("<BR>.<BR>") + 9);

            this.m_Bubbles = new GsBubble[this.m_iNumTexts];
            // The 30 px covers a 10 px left edge, a 10 px gap and a 10 px right edge. For example,
            // width 600 gives two 285 px bubbles at x 10 and 305.
            iBubbleWidth = (this.getSize().width - 30) / 2;
        }

        if (this.m_sPType.equals("FBP") || this.m_sPType.equals("FBT")) {
            // The active area starts as this component's bounds, with its top moved to 6 px under
            // the instruction; yBub is offset by the same amount so the texts start inside it.
            this.m_rcActiveArea = new Rectangle(this.getBounds());
            if (instruction != null) {
                this.m_rcActiveArea.y = instruction.getLocation().y + instruction.getSize().height + 6;
                yBub += this.m_rcActiveArea.y;
            }
        }

        for (int nText = 0; nText < this.m_iNumTexts; nText++) {
            if (this.m_sPType.equals("FITBWhole")) {
                // In this layout the text is added to m_Box after sizing, not to this component.
                Hashtable aControls = this.constructFromDescription(bLDDF, false, "Text");
                this.m_Texts[nText] = (RichText) aControls.get("Text");
                this.m_Texts[nText].setName(("Text" + (nText + 1)));
            } else if (this.m_sPType.equals("FBP")) {
                Hashtable aControls = this.constructFromDescription(bLDDF, true, "Text1");
                this.m_Texts[nText] = (RichText) aControls.get("Text");
                this.m_Texts[nText].setName(("Text" + (nText + 1)));
                if (instruction != null) {
                    this.m_Texts[nText].setLocation(this.m_Texts[nText].getLocation().x, yBub);
                }
            } else if (this.m_sPType.equals("FBT")) {
                // The bubble height of 300 is provisional; after the loop both bubbles grow by the
                // same delta to fit the taller text.
                this.m_Bubbles[nText] = new GsBubble();
                this.m_Bubbles[nText].setName(("Bubble" + (nText + 1)));
                this.add(this.m_Bubbles[nText]);
                this.m_Bubbles[nText].setBounds(xBub, yBub, iBubbleWidth, 300);
                if (nText == 0) {
                    this.m_Bubbles[nText].setTailParam(GsBubble.BOTTOM_TAIL, 50, 25, 15, 30);
                } else {
                    this.m_Bubbles[nText].setTailParam(GsBubble.BOTTOM_TAIL, 95, 25, 15, 100);
                }
                this.m_Bubbles[nText].setShaddowMode(true);
                this.m_Bubbles[nText].setShaddowParam(3, new Color(224, 224, 226));
                this.m_Texts[nText] = new RichText(this.getRP());
                this.m_Bubbles[nText].add(this.m_Texts[nText]);
                this.m_Texts[nText].setName(("Text" + (nText + 1)));
                this.m_Texts[nText].setMargins(5, 10, 5, 10);
                // The text fills the bubble's text area, so its starting height comes from the
                // bubble.
                this.m_Texts[nText].setBounds(this.m_Bubbles[nText].getTextArea());
                xBub += iBubbleWidth + 10;
            }

            // This component receives the text's RT_MOUSE_CLICKED events, which close an open
            // list.
            this.m_Texts[nText].addActionListener(this);

            // Rewrite each blank tag with its computed width and move its controls into the text
            sb.setLength(0);
            int iCurPos = 0;
            int nBlank = 0;
            // Each text scans from its start with its own counter and stops after m_iNumBlanks
            // tags or when no further "BLANK" is found.
            while (nBlank < this.m_iNumBlanks) {
                int nIndex = sTmpText[nText].indexOf("BLANK", iCurPos);
                if (nIndex == -1) break;
                // Steps back one character to the tag's opening character, so the copied tag
                // includes it.
                nIndex--;
                sb.append(sTmpText[nText].substring(iCurPos, nIndex));
                int iTagEnd = sTmpText[nText].indexOf('>', nIndex);
                sbTag.append(sTmpText[nText].substring(nIndex, iTagEnd));
                int iEqualPos = sTmpText[nText].indexOf('=', nIndex);
                // iMaxItemsQuantity is reused here as the blank number read between the first '='
                // and the '>'. For example, a tag like <BLANK=2> becomes <BLANK=2 SIZE=103> when
                // m_iBlankSize[1] is 103.
                iMaxItemsQuantity = new Integer(sTmpText[nText].substring(iEqualPos + 1, iTagEnd));
                sbTag.append(" SIZE=" + this.m_iBlankSize[iMaxItemsQuantity - 1] + ">");
                sb.append(sbTag.toString());
                // The blank's controls move from this component into the text, so they use the
                // text's coordinates and scroll with it.
                this.m_Btn = (GsButton) super.m_htObjects.get(("PullDown" + iMaxItemsQuantity));
                this.remove(this.m_Btn);
                this.m_Texts[nText].add(this.m_Btn);
                this.m_pctT = (Picture) super.m_htObjects.get(("FeedbackT" + iMaxItemsQuantity));
                this.remove(this.m_pctT);
                this.m_Texts[nText].add(this.m_pctT);
                this.m_pctF = (Picture) super.m_htObjects.get(("FeedbackF" + iMaxItemsQuantity));
                this.remove(this.m_pctF);
                this.m_Texts[nText].add(this.m_pctF);
                ++nBlank;
                sbTag.setLength(0);
                // Scanning resumes after the tag's '>', and the text after the last tag is
                // appended below.
                iCurPos = iTagEnd + 1;
            }
            sb.append(sTmpText[nText].substring(iCurPos));
            this.m_Texts[nText].setText(sb.toString());
            this.m_Texts[nText].render(false, false);
            int iHeight = this.m_Texts[nText].getPreferredHeight();
            if (this.m_sPType.equals("FITBWhole")) {
                // Adds room under the last blank for its drop-down list, one font line per item
                // plus 10 px. The loop stops at the blank named m_iNumBlanks; if no blanks were
                // found, lastBlank stays null and the height below throws.
                iMaxItemsQuantity = this.m_iNumItems[this.m_iNumBlanks - 1] * fm.getHeight() + 10;
                Enumeration enu = this.m_Texts[nText].getWordsOfType(RichText.T_BLANK);
                Word lastBlank = null;
                if (enu != null) {
                    while (enu.hasMoreElements()) {
                        lastBlank = (Word) enu.nextElement();
                        if (!lastBlank.getName().equals("" + this.m_iNumBlanks)) continue;
                        break;
                    }
                }
                int iLocalHeight = lastBlank.getLocation().y + lastBlank.getSize().height + iMaxItemsQuantity;
                // The text takes the larger of its rendered height and the bottom of the last
                // blank plus its list height.
                iHeight = Math.max(iHeight, iLocalHeight);
                this.m_Texts[nText].setSize(this.m_Texts[nText].getSize().width, iHeight);
            } else if (this.m_sPType.equals("FBP")) {
                // FBP simply takes the text's preferred height.
                this.m_Texts[nText].setSize(this.m_Texts[nText].getSize().width, iHeight);
            } else if (this.m_sPType.equals("FBT")) {
                // FBT only records the tallest text here; both texts and bubbles are resized after
                // the loop.
                iMaxTextHeight = Math.max(iMaxTextHeight, iHeight);
            }

            Enumeration enu = this.m_Texts[nText].getWordsOfType(RichText.T_BLANK);
            if (enu == null) continue;
            while (enu.hasMoreElements()) {
                Word word = (Word) enu.nextElement();
                String sName = word.getName();
                Component pullDown = (Component) super.m_htObjects.get(("PullDown" + sName));
                // Pull-down and feedback pictures are right-aligned to the blank word's right
                // edge. For example, a word at x 40 and 103 px wide with a 16 px pull-down gives x
                // 127. The pictures are only positioned here; checkAnswer shows them.
                pullDown.setLocation(word.getLocation().x + word.getSize().width - iPullDownWidth, word.getLocation().y + 3);
                pullDown.setVisible(true);
                ((Component) super.m_htObjects.get(("FeedbackT" + sName))).setLocation(word.getLocation().x + word.getSize().width - iFeedbackWidth, word.getLocation().y + 3);
                ((Component) super.m_htObjects.get(("FeedbackF" + sName))).setLocation(word.getLocation().x + word.getSize().width - iFeedbackWidth, word.getLocation().y + 5);
            }
        }
        if (this.m_sPType.equals("FBT")) {
            // The delta is measured from the first text's current height. For example, a 270 px
            // text area with a tallest text of 320 gives 50, so both bubbles grow from 300 to 350.
            int iDelta = iMaxTextHeight - this.m_Texts[0].getSize().height;
            for (int i = 0; i < this.m_iNumTexts; ++i) {
                this.m_Texts[i].setSize(this.m_Texts[i].getSize().width, this.m_Texts[i].getSize().height + iDelta);
                this.m_Bubbles[i].setSize(this.m_Bubbles[i].getSize().width, this.m_Bubbles[i].getSize().height + iDelta);
            }
        }
        if (this.m_sPType.equals("FITBWhole")) {
            // Space from the Box top to 6 px above the bottom. The Box fits the text plus margins
            // when that fits; otherwise it takes all the space and the Scroller holds the rest.
            // For example, 300 available and 250 + 12 needed gives 262.
            int height = this.getSize().height - this.m_Box.getLocation().y - 6;
            Insets insets = this.m_Box.getMargins();
            int iTextHeight = this.m_Texts[0].getSize().height;
            if (height > iTextHeight + insets.top + insets.bottom) {
                this.m_Box.setSize(this.m_Box.getSize().width, iTextHeight + insets.top + insets.bottom);
            } else {
                this.m_Box.setSize(this.m_Box.getSize().width, height);
            }
            this.m_Box.add(this.m_Texts[0]);
            // The background is inset 10 px at each side and reaches 6 px below the Box.
            super.m_rcBackground = new Rectangle(10, 0, this.getSize().width - 20, this.m_Box.getLocation().y + this.m_Box.getSize().height + 6);
        } else if (this.m_sPType.equals("FBP") || this.m_sPType.equals("FBT")) {
            sText = super.m_Parser.getValue("Media");
            // The picture loads a .gif named after the "Media" file name without its extension
            // from the getContFN archive. It is centred and placed 10 px under the text or the
            // bubbles.
            if (!sText.equals("")) {
                picture = new Picture(this.getRP());
                this.add(picture);
                picture.setName("Picture");
                picture.setZipArchive(this.getContFN());
                picture.setAssociatedFile((ComUtil.extractFileNameWithoutExt(sText, File.separatorChar) + ".gif"));
                if (!picture.init()) {
                    System.err.println("FITBWhole.localInit: Initialization error for picture: " + sText);
                    // A failed load returns before the active area, background, user answers and
                    // m_bCreated are set.
                    return;
                }
                Dimension d = picture.getGraphicsSize();
                int xPic = (this.getSize().width - d.width) / 2;
                yBub = 0;
                if (this.m_sPType.equals("FBP")) {
                    yBub = this.m_Texts[0].getLocation().y + this.m_Texts[0].getSize().height + 10;
                } else if (this.m_sPType.equals("FBT")) {
                    yBub = this.m_Bubbles[0].getLocation().y + this.m_Bubbles[0].getSize().height + 10;
                }
                picture.setBounds(xPic, yBub, d.width, d.height);
            }

            // Uses the picture to close the active area; with no "Media" value, picture stays null
            // and the area closes under the text or the bubbles.
            if (picture != null) {
                this.m_rcActiveArea.height = yBub + picture.getSize().height + 10 - this.m_rcActiveArea.y;
            } else if (this.m_sPType.equals("FBP")) {
                this.m_rcActiveArea.height = this.m_Texts[0].getLocation().y + this.m_Texts[0].getSize().height + 10 - this.m_rcActiveArea.y;
            } else {
                this.m_rcActiveArea.height = this.m_Bubbles[0].getLocation().y + this.m_Bubbles[0].getSize().height + 10 - this.m_rcActiveArea.y;
            }
            // The background ends 6 px below the active area.
            super.m_rcBackground = new Rectangle(10, 0, this.getSize().width - 20, this.m_rcActiveArea.y + this.m_rcActiveArea.height + 6);
        }
        // User answers are restored after layout, when the blank words exist; if the test has
        // ended, feedback is shown at once through checkAnswer(false).
        if (super.m_bTest && super.m_bVisited) {
            this.seeUserAnswer();
            if (super.m_bTestEnded) {
                this.checkAnswer(false);
            }
        }
        // Reached only when no early return happened.
        super.m_bCreated = true;
    }

    /**
     * In FBP and FBT only, the active area is filled white over the base painting. The optional
     * border is drawn 1 px smaller so its right and bottom edges stay inside the area.
     */
    public void paintLocalApplet(Graphics g) {
        super.paintLocalApplet(g);
        if (this.m_sPType.equals("FBP") || this.m_sPType.equals("FBT")) {
            Color oldColor = g.getColor();
            g.setColor(Color.white);
            g.fillRect(this.m_rcActiveArea.x, this.m_rcActiveArea.y, this.m_rcActiveArea.width, this.m_rcActiveArea.height);
            g.setColor(oldColor);
            if (super.m_clrBorder != null) {
                oldColor = g.getColor();
                g.setColor(super.m_clrBorder);
                g.drawRect(this.m_rcActiveArea.x, this.m_rcActiveArea.y, this.m_rcActiveArea.width - 1, this.m_rcActiveArea.height - 1);
                g.setColor(oldColor);
            }
        }
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // BTN_CLICKED comes from a pull-down. A second click while a list is open only closes it.
        if (event.getID() == GsButton.BTN_CLICKED) {
            if (this.m_DropDownList != null) {
                this.m_DropDownList.setVisible(false);
                this.remove(this.m_DropDownList);
                this.m_DropDownList = null;
                return;
            }
            // substring(8) drops the 8-character "PullDown" prefix from the command, leaving the
            // blank number that is matched against word names.
            String sBlankName = event.getActionCommand().substring(8);
            // The parent is a RichText because localInit moved each pull-down into its text.
            this.m_CurText = (RichText) ((GsButton) source).getParent();
            Word curBlank = null;
            Point location = null;
            // The list is added to this component, so location is the text's origin in this
            // component's coordinates: Box plus text offset for FITBWhole, the text for FBP, and
            // the bubble for FBT.
            if (this.m_sPType.equals("FITBWhole")) {
                location = this.m_Box.getLocation();
                Point pt = this.m_CurText.getLocation();
                location.translate(pt.x, pt.y);
            } else if (this.m_sPType.equals("FBP")) {
                location = this.m_CurText.getLocation();
            } else {
                location = this.m_CurText.getParent().getLocation();
            }
            // If no name matches, curBlank ends as the last blank seen; it is null only when the
            // text has no blanks.
            Enumeration enu = this.m_CurText.getWordsOfType(RichText.T_BLANK);
            if (enu != null) {
                while (enu.hasMoreElements()) {
                    curBlank = (Word) enu.nextElement();
                    if (!curBlank.getName().equals(sBlankName)) continue;
                    break;
                }
            }
            if (curBlank != null) {
                this.m_CurBlankWord = curBlank;
                this.m_DropDownList = new DropDownList(this.getRP());
                this.m_DropDownList.addActionListener(this);
                this.m_DropDownList.setDrawBorder(true);
                this.m_DropDownList.setRoundBorder(true);
                this.m_DropDownList.setBorderArc(7, 7);
                this.m_DropDownList.setBorderColor(new Color(102, 102, 102));
                this.m_DropDownList.setFillFrame(true);
                this.m_DropDownList.setBackground(Color.white);

                this.m_DropDownList.setCurBlank(curBlank);


                Font f = FontCache.getDefaultFont();
                FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);

                StringBuffer taggedItems = new StringBuffer();
                String item = null;
                // Items keep m_sAnswers order, so a list index maps to an answer index. The
                // prefixes are dropped: 7 characters for "Correct", and 10 for "Incorrect" plus a
                // one-digit number.
                int nBlankIndex = new Integer(curBlank.getName()).intValue() - 1;
                int iMaxItemWidth = 0;
                for (int i = 0; i < this.m_iNumItems[nBlankIndex]; ++i) {
                    item = this.m_sAnswers[nBlankIndex][i].startsWith("Correct") ? this.m_sAnswers[nBlankIndex][i].substring(7) : this.m_sAnswers[nBlankIndex][i].substring(10);
                    taggedItems.append("<SEGMENT num=" + (i + 1) + " stylenum=3>" + item + "</SEGMENT><BR>");
                    int itemWidth = fm.stringWidth(ComUtil.removeTags(item));
                    if (itemWidth > iMaxItemWidth) {
                        iMaxItemWidth = itemWidth;
                    }
                }
                this.m_DropDownList.setText(taggedItems.toString());

                // Width is the widest item plus the list margins plus 1, but never narrower than
                // the blank. For example, 70 + 4 + 4 + 1 = 79 is raised to a 103 px blank.
                int iWidth = iMaxItemWidth + this.m_DropDownList.getMargins().left + this.m_DropDownList.getMargins().right + 1;
                if (iWidth < curBlank.getSize().width) {
                    iWidth = curBlank.getSize().width;
                }

                // The list opens under the blank's left edge with a 200 px working height, which
                // is replaced by its preferred height after rendering. Index 0 puts it in front of
                // the other children.
                this.m_DropDownList.setBounds(location.x + curBlank.getLocation().x, location.y + curBlank.getLocation().y + curBlank.getSize().height, iWidth, 200);
                this.add(this.m_DropDownList, 0);
                this.m_DropDownList.render(false, false);

                Dimension size = this.m_DropDownList.getSize();
                this.m_DropDownList.setSize(size.width, this.m_DropDownList.getPreferredHeight());

                this.m_DropDownList.setVisible(true);

                // When the blank is already filled, its stored selection index is selected,
                // highlighted and repainted in the list.
                if (this.m_CurBlankWord.getState()) {
                    this.m_DropDownList.setSelString(this.m_CurBlankWord.getSelStrIndex());
                    this.m_DropDownList.setStringPaintStyle(this.m_CurBlankWord.getSelStrIndex(), RichText.PS_HIGHLIGHT, true);
                    this.m_DropDownList.paintString(this.m_CurBlankWord.getSelStrIndex());
                }
            }
        } else if (event.getID() == RichText.RT_MOUSE_CLICKED) {
            if (source instanceof DropDownList) {
                // paramLow is the clicked item word. If it is null, the list stays open.
                Word wResult = (Word) ((MPEvent) event).getParamLow();
                if (wResult != null) {
                    // The item text is copied as shown; checkAnswer and calculateMark compare it
                    // with the Correct entry after tags are removed.
                    this.m_CurBlankWord.setText(wResult.getText());
                    this.m_CurBlankWord.setState(true);
                    this.m_CurBlankWord.setPaintStyle(RichText.PS_NORMAL);
                    this.m_CurBlankWord.repaint();

                    this.m_DropDownList.setVisible(false);
                    this.remove(this.m_DropDownList);
                    this.m_DropDownList = null;

                    this.m_CurText = null;
                    return;
                }
            } else {
                // A click on a text only closes an open list.
                this.m_CurText = (RichText) source;
                if (this.m_DropDownList != null) {
                    this.m_DropDownList.setVisible(false);
                    this.remove(this.m_DropDownList);
                    this.m_DropDownList = null;
                    return;
                }
            }
        } else {
            // Events other than pull-down and text clicks go to the base class.
            super.actionPerformed(event);
        }

    }

    /**
     * Closes any open list and empties every filled blank, hiding its feedback and re-enabling its
     * pull-down. Blanks never filled are skipped, so their controls keep their current state.
     */
    public void restart() {
        if (this.m_DropDownList != null) {
            this.m_DropDownList.setVisible(false);
            this.remove(this.m_DropDownList);
            this.m_DropDownList = null;
        }
        for (int i = 0; i < this.m_iNumTexts; ++i) {
            Enumeration enu = this.m_Texts[i].getWordsOfType(RichText.T_BLANK);
            if (enu == null) continue;
            while (enu.hasMoreElements()) {
                Word word = (Word) enu.nextElement();
                if (!word.getState()) continue;
                word.setState(false);
                word.setText("");
                word.setSelStrIndex(-1);
                word.setPaintStyle(RichText.PS_NORMAL);
                word.repaint();
                String sName = word.getName();
                ((Picture) super.m_htObjects.get(("FeedbackT" + sName))).setVisible(false);
                ((Picture) super.m_htObjects.get(("FeedbackF" + sName))).setVisible(false);
                GsButton btn = (GsButton) super.m_htObjects.get(("PullDown" + sName));
                btn.setEnabledSt(true);
                btn.setVisible(true);
            }
        }
    }

    /**
     * With bReset false, fills each blank with its correct answer in PS_SELECTED and hides the
     * pull-downs. With bReset true, resets instead.
     */
    public void seeAnswer(boolean bReset) {
        if (!bReset) {
            if (this.m_DropDownList != null) {
                this.m_DropDownList.setVisible(false);
                this.remove(this.m_DropDownList);
                this.m_DropDownList = null;
            }
            for (int i = 0; i < this.m_iNumTexts; ++i) {
                Enumeration enu = this.m_Texts[i].getWordsOfType(RichText.T_BLANK);
                if (enu == null) continue;
                while (enu.hasMoreElements()) {
                    Word word = (Word) enu.nextElement();
                    String sName = word.getName();
                    // Finds the correct answer as checkAnswer does; sCorrect stays null when no
                    // entry is prefixed "Correct".
                    int iIndex = new Integer(sName).intValue() - 1;
                    String sCorrect = null;
                    String sTmp = null;
                    for (int j = 0; j < this.m_iNumItems[iIndex]; ++j) {
                        if (!this.m_sAnswers[iIndex][j].startsWith("Correct")) continue;
                        sTmp = this.m_sAnswers[iIndex][j].substring(7);
                        sCorrect = ComUtil.removeTags(sTmp);
                        break;
                    }
                    // A filled blank with the right text keeps it. Every blank ends filled and in
                    // PS_SELECTED, so a later restart through seeAnswer(true) empties all of them.
                    if (word.getState()) {
                        if (!word.getText().equals(sCorrect)) {
                            word.setText(sCorrect);
                        }
                    } else {
                        word.setText(sCorrect);
                        word.setState(true);
                    }
                    word.setPaintStyle(RichText.PS_SELECTED);
                    ((GsButton) super.m_htObjects.get(("PullDown" + sName))).setVisible(false);
                    word.repaint();
                }
            }
        } else {
            this.restart();
        }
    }

    /**
     * "Answers" stores the m_sAnswers array so a revisit keeps the same answer order.
     * "UserAnswers" holds one string per blank number and null for unfilled blanks.
     */
    private void saveUserActivity(Hashtable ht) {
        ht.put("Answers", this.m_sAnswers);
        String[] sUA = new String[this.m_iNumBlanks];
        for (int i = 0; i < this.m_iNumTexts; ++i) {
            Enumeration enu = this.m_Texts[i].getWordsOfType(RichText.T_BLANK);
            if (enu == null) continue;
            while (enu.hasMoreElements()) {
                Word word = (Word) enu.nextElement();
                if (!word.getState()) continue;
                int iIndex = new Integer(word.getName()).intValue() - 1;
                sUA[iIndex] = word.getText();
            }
        }
        ht.put("UserAnswers", sUA);
    }

    /**
     * Refills blanks from the saved "UserAnswers" and skips null entries. It does nothing outside
     * test mode or without saved state, and localInit calls it only after the texts are built.
     */
    public void seeUserAnswer() {
        if (!super.m_bTest || this.m_htUS == null) {
            return;
        }
        String[] sUA = (String[]) this.m_htUS.get("UserAnswers");
        for (int i = 0; i < this.m_iNumTexts; ++i) {
            Enumeration enu = this.m_Texts[i].getWordsOfType(RichText.T_BLANK);
            if (enu == null) continue;
            while (enu.hasMoreElements()) {
                Word word = (Word) enu.nextElement();
                int iIndex = new Integer(word.getName()).intValue() - 1;
                if (sUA[iIndex] == null) continue;
                word.setText(sUA[iIndex]);
                word.setState(true);
                word.setPaintStyle(RichText.PS_NORMAL);
                word.repaint();
            }
        }
    }

    /**
     * In test mode, the answer order and picks go into a new table passed to saveUserState;
     * localInit reads them back through getUserState on a later visit.
     */
    public void onExit() {
        if (super.m_bTest) {
            Hashtable ht = new Hashtable();
            this.saveUserActivity(ht);
            this.saveUserState(ht);
        }
    }

    /**
     * In test mode, returns the percentage of all blanks answered right, with unfilled blanks
     * counting as wrong. For example, 3 right of 4 gives 300 / 4 = 75, and 2 of 3 gives 66.67,
     * truncated to 66. Outside test mode it returns 1 once m_bUserAct is set, otherwise 0.
     */
    public int calculateMark() {
        if (super.m_bTest) {
            float fResult = 0.0f;
            for (int i = 0; i < this.m_iNumTexts; ++i) {
                Enumeration enu = this.m_Texts[i].getWordsOfType(RichText.T_BLANK);
                if (enu == null) continue;
                while (enu.hasMoreElements()) {
                    Word word = (Word) enu.nextElement();
                    if (!word.getState()) continue;
                    int iIndex = new Integer(word.getName()).intValue() - 1;
                    String sCorrect = null;
                    for (int k = 0; k < this.m_iNumItems[iIndex]; ++k) {
                        if (!this.m_sAnswers[iIndex][k].startsWith("Correct")) continue;
                        String sTmp = this.m_sAnswers[iIndex][k].substring(7);
                        sCorrect = ComUtil.removeTags(sTmp);
                        break;
                    }
                    if (!word.getText().equals(sCorrect)) continue;
                    fResult += 100.0f;
                }
            }
            // The division is in float, so with zero blanks it gives NaN, which the int cast turns
            // into 0.
            return (int) (fResult / this.m_iNumBlanks);
        }
        return super.m_bUserAct ? 1 : 0;
    }


}
