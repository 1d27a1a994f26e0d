package com.calbeza.customawt.text;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits marked-up text into tag and text tokens. A text token is one word (it ends at
 * whitespace or at a tag); the whitespace before each token is kept apart. The tokenizer reads
 * its Reader one character at a time and, after a tag, stops right behind its '>', so a caller may
 * mark the Reader there, reset it later and call initState.
 */
public class HtmlStreamTokenizer {
	/**
	 * Three token types; TT_EOF equals the end-of-stream value of Reader.read.
	 */
	public static final int TT_EOF = -1;
	public static final int TT_TEXT = -2;
	public static final int TT_TAG = -3;

	Reader m_Reader;
	int m_iType = TT_EOF;
	/** Character read past the last text token and not used yet, or -2 when there is none. */
	int m_iPending;
	StringBuffer m_sbValue = new StringBuffer();
	StringBuffer m_sbWhiteSpace = new StringBuffer();

	public HtmlStreamTokenizer(Reader r) {
		m_Reader = r;
		initState();
	}

	/** Forgets the character read ahead, for a Reader that was reset to a tag boundary. */
	public void initState() {
		m_iPending = -2;
	}

	private int read() throws IOException {
		// -2 marks an empty slot because -1 has to stay storable: a word that ends at the end of
		// input leaves -1 here, and the next call returns TT_EOF from it.
		if (m_iPending != -2) {
			int c = m_iPending;
			m_iPending = -2;
			return c;
		}
		return m_Reader.read();
	}

	/** Reads the next token; returns its type, TT_EOF at the end of the text. */
	public int nextToken() throws IOException {
		// Both buffers are reused, so the StringBuffers returned by the getters change with every
		// nextToken call; copy them to keep a value.
		m_sbValue.setLength(0);
		m_sbWhiteSpace.setLength(0);
		int c = read();
		while (c != -1 && Character.isWhitespace((char) c)) {
			m_sbWhiteSpace.append((char) c);
			c = read();
		}
		if (c == -1)
			return m_iType = TT_EOF;
		if (c == '<') {
			// the tag's text runs to its '>'; quoted values may hold one, and a '<' inside opens
			// a nested pair, so a marker such as <<CWP>> is one (unknown) tag
			char quote = 0;
			// depth counts '<' against '>' outside quotes; for <<CWP>> the value becomes "<CWP>",
			// since only the final '>' is dropped.
			int depth = 1;
			while ((c = read()) != -1) {
				if (quote != 0) {
					if (c == quote)
						quote = 0;
				} else if (c == '"' || c == '\'')
					quote = (char) c;
				else if (c == '<')
					depth++;
				else if (c == '>' && --depth == 0)
					break;
				// Quote characters and inner '<' and '>' are kept, so parseTag still sees the
				// quoting.
				m_sbValue.append((char) c);
			}
			// Input that ends inside a tag still yields TT_TAG with the text read so far.
			return m_iType = TT_TAG;
		}
		while (c != -1 && c != '<' && !Character.isWhitespace((char) c)) {
			m_sbValue.append((char) c);
			c = read();
		}
		// The character that ended the word ('<', whitespace or -1) goes to the next call, so the
		// Reader is one character past a text token; only after a tag does it stand at a boundary.
		m_iPending = c;
		return m_iType = TT_TEXT;
	}

	public int getTokenType() {
		return m_iType;
	}

	/** The tag's text between '<' and '>', or the word of a text token. */
	public StringBuffer getStringValue() {
		return m_sbValue;
	}

	public StringBuffer getWhiteSpace() {
		return m_sbWhiteSpace;
	}

	/** Fills tag from a tag token's text such as "/B" or "SEGMENT num=1 stylenum='2'". */
	public static void parseTag(StringBuffer sbTag, HtmlTag tag) {
		String s = sbTag.toString();
		int len = s.length();
		int i = skipSpace(s, 0);
		// Leading whitespace is skipped, so "< /B >" is read as the end tag B.
		boolean bEnd = i < len && s.charAt(i) == '/';
		if (bEnd)
			i++;
		int start = i;
		// The name also stops at '/', so "BR/" gives the name BR followed by a stray '/'.
		while (i < len && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '/')
			i++;
		tag.setName(s.substring(start, i), bEnd);
		while ((i = skipSpace(s, i)) < len) {
			start = i;
			while (i < len && s.charAt(i) != '=' && s.charAt(i) != '/' && !Character.isWhitespace(s.charAt(i)))
				i++;
			String sName = s.substring(start, i);
			// An attribute without '=' keeps this empty value, so hasParam still finds it.
			String sValue = "";
			i = skipSpace(s, i);
			if (i < len && s.charAt(i) == '=') {
				i = skipSpace(s, i + 1);
				if (i < len && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
					// A quote without its closing partner takes the value to the end of the text.
					int end = s.indexOf(s.charAt(i), i + 1);
					if (end == -1)
						end = len;
					sValue = s.substring(i + 1, end);
					i = Math.min(end + 1, len);
				} else {
					start = i;
					while (i < len && !Character.isWhitespace(s.charAt(i)))
						i++;
					sValue = s.substring(start, i);
				}
			} else if (sName.length() == 0)
				i++; // a stray '/'
			// A run that starts with '=' has no name; its value is parsed and then dropped.
			if (sName.length() != 0)
				tag.setParam(sName, unescape(sValue));
		}
	}

	private static int skipSpace(String s, int i) {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
		return i;
	}

	/** Decodes the entities &amp;lt; &amp;gt; &amp;amp; &amp;quot; &amp;apos; &amp;nbsp; and &amp;#n; / &amp;#xh;. */
	public static String unescape(String s) {
		int amp = s.indexOf('&');
		if (amp == -1)
			return s;
		StringBuffer sb = new StringBuffer(s.substring(0, amp));
		for (int i = amp; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi = (c == '&') ? s.indexOf(';', i) : -1;
			if (semi == -1) {
				sb.append(c);
				continue;
			}
			// The name is everything up to the next ';', so in "a & b;" it is " b", which matches
			// nothing, and the '&' stays literal.
			String name = s.substring(i + 1, semi);
			int code = -1;
			if (name.equals("lt"))
				code = '<';
			else if (name.equals("gt"))
				code = '>';
			else if (name.equals("amp"))
				code = '&';
			else if (name.equals("quot"))
				code = '"';
			else if (name.equals("apos"))
				code = '\'';
			else if (name.equals("nbsp"))
				code = 0xA0;
			else if (name.startsWith("#")) {
				try {
					if (name.startsWith("#x") || name.startsWith("#X"))
						code = Integer.parseInt(name.substring(2), 16);
					else
						code = Integer.parseInt(name.substring(1));
				} catch (NumberFormatException e) {
				}
			}
			// Unknown or malformed entities keep the '&', and scanning goes on at the next
			// character.
			if (code == -1)
				sb.append(c);
			else {
				sb.append((char) code);
				// The loop's increment then steps past the ';'.
				i = semi;
			}
		}
		return sb.toString();
	}
}
