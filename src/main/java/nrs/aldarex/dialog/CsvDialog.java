/*
 * Shows a modal dialog that collects the settings for moving card data between the program and a
 * CSV file, in one direction chosen at construction. The constructor builds the form, and for
 * export it proposes a file name based on the program's current file. The mode also picks the file
 * chooser type and whether the newline option appears. Clicks from both AWT and JClass buttons go
 * to one action handler, which browses, closes or runs performTransfer. performTransfer checks and
 * converts the chosen delimiters and hands them to importCsv or exportCsv, which check the file,
 * call CsvTransfer and close the dialog when it returns.
 */
package nrs.aldarex.dialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ResourceBundle;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import app.aldarex.DataModel;
import app.aldarex.AldaRex;
import nrs.aldarex.archive.CsvTransfer;

/**
The dialog for importing or exporting CSV files.
*/

public class CsvDialog extends Dialog implements ActionListener, JCActionListener, WindowListener
                                                   
{
    /* Data items */
    public static final int IMPORT = 0;
    /**
     * The constructor's type argument is compared with these values; it sets the title, the file
     * chooser mode and which transfer performTransfer runs.
     */
    public static final int EXPORT = 1;

    /**
     * The first character of the chosen entry becomes the delimiter; "<space>" is the only entry
     * starting with "<", and performTransfer turns it into a single space.
     */
    static final String[] FIELD_DELIMITERS = {",", "^", "$", "!", "#", ";",":","?","/","*","|","<space>"};
    private static final String[] TEXT_DELIMITERS = {"\"", "^", "$", ":","?","/","*","|","<none>"};
    /**
     * Names shown in the charset list; the selected name is passed unchanged to CsvTransfer as the
     * charset.
     */
    static final String[] CHARSETS = {"ASCII","UTF8","ISO8859_1","ISO8859_2","ISO8859_3",
                        "ISO8859_4","ISO8859_5","ISO8859_6","ISO8859_7",
                        "ISO8859_8","ISO8859_9","KOI8_R",
                        "JIS0201","JIS0208","JIS0212","SJIS","ISO2022KR"};
    public static final String SENTINEL           = "X"+(char)0xD8+(char)0xD8+(char)0xD8+"X";

    /* Variables */
    private AldaRex cards = null;
    private DataModel database = DataModel.getInstance();
    /**
     * Set once in the constructor and read later to pick the file chooser type and whether to
     * import or export.
     */
    private int mode = IMPORT;
    private Checkbox headerCheckbox = null;
    /**
     * Created only in export mode and null otherwise; only exportCsv reads it, and that method is
     * reached only when mode is EXPORT.
     */
    private Checkbox removeNewlinesCheckbox = null;
    private Choice fieldDelimChoice, textDelimChoice, charsetChoice;
    /**
     * Holds the path exactly as typed or browsed; an empty field stops the transfer with an error.
     */
    private TextField fileField;

    /**
    Constructor.
    @param parent The parent frame.
    */

