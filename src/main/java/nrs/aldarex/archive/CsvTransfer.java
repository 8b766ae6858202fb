package nrs.aldarex.archive;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import app.aldarex.Card;
import app.aldarex.CardStore;
import app.aldarex.DataModel;
import app.aldarex.FieldDef;
import app.aldarex.AldaRex;
import nrs.aldarex.dialog.MessageDialog;
import nrs.csv.CsvListener;
import nrs.csv.CsvParser;

/**
 * Transfer using CSV files. This class serves as a CSV consumer.
 * 
 */
public class CsvTransfer implements CsvListener {
    /** Root object. */
    private AldaRex cards = null;
    /** Document being edited. */
    private CardStore cardSet = null;
    /** DB definition. */
    private DataModel dbdef = DataModel.getInstance();
    /** Current CSV file parser. */
    private CsvParser csvReader = null;
    /** Contains fieldName/value mappings. */
    private Hashtable currentValues = null;
    /** Current column position. */
    private int columnIndex = 0;
    /** Total fields count. */
    private int fieldCount = 0;
    /** Last line number processed. */
    private int lastLineNum = -1;

    /**
     * Initialize CSV Transfers.
     * 
     * @param aldarex
     *            Root object.
     */
    public CsvTransfer(AldaRex aldarex) {
        cards = aldarex;
        // The card set is captured once here for imports; export reads cards.getCards() again
        // instead.
        cardSet = aldarex.getCards();
    }

    /**
     * Auto define fields if no DB definition present.
     * 
     * @param line
     *            Line containing fields definition.
     * @param fieldDelimiter
     *            Characters used to separate field names
     */
    private void defineFields(String line, String fieldDelimiter) {
        // Each character of fieldDelimiter separates names, and empty tokens are skipped, so
        // adjacent delimiters produce no field. Text delimiters are not removed and stay part of
        // the names.
        StringTokenizer st = new StringTokenizer(line, fieldDelimiter);
        while (st.hasMoreTokens()) {
            String fieldName = st.nextToken();
            AldaRex.log("Defining new field " + fieldName, 5);
            FieldDef newFD = new FieldDef(FieldDef.TYPE_STRING, fieldName);
            dbdef.addField(newFD);
        }
        // Total count after adding, used as the number of values per row.
        fieldCount = dbdef.getFieldCount();
        AldaRex.log("Defined " + fieldCount + " fields", 5);
    }

    /**
     * Import a file with CSV field data, optionally treating the first line
     * as a field definition.
     * 
     * @param file
     *            File to import from.
     * @param fDelim
     *            Characters used to separate field values
     * @param tDelim
     *            Character used to surround text fields
     * @param charSet
     *            Original file character set
     * @param header
     *            File contains header row with field names
     */
    public void importCsv(File file, String fDelim, String tDelim, String charSet, boolean header) {
        BufferedReader reader = null;
        try {
            // An unknown charSet name fails here and is reported by the general catch below.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charSet));
            // When fields already exist, the header line is read only to skip it. Values still map
            // by position to the stored fields, not by header name.
            if (header) {
                AldaRex.log("Reading header row", 5);
                String line = reader.readLine();
                // A file with a header expected but no lines at all is reported as end of file.
                if (line == null) {
                    MessageDialog.showMessage(cards, cards.getMessage("error"),
                                    MessageDialog.TYPE_OK, cards.getMessage("eof"));
                    return;
                }
                // Define db fields automatically (when no existing db fields defined)
                if (dbdef.getFieldCount() == 0) {
                    AldaRex.log("Automatically defining fields", 5);
                    defineFields(line, fDelim);
                }
            } else {
                // No header, but no db field definition, nothing to do!
                if (dbdef.getFieldCount() == 0) {
                    MessageDialog.showMessage(cards, cards.getMessage("no.fields.def"),
                                    MessageDialog.TYPE_OK, cards.getMessage("no.fields.def.msg"));
                    return;
                }
            }

            AldaRex.log("Reading data", 5);
            // Values are assigned to fields in the stored field order
            csvReader = new CsvParser(reader, fDelim, tDelim, this);
            // No text delimiter ("<none>" in the dialog): spaces stay in the values.
            csvReader.setNoTextDelimiter(tDelim.length() == 0);
            // The parser calls back into onValue and onEnd on this object.
            csvReader.parse();
            if (! csvReader.isDone()) {
                MessageDialog.showMessage(cards, cards.getMessage("error"),
                                MessageDialog.TYPE_OK, cards.getMessage("csv.read.failed"));
            }
        }
        catch (Exception ex) {
            String[] msglines = {cards.getMessage("invalid.file"), ex.getMessage()};
            MessageDialog.showMessage(cards, cards.getMessage("error"),
                            MessageDialog.TYPE_OK, msglines);
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch (Exception ex) {
            }
            reader = null;
        }
    }

