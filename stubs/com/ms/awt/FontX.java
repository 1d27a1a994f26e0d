package com.ms.awt;

import java.awt.Font;

/**
 * Stand-in for the Microsoft VM's font factory com.ms.awt.FontX, which no other JVM has; it makes
 * the plain java.awt.Font that FontCache would otherwise build.
 */
public class FontX {
	public static Font getFont(String name, int style, int size, int flags) {
		return new Font(name, style, size);
	}
}
