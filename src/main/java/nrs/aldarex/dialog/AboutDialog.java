/*
 * Shows a modal dialog with one centred label holding the program name and version above an OK
 * button. The OK button and the window's close box both end in windowClosing, which hides and
 * disposes the dialog, so each showing needs a new instance.
 */
package nrs.aldarex.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import app.aldarex.AldaRex;

/**
 * The Help > About dialog: the program's name and version.
 */
public class AboutDialog extends Dialog implements JCActionListener, WindowListener
{
    public AboutDialog(AldaRex aldarex)
    {
        // The main window is the owner and modal is true, so input to the main window is blocked
        // until this dialog is disposed.
        super(aldarex, true);

        ResourceBundle buttons = AldaRex.getButtonsBundle();

        // The menu entry's own text serves as the title.
        setTitle(AldaRex.getMenuBundle().getString("about"));
        setFont(AldaRex.font);
        setLayout(new BorderLayout());
        addWindowListener(this);

        Panel textPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 20, 15));
        textPanel.add(new Label("AldaRex " + AldaRex.VERSION, Label.CENTER));
        add(textPanel, BorderLayout.CENTER);

        Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        JCButton okButton = new JCButton(buttons.getString("ok"),
            aldarex.loadImageByName("/pics/ok.gif"), 1);
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * The OK button is the only source registered here, so any action closes the dialog;
     * windowClosing does not read its event, so null is passed.
     */
    public void actionPerformed(JCActionEvent e)
    {
        windowClosing(null);
    }

    public void windowClosing(WindowEvent e)
    {
        setVisible(false);
        dispose();
    }

    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
}