    /**
     * Export to file with CSV field data. We always force same field order.
     * First line can contain db definition to distinguish what field is what.
     * 
     * @param file
     *            File to export to.
     * @param fDelim
     *            Characters used to separate field values
     * @param tDelim
     *            Character used to surround text fields
     * @param charSet
     *            Output file character set
     * @param concatNL
     *            Replace line breaks with spaces
     * @param outputFieldNames
     *            Add a header row with field names
     */
    public void exportCsv(File file, String fDelim, String tDelim, String charSet, boolean concatNL, boolean outputFieldNames) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file stream is closed however the export ends. PrintWriter does not throw on
            // write failures; checkError reports them after close.
            PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out, charSet)));
            if (outputFieldNames) {
                // Header names are joined with fDelim and are not wrapped in tDelim.
                writer.println(DataModel.getInstance().joinFieldNames(fDelim));
                AldaRex.log("Written db definition", 5);
            }
            writer.println(cards.getCards().exportText(fDelim, tDelim, concatNL));
            AldaRex.log("Written data", 5);
            writer.close();
            if (writer.checkError()) {
                throw new IOException(MessageFormat.format(cards.getMessage("cannot.save"), file.getName()));
            }
        }
        catch (IOException ioex) {
            MessageDialog.showMessage(cards, cards.getMessage("error"),
                            MessageDialog.TYPE_OK, ioex.getMessage());
            return;
        }
        MessageFormat msgFormat = new MessageFormat(cards.getMessage("exported.to"));
        // The file name is argument 0 of the message pattern.
        String[] args = {file.getName()};
        MessageDialog.showMessage(cards, cards.getMessage("exported"),
                        MessageDialog.TYPE_OK, msgFormat.format(args));
    }

    /**
     * Receive a value. Add new card to the card set when end of line reached.
     * 
     * @param value
     *            Last parsed field value
     * @param lineNum
     *            Current line number
     */
    public void onValue(String value, int lineNum) {
        if (currentValues == null) {
            // Initial capacity equals the field count, one slot per column.
            currentValues = new Hashtable(dbdef.getFieldCount());
        }

        // Check column position
        if (lastLineNum == lineNum && columnIndex == 0) {
            // Reaching here means an earlier value on this same line completed a card and reset
            // columnIndex, so the line has more values than fields. lastLineNum starts at -1, so
            // the first value never trips this check.
            MessageFormat msgFormat = new MessageFormat(cards.getMessage("csv.too.many.fields"));
            // Shown as lineNum + 1, for a line count starting at one.
            Integer[] args = {new Integer(lineNum + 1)};
            MessageDialog.showMessage(cards, cards.getMessage("csv.read.failed"),
                            MessageDialog.TYPE_OK, msgFormat.format(args));
            csvReader.stop();
            return;
        }

        // Values fill fields by position: the nth value on a row goes to field n of the model.
        FieldDef fd = dbdef.getField(columnIndex++);
        try {
            Object val = FieldDef.parseValue(fd.getType(), value);
            // A null result leaves the field out of the card; Hashtable rejects null values.
            if (val != null) {
                currentValues.put(fd.getName(), val);
            }
        } catch (ParseException | NumberFormatException pex) {
            AldaRex.log("Error parsing CSV file: " + pex.getMessage(), 0);
            csvReader.stop();
            String[] msgLines = {cards.getMessage("csv.parse.error"), pex.getMessage()};
            MessageDialog.showMessage(cards, cards.getMessage("error"),
                            MessageDialog.TYPE_OK, msgLines);
        }

        // When there are no more fields to read within a row, put the data in a new card
        if (columnIndex == dbdef.getFieldCount()) {
            // A card is built once the row has filled every defined field (onEnd builds one from a
            // shorter last line).
            Card card = new Card(currentValues);
            cardSet.addCard(card);
            // A new table is started for the next row rather than clearing the one handed to the
            // card.
            currentValues = new Hashtable(dbdef.getFieldCount());
            columnIndex = 0;
        }
        // Remembered for the too-many-fields check on the next value.
        lastLineNum = lineNum;
    }

    /**
     * Called when CSV file read, meaning there will be no more calls to onValue. 
     * Sort the cards and rebuild the tree.
     */
    public void onEnd() {
        // A last line with fewer values than fields still makes a card.
        if (columnIndex > 0) {
            cardSet.addCard(new Card(currentValues));
        }
        // Sorting and reloading happen once, after the last card is added, rather than per row.
        cardSet.sortAndReload();
    }
}