    public CsvDialog(AldaRex parent, int type)
    {
      // Modal, so while the dialog is shown, input to the parent window is blocked until it is
      // disposed.
      super(parent, true);
      GridBagConstraints gbc;

      ResourceBundle buttons = AldaRex.getButtonsBundle();
      ResourceBundle labels = AldaRex.getLabelsBundle();
      
      cards = parent;
      mode = type;
            
      /* Set Title */
      
      if (type == IMPORT) 
        setTitle(labels.getString("csv.import"));
      else
        setTitle(labels.getString("csv.export"));
        
      setFont(AldaRex.font);
      addWindowListener(this);

      /* Selection Panel */
      
      Panel selectionPanel = new Panel(new GridBagLayout());

      gbc = new GridBagConstraints();
      // One constraints object is reused for every row: gridwidth 1 places a label, and REMAINDER
      // ends the row after its control, which gives a two-column form.
      gbc.gridwidth = 1; gbc.anchor = gbc.WEST; gbc.insets = new Insets(5,5,5,5);

      /* Field Delimiter */
      
      Label label = new Label(labels.getString("field.delimiter"));
      selectionPanel.add(label, gbc);

      fieldDelimChoice = new Choice();
      int i;
      for (i = 0; i < FIELD_DELIMITERS.length; i++)
        fieldDelimChoice.add(FIELD_DELIMITERS[i]);
      
      gbc.gridwidth = gbc.REMAINDER;
      selectionPanel.add(fieldDelimChoice, gbc);
      
      /* Text delimiter */
      
      label = new Label(labels.getString("text.delimiter"));
      gbc.gridwidth = 1;
      selectionPanel.add(label, gbc);

      textDelimChoice = new Choice();      
      for (i = 0; i < TEXT_DELIMITERS.length; i++)
        textDelimChoice.add(TEXT_DELIMITERS[i]);

      gbc.gridwidth = gbc.REMAINDER;
      selectionPanel.add(textDelimChoice, gbc);      
      
      /* Filename */
      
      label = new Label(labels.getString("file"));
      gbc.gridwidth = 1;
      selectionPanel.add(label, gbc);

      fileField = new TextField(10);
      // Only the file field stretches sideways; weightx gives it the panel's spare width.
      gbc.fill = gbc.HORIZONTAL;
      gbc.weightx = 1.0;
      selectionPanel.add(fileField,gbc);

      Button browseButton = new Button(buttons.getString("browse"));
      browseButton.setActionCommand("browse");
      browseButton.addActionListener(this);
      // Fill and weight are reset so the browse button and every later control keep their natural
      // size.
      gbc.gridwidth = gbc.REMAINDER; gbc.weightx = 0.0; gbc.fill = gbc.NONE;
      selectionPanel.add(browseButton, gbc);
    
      /* Charset */
      
      label = new Label(labels.getString("charset"));
      gbc.gridwidth = 1;
      selectionPanel.add(label, gbc);

      charsetChoice = new Choice();
      for (i = 0; i < CHARSETS.length; i++)
        charsetChoice.add(CHARSETS[i]);

      gbc.gridwidth = gbc.REMAINDER;
      selectionPanel.add(charsetChoice, gbc);

      /* Add panel */
      
      add(selectionPanel, BorderLayout.CENTER);
      
      /* Header row */
      
      Label headerLabel = new Label(labels.getString("header.row"));
      // These rows go into the same panel object, so they appear below the charset row even though
      // the panel was already added to the dialog.
      gbc.gridwidth = 1;
      selectionPanel.add(headerLabel, gbc);

      headerCheckbox = new Checkbox();
      gbc.gridwidth = gbc.REMAINDER;
      selectionPanel.add(headerCheckbox, gbc);
          
      if (type == EXPORT)
      {
        Label nl = new Label(labels.getString("remove.newlines"));
        gbc.gridwidth = 1;
        selectionPanel.add(nl, gbc);

        removeNewlinesCheckbox = new Checkbox();
        gbc.gridwidth = gbc.REMAINDER;
        selectionPanel.add(removeNewlinesCheckbox, gbc);

        /* Default filename for export */
        
        if (cards.getCurrentFile() != null) 
        {
            String fileName = cards.getCurrentFile().getAbsolutePath();
            String expName;
            // The default export name replaces the last extension with ".csv". For example,
            // "cards.dat" gives "cards.csv", and "cards" with no dot also gives "cards.csv". Only a
            // dot in the file's own name counts, not one in a folder's.
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex > fileName.lastIndexOf(File.separatorChar))
            {
                expName = fileName.substring(0,dotIndex)+".csv";
            }
            else
            {
                expName = fileName+".csv";
            }
            fileField.setText(expName);
        }
      }
 
