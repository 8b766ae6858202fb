/*
 * Stand-in for the outside JClass BWT class of the same name, written for
 * this project: a button showing an image and/or a label with a 3D border.
 */
package jclass.bwt;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class JCButton extends Canvas
{
	/** Space between the image and the label. */
	private static final int GAP = 4;
	/** Space between the border and the contents. */
	private static final int PAD = 4;
	/** Width of the 3D border. */
	private static final int BORDER = 2;
	/** Smallest size of the contents. */
	private static final int MIN_CONTENT = 16;

	private String label;
	private Image image;
	private String command;
	private Vector<JCActionListener> listeners = new Vector<>();

	/** True while the mouse button is held down after a press on the button. */
	private boolean pressed = false;
	/** True while the pointer is inside the button. */
	private boolean inside = false;

	/**
	 * @param label the text shown, or null for none
	 * @param image the image shown left of the label, or null for none
	 * @param ignored not used
	 */
	public JCButton(String label, Image image, int ignored)
	{
		this.label = label;
		this.image = image;
		command = label;

		// wait for the image so its size is known for layout
		if (image != null) {
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(image, 0);
			try {
				tracker.waitForID(0);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public void setActionCommand(String command)
	{
		this.command = command;
	}

	public void addActionListener(JCActionListener l)
	{
		listeners.addElement(l);
	}

	private Font labelFont()
	{
		Font f = getFont();
		return (f != null) ? f : new Font("Dialog", Font.PLAIN, 12);
	}

	private int imageWidth()
	{
		if (image == null)
			return 0;
		int w = image.getWidth(this);
		return (w < 0) ? 16 : w;
	}

	private int imageHeight()
	{
		if (image == null)
			return 0;
		int h = image.getHeight(this);
		return (h < 0) ? 16 : h;
	}

	private boolean hasLabel()
	{
		return label != null && label.length() > 0;
	}

	/** Width of the image and label side by side. */
	private int contentWidth(FontMetrics fm)
	{
		int w = imageWidth();
		if (hasLabel()) {
			if (image != null)
				w += GAP;
			w += fm.stringWidth(label);
		}
		return w;
	}

	public Dimension getPreferredSize()
	{
		FontMetrics fm = getFontMetrics(labelFont());
		int w = Math.max(MIN_CONTENT, contentWidth(fm));
		int h = Math.max(MIN_CONTENT, imageHeight());
		if (hasLabel())
			h = Math.max(h, fm.getHeight());
		int extra = 2 * (BORDER + PAD);
		return new Dimension(w + extra, h + extra);
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public void paint(Graphics g)
	{
		Dimension size = getSize();
		boolean down = pressed && inside;

		// raised border, sunken while pressed
		Color bg = getBackground();
		if (bg == null)
			bg = Color.lightGray;
		g.setColor(bg);
		g.fillRect(0, 0, size.width, size.height);
		g.draw3DRect(0, 0, size.width - 1, size.height - 1, !down);
		g.draw3DRect(1, 1, size.width - 3, size.height - 3, !down);

		// contents centred, moved one pixel while pressed
		Font font = labelFont();
		FontMetrics fm = getFontMetrics(font);
		int shift = down ? 1 : 0;
		int x = (size.width - contentWidth(fm)) / 2 + shift;
		if (image != null) {
			int y = (size.height - imageHeight()) / 2 + shift;
			g.drawImage(image, x, y, this);
			x += imageWidth() + GAP;
		}
		if (hasLabel()) {
			int y = (size.height - fm.getHeight()) / 2 + fm.getAscent() + shift;
			g.setFont(font);
			g.setColor(isEnabled() ? getForeground() : Color.gray);
			g.drawString(label, x, y);
		}
	}

	protected void processMouseEvent(MouseEvent e)
	{
		switch (e.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				if (e.getButton() == MouseEvent.BUTTON1) {
					pressed = true;
					inside = true;
					repaint();
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				if (pressed && e.getButton() == MouseEvent.BUTTON1) {
					pressed = false;
					repaint();
					if (contains(e.getX(), e.getY()))
						fireAction(actionModifiers(e));
				}
				break;
			case MouseEvent.MOUSE_ENTERED:
				inside = true;
				if (pressed)
					repaint();
				break;
			case MouseEvent.MOUSE_EXITED:
				inside = false;
				if (pressed)
					repaint();
				break;
		}
		super.processMouseEvent(e);
	}

	/** The ActionEvent-style masks of the keys held during a mouse event. */
	private static int actionModifiers(MouseEvent e)
	{
		int ex = e.getModifiersEx();
		int m = 0;
		if ((ex & InputEvent.SHIFT_DOWN_MASK) != 0)
			m |= ActionEvent.SHIFT_MASK;
		if ((ex & InputEvent.CTRL_DOWN_MASK) != 0)
			m |= ActionEvent.CTRL_MASK;
		if ((ex & InputEvent.META_DOWN_MASK) != 0)
			m |= ActionEvent.META_MASK;
		if ((ex & InputEvent.ALT_DOWN_MASK) != 0)
			m |= ActionEvent.ALT_MASK;
		return m;
	}

	private void fireAction(int modifiers)
	{
		JCActionEvent event = new JCActionEvent(this, ActionEvent.ACTION_PERFORMED, command, modifiers);
		for (JCActionListener l : new Vector<>(listeners))
			l.actionPerformed(event);
	}
}
