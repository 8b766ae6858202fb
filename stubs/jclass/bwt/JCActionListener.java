/*
 * Stand-in for the outside JClass BWT class of the same name, written for
 * this project: the listener for JCActionEvents.
 */
package jclass.bwt;

import java.util.EventListener;

public interface JCActionListener extends EventListener
{
	/** Called when a button is clicked or a list row is double clicked. */
	void actionPerformed(JCActionEvent e);
}