      /* Buttons */
      
      Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.RIGHT, 5, 5));

      JCButton cancelButton = new JCButton(buttons.getString("cancel"), 
          AldaRex.loadImage(this, "/pics/cancel.gif"), 1);
      cancelButton.setActionCommand("cancel");
      cancelButton.addActionListener(this);
      buttonPanel.add(cancelButton);
      
      JCButton okButton = new JCButton(buttons.getString("ok"), 
          AldaRex.loadImage(this, "/pics/ok.gif"), 1);
      okButton.setActionCommand("ok");
      okButton.addActionListener(this);
      buttonPanel.add(okButton);
      
      add(buttonPanel, BorderLayout.SOUTH);
    }
    
    /* Override pack */
    
    public void pack()
    {
      // After layout, the caret moves to the end so that a long default export path shows the end
      // of the file name, and the field takes focus.
      super.pack();
      
      /* Place the caret at the end of the file name */
      
      fileField.setCaretPosition(fileField.getText().length());      
      fileField.requestFocus();
    }
    
    /* Button handling */
    
    public void actionPerformed(ActionEvent e)
    {
      String ac = e.getActionCommand();
      
      // Any other command is ignored.
      if (ac.equals("browse"))
        browseFile();
      else if (ac.equals("cancel"))
        windowClosing(null);
      else if (ac.equals("ok"))
        performTransfer();
    }

    public void actionPerformed(JCActionEvent e)
    {
        // JClass button events are rewrapped as AWT ActionEvents with the same source, id and
        // command, so both kinds of button go through one dispatcher.
        actionPerformed(new ActionEvent(e.getSource(), e.getID(), e.getActionCommand()));
    }    

    /**
    Select the CSV file.
    */
    
    private void browseFile()
    {
      // Import asks for a file to open, and export uses a save chooser.
      int fileMode = (mode == IMPORT) ? FileDialog.LOAD : FileDialog.SAVE;
      
      FileDialog fDialog = new FileDialog(cards, cards.getMessage("csv.select"), fileMode);
      fDialog.show();
      String file = fDialog.getFile();
      String dir = fDialog.getDirectory();
    
      fDialog.dispose();
      
      // getFile gives null when the user cancels, which leaves the field unchanged; otherwise the
      // chosen directory and name are joined by concatenation.
      if (file != null)
      {
        file = dir + file;
        fileField.setText(file);
        fileField.setCaretPosition(file.length());
      }
    }
    
    /**
    Validate and pass information on to read file.
    */
    
    private void performTransfer()
    {
      String td = textDelimChoice.getSelectedItem();
      String fd = fieldDelimChoice.getSelectedItem();
      // The comparison uses the entries as shown, before they are cut to one character; choosing
      // the same symbol in both lists, such as "|", shows an error and leaves the dialog open.
      if (td.equals(fd))
      {
        MessageDialog.showMessage(cards, cards.getMessage("error"), MessageDialog.TYPE_OK, 
            cards.getMessage("same.field.text.delim"));
        return;
      }
      
      AldaRex.log("Field delimiter="+fd, 7);
      AldaRex.log("Character delimiter="+td, 7);      
      
      String file = fileField.getText();

      if (file.length() > 0)
      {
        File csv = new File(file);
        boolean hasHeader = headerCheckbox.getState();
        String cs = charsetChoice.getSelectedItem();
        
        fd = fd.substring(0,1);
        td = td.substring(0,1);
        
        if (fd.equals("<"))
          fd = " ";
            
        if (td.equals("<"))
          td = "";
        
        // Any other mode value does nothing here.
        if (mode == EXPORT)
        {
          exportCsv(csv,fd,td,hasHeader,cs);
        }
        else if (mode == IMPORT)
        {
          importCsv(csv,fd,td,hasHeader,cs);
        }
      }
      else
      {
        MessageDialog.showMessage(cards,cards.getMessage("error"),
                                  MessageDialog.TYPE_OK, cards.getMessage("no.file"));
      }
    }

    /**
    Validate and import the CSV file.
    @param file The file.
    @param fDelim, tDelim Field and text delimiters.
    */

    private void importCsv(File file, String fDelim, String tDelim, 
                           boolean hasHeader, String charset)
    {
      AldaRex.log("Importing CSV",9);
      // A missing file shows an error and returns without closing, so the user can correct the
      // path.
      if (! file.exists())
      {
        MessageDialog.showMessage(cards,cards.getMessage("error"),
                                  MessageDialog.TYPE_OK, cards.getMessage("no.file"));
        return;
      }

      CsvTransfer transfer = new CsvTransfer(cards);
      // The dialog closes only after this call returns.
      transfer.importCsv(file,fDelim,tDelim,charset,hasHeader);
      
      AldaRex.log("Finished importing CSV",9);
      
      windowClosing(null);
    }

    /**
    Validate and export the CSV file.
    @param file The file.
    @param fDelim, tDelim Field and text delimiters.
    */

    private void exportCsv(File file, String fDelim, String tDelim, 
                           boolean hasHeader, String charset)
    {
      AldaRex.log("Exporting CSV",9);
      // Overwriting needs confirmation. Any answer other than Yes aborts and leaves the dialog open.
      if (file.exists())
      {
        int ret = MessageDialog.showMessage(cards,cards.getMessage("confirm"),
                                            MessageDialog.TYPE_YES_NO_CANCEL, 
                                            cards.getMessage("file.exists"));
        if (ret != MessageDialog.RESULT_YES)
          return;
      }

      // Not null here because exportCsv is reached only in export mode, where the checkbox is
      // created; its state is passed to CsvTransfer as the concat flag.
      boolean concat = removeNewlinesCheckbox.getState();
      
      CsvTransfer transfer = new CsvTransfer(cards);
      transfer.exportCsv(file,fDelim,tDelim,charset,concat,hasHeader);

      AldaRex.log("Finished exporting CSV",9);

      windowClosing(null);
    }

    /**
     * Also called directly with a null event on the cancel, import and export paths; it only
     * disposes, so the event is never read.
     */
    public void windowClosing(WindowEvent e)
    {
      dispose();
    }
    
    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
}
