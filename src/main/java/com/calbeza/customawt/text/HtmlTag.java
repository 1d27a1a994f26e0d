package com.calbeza.customawt.text;

import java.util.Hashtable;
import java.util.Locale;

/**
 * One parsed tag: its type code, whether it is an end tag, and its attributes. HtmlParser reuses
 * one instance for every tag; HtmlStreamTokenizer.parseTag fills it.
 */
public class HtmlTag {
	/** Type code of a tag that is not in the table; HtmlParser ignores it. */
	public static final int T_UNKNOWN = -1;

	/** Tag names (upper case) and the type codes HtmlParser switches on. */
	static Hashtable m_htTypes = new Hashtable();
	static {
		String[] names = {"B", "BLOCKQUOTE", "BR", "CENTER", "CITE", "DFN", "EM", "H1", "H2", "H3", "H4", "H5", "H6",
			"HR", "I", "LI", "NOBR", "OBJECT", "P", "STRONG", "STYLE", "VAR", "BLANK", "KEY", "MAIN", "REF", "CON",
			"SEGMENT", "UNION", "SPACE", "PAGE", "LIST"};
		// Codes pair with names by position, so both arrays must keep the same length and order.
		int[] types = {8, 15, 17, 19, 20, 27, 32, 40, 41, 42, 43, 44, 45,
			48, 49, 57, 64, 69, 73, 85, 86, 102, 105, 106, 107, 108, 109,
			110, 111, 112, 114, 115};
		for (int i = 0; i < names.length; i++)
			m_htTypes.put(names[i], new Integer(types[i]));
	}

	int m_iType = T_UNKNOWN;
	boolean m_bEndTag;
	/** Attribute values by lower-cased name. */
	Hashtable m_htParams = new Hashtable();

	public HtmlTag() {
	}

	/** Clears the tag and sets its name; the name is matched case-insensitively. */
	void setName(String sName, boolean bEndTag) {
		// Locale.US keeps the case mapping independent of the default locale.
		Object o = m_htTypes.get(sName.toUpperCase(Locale.US));
		m_iType = (o == null) ? T_UNKNOWN : ((Integer) o).intValue();
		m_bEndTag = bEndTag;
		// Clearing here drops the previous tag's attributes from the reused instance; parseTag
		// calls setName before any setParam.
		m_htParams.clear();
	}

	void setParam(String sName, String sValue) {
		m_htParams.put(sName.toLowerCase(Locale.US), sValue);
	}

	public boolean isEndTag() {
		return m_bEndTag;
	}

	public int getTagType() {
		return m_iType;
	}

	public boolean hasParam(String sName) {
		return m_htParams.containsKey(sName.toLowerCase(Locale.US));
	}

	/** Returns the value, or null when the tag has no such attribute. */
	public String getParam(String sName) {
		return (String) m_htParams.get(sName.toLowerCase(Locale.US));
	}

	/** Throws NumberFormatException when the attribute is missing or not a decimal integer. */
	public int getIntParam(String sName) throws NumberFormatException {
		String sValue = getParam(sName);
		if (sValue == null)
			throw new NumberFormatException("missing parameter " + sName);
		// Surrounding whitespace is allowed, so " 12 " gives 12, and a leading sign is accepted.
		return Integer.parseInt(sValue.trim());
	}
}
