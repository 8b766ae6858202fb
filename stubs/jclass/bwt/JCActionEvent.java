/*
 * Stand-in for the outside JClass BWT class of the same name, written for
 * this project: an action event with a command string and modifier keys.
 */
package jclass.bwt;

import java.awt.AWTEvent;

public class JCActionEvent extends AWTEvent
{
	private String command;
	private int modifiers;

	public JCActionEvent(Object source, int id, String command)
	{
		this(source, id, command, 0);
	}

	/**
	 * @param modifiers the ActionEvent masks of the keys held down
	 *  (SHIFT_MASK 1, CTRL_MASK 2, META_MASK 4, ALT_MASK 8)
	 */
	public JCActionEvent(Object source, int id, String command, int modifiers)
	{
		super(source, id);
		this.command = command;
		this.modifiers = modifiers;
	}

	public String getActionCommand()
	{
		return command;
	}

	public int getModifiers()
	{
		return modifiers;
	}
}
