/*
 * Adds nothing to SimpleBeanInfo, whose inherited methods return null, so bean introspection of
 * MarkTheTrue falls back to reflection.
 */
package torteren.practice;

import java.beans.SimpleBeanInfo;

public class MarkTheTrueBeanInfo extends SimpleBeanInfo
{
}
