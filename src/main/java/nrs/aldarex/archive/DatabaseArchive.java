/*
 * Saves the card database to a zip file and loads it back. save writes an ASCII Header entry
 * first. With a password it then writes a Digest entry with the key digest and a Card Data entry
 * holding a Blowfish-encrypted inner zip; without one, Card Data holds the UTF-8 XML directly.
 * load reads the header first, because it decides whether a password is asked for and a digest
 * checked, then decodes Card Data and cuts the XML by plain string search into the definition, the
 * cards and the column widths. Results go into the shared AldaRex object and the DataModel
 * singleton.
 */
package nrs.aldarex.archive;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nrs.crypto.BlowfishOutputStream;
import app.aldarex.Card;
import app.aldarex.CardStore;
import app.aldarex.DataModel;
import app.aldarex.AldaRex;
import nrs.aldarex.dialog.MessageDialog;
import nrs.aldarex.dialog.PasswordDialog;

import nanoxml.XMLElement;

/**
* Archive for saving and loading the aldarex database as a zip file.
* Can be encrypted.
*/
public class DatabaseArchive
{
  /**
   * Application object that supplies dates, password, cards, column widths and messages, and is
   * the parent of every dialog shown here.
   */
  private AldaRex aldarex;
 
  /**
   * Entry names inside the zip; load looks entries up by these exact names, so files written with
   * other names cannot be read.
   */
  private static final String CARD_DATA_ENTRY = "Card Data";
  private static final String DIGEST_ENTRY = "Digest";
  private static final String HEADER_ENTRY = "Header";

  /**
   * Header line prefixes; load matches each line with startsWith, so a line must begin with its
   * prefix exactly, trailing space included.
   */
  private static final String ENCRYPTED_PREFIX = "Encrypted: ";
  private static final String VERSION_PREFIX = "Version: ";
  private static final String CREATED_PREFIX = "Created: ";
  private static final String MODIFIED_PREFIX = "Modified: ";

  /**
   * The header is read and written as ASCII, the card data as UTF-8, except for data of files
   * marked as old.
   */
  private static final String ASCII_ENCODING = "ASCII";
  private static final String UTF8_ENCODING = "UTF8";

  /**
   * Literal tags used to cut sections out of the loaded text with indexOf; they only match a tag
   * written in this exact case and with no attributes.
   */
  private static final String CARD_OPEN = "<" + XmlTags.CARD + ">";
  private static final String CARD_CLOSE = "</" + XmlTags.CARD + ">";

  private static final String CARDS_OPEN = "<" + XmlTags.CARDS + ">";
  private static final String CARDS_CLOSE = "</" + XmlTags.CARDS + ">";

  private static final String COL_WIDTHS_OPEN = "<" + XmlTags.COL_WIDTHS + ">";
  private static final String COL_WIDTHS_CLOSE = "</" + XmlTags.COL_WIDTHS + ">";

  private static final String DBDEF_OPEN = "<" + XmlTags.DB_DEF + ">";
  private static final String DBDEF_CLOSE = "</" + XmlTags.DB_DEF + ">";

  private static final String INFO_OPEN = "<" + XmlTags.INFO + ">";
  private static final String INFO_CLOSE = "</" + XmlTags.INFO + ">";

  /**
   * Wrapper written around all data by save; load never searches for it.
   */
  private static final String ALDAREX_OPEN = "<AldaRex>";
  private static final String ALDAREX_CLOSE = "</AldaRex>";

  /**
  * Create a DatabaseArchive with the include AldaRex reference.
  */
  public DatabaseArchive(AldaRex aldarex)
  {
    this.aldarex = aldarex;
  }
  
  /**
  * Read the bytes of the specified entry within the zip file.
  */
  private byte[] readEntryBytes(ZipFile zipFile, String entryName) throws IOException
  {
    ZipEntry entry = zipFile.getEntry(entryName);
    // A missing entry is reported to the user here and signalled by null, so each caller only has
    // to check for null and stop.
    if (entry == null)
    {
      MessageDialog.showMessage(aldarex, aldarex.getMessage("error"), MessageDialog.TYPE_OK, aldarex.getMessage("invalid.file"));
      return null;
    }
    return readStream(zipFile.getInputStream(entry));
  }

  /**
  * Read the bytes of the specified input stream.
  */
  private byte[] readStream(InputStream input) throws IOException
  {
    // Reads until end of stream and closes the stream it was given; available() only sizes the
    // first buffer, which grows as needed.
    BufferedInputStream buffered = new BufferedInputStream(input);
    ByteArrayOutputStream out = new ByteArrayOutputStream(buffered.available());
    byte[] buffer = new byte[4096];
    int count;
    while ((count = buffered.read(buffer)) > -1)
    {
      out.write(buffer, 0, count);
    }
    out.flush();
    out.close();
    buffered.close();
    return out.toByteArray();
  }

  /**
  * Write the specified bytes to a zip entry with the specified name.
  */
  private void writeEntry(ZipOutputStream zipOut, String entryName, byte[] bytes) throws IOException
  {
    // Each call adds one complete entry; closeEntry must run before the next putNextEntry.
    ZipEntry entry = new ZipEntry(entryName);
    zipOut.putNextEntry(entry);
    writeBytes(zipOut, bytes);
    zipOut.closeEntry();
  }

  /**
  * Write the specified bytes to the specified output stream.
  */
  private void writeBytes(OutputStream out, byte[] bytes) throws IOException
  {
    out.write(bytes, 0, bytes.length);
  }
  
  /**
  * Save the data file. This is zipped and optionally encrypted.
  */
  public void save(File saveFile, String password) throws Exception
  {
    // The password must not be null; an empty string means the file is saved unencrypted.
    ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(saveFile));
    ZipOutputStream encZipOut = null;
    BlowfishOutputStream blowfish = null;

    // write a header
    StringBuffer header = new StringBuffer(VERSION_PREFIX);
    // load reads this version back: one starting with 3 marks an old file, and one that parses as
    // a number of 6 or more is refused.
    header.append("5.1.1");
    header.append("\n");
    header.append(ENCRYPTED_PREFIX);
    if (password.length() > 0)
    {
      header.append("true");
    }
    else
    {
      header.append("false");
    }
    header.append("\n");
    header.append(CREATED_PREFIX);
    header.append(aldarex.getCreatedDate());
    header.append("\n");
    header.append(MODIFIED_PREFIX);
    // No newline follows the last line; load's readLine still returns it.
    header.append(aldarex.getModifiedDate());

    // write header in ascii
    byte[] headerBytes = header.toString().getBytes(ASCII_ENCODING);
    // The header goes first and in plain text, so load can read it before any password is known.
    writeEntry(zipOut, HEADER_ENTRY, headerBytes);
    headerBytes = null;
    AldaRex.log("Written header", 7);
    
    BufferedWriter writer;
    if (password.length() > 0)
    {
      // The key digest is written straight to zipOut, not through the cipher, so load can compare
      // it before decrypting anything.
      AldaRex.log("Encrypting", 3);
      // prepare encryption
      blowfish = new BlowfishOutputStream(password, zipOut, true);
      
      // write key digest
      writeEntry(zipOut, DIGEST_ENTRY, blowfish.getKeyDigest());
      AldaRex.log("Written digest", 5);

      // create zip entry for data into which data will be encrypted
      ZipEntry entry = new ZipEntry(CARD_DATA_ENTRY);
      // The outer Card Data entry receives the cipher output; inside it a second zip with one
      // entry named encrypted carries the XML, which load unpacks with ZipInputStream after
      // decrypting.
      zipOut.putNextEntry(entry);
      encZipOut = new ZipOutputStream(blowfish);
      ZipEntry encEntry = new ZipEntry("encrypted");
      encZipOut.putNextEntry(encEntry);

      writer = new BufferedWriter(new OutputStreamWriter(encZipOut, UTF8_ENCODING));
    }
    else
    {
      ZipEntry entry = new ZipEntry(CARD_DATA_ENTRY);
      zipOut.putNextEntry(entry);

      writer = new BufferedWriter(new OutputStreamWriter(zipOut, UTF8_ENCODING));
    }

    // Section order matters to load: DBDef must come before Cards, and ColWidths after them,
    // because each search starts after the end of the section found before it.
    writer.write(ALDAREX_OPEN);
    // write database definition
    DataModel def = DataModel.getInstance();
    writer.write(def.toXml().toString());
    AldaRex.log("Written DBDef", 7);

    // write cards
    writer.write(CARDS_OPEN);
    CardStore cards = aldarex.getCards();
    // Info is written as the first child of Cards, where parseCards looks for it before reading
    // any card.
    if (cards.getInfo() != null)
    {
      XMLElement infoEl = new XMLElement();
      infoEl.setName(XmlTags.INFO);
      infoEl.setContent(cards.getInfo());
      writer.write(infoEl.toString());
    }
    // Cards go out in the order rewind gives; load sorts them again after reading.
    Enumeration cardEnum = cards.rewind();
    while (cardEnum.hasMoreElements())
    {
      Card card = (Card) cardEnum.nextElement();
      writer.write(card.toXml().toString());
    }
    writer.write(CARDS_CLOSE);
    AldaRex.log("Written Cards", 7);

    // write column widths
    XMLElement colWidths = aldarex.getColumnWidths();
    writer.write(colWidths.toString());
    AldaRex.log("Written ColWidths", 7);

    writer.write(ALDAREX_CLOSE);

    // Closing the writer also closes the streams it wraps, down to the inner zip and the cipher
    // stream when encrypting, so buffered text is written before zipOut is closed to finish the
    // archive.
    writer.close();
    zipOut.close();
    AldaRex.log("Written file", 3);
  }
  
  /**
  * Load the data file. The file is zipped and optionally encrypted.
  */
  public boolean load(File saveFile) throws Exception
  {
    // get the zipped data
    boolean encrypted = false;
    boolean oldFile = false;
    String dbImport = null;
    BlowfishOutputStream blowfish = null;
    // A file without a Header entry skips the header block entirely and is then read as
    // unencrypted UTF-8 text.
    ZipFile zipFile = new ZipFile(saveFile);
    ZipEntry headerEntry = zipFile.getEntry(HEADER_ENTRY);
    if (headerEntry != null)
    {
      AldaRex.log("Reading header", 5);
      // new style encoded zip file

      // read header
      BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(headerEntry), ASCII_ENCODING));
      String line;
      while ((line = reader.readLine()) != null)
      {
        AldaRex.log(line, 9);
        if (line.startsWith(VERSION_PREFIX))
        {
          String fileVersion = line.substring(VERSION_PREFIX.length());
          // A version starting with 3 marks an old file: its card data is decoded with the
          // platform default charset, and when encrypted no digest is checked.
          if (fileVersion.startsWith("3"))
          {
            oldFile = true;
          }
          // The version save writes, 5.1.1, is not a valid double, so it only reaches the log; a
          // plain value such as 6 or 6.5 parses and stops the load.
          try
          {
            double version = Double.parseDouble(fileVersion);
            if (version >= 6)
            {
              MessageDialog.showMessage(aldarex, aldarex.getMessage("error"), MessageDialog.TYPE_OK, aldarex.getMessage("file.version"));
              return false;
            }
          }
          catch (NumberFormatException nfex)
          {
            AldaRex.log("Invalid version number " + fileVersion, 0);
          }
        }
        else if (line.startsWith(ENCRYPTED_PREFIX))
        {
          // Only the text true, ignoring case, turns encryption on; any other value leaves it off.
          encrypted = Boolean.valueOf(line.substring(ENCRYPTED_PREFIX.length()));
          if (encrypted)
          {
            AldaRex.log("File is encrypted", 7);
            // The entered password is read back from aldarex after the header loop, and an empty
            // one stops the load.
            PasswordDialog pd = new PasswordDialog(aldarex, "", false);
            pd.pack();
            AldaRex.centerOn(aldarex, pd);
            pd.show();
          }
          else
          {
            // Clears any password held from before.
            aldarex.setPassword("");
          }
        }
        else if (line.startsWith(CREATED_PREFIX))
        {
          // An unparsable date is ignored and the previous one kept; the same holds for the
          // modified date below.
          try
          {
            aldarex.setCreatedDate(Long.parseLong(line.substring(CREATED_PREFIX.length())));
          }
          catch (Exception ex)
          {
            // ignore
          }
        }
        else if (line.startsWith(MODIFIED_PREFIX))
        {
          try
          {
            aldarex.setModifiedDate(Long.parseLong(line.substring(MODIFIED_PREFIX.length())));
          }
          catch (Exception ex)
          {
            // ignore
          }
        }
      }
      reader.close();
      reader = null;

      if (encrypted)
      {
        // if password has a length check digest with password
        if (aldarex.getPassword().length() == 0)
        {
          // send message - no password provided
          MessageDialog.showMessage(aldarex, aldarex.getMessage("no.password"), MessageDialog.TYPE_OK, aldarex.getMessage("missing.password"));
          return false;
        }
        else
        {
          // Both digests are compared as UTF-8 strings; a mismatch means a wrong password and the
          // load stops before any card data is read.
          if (!oldFile)
          {
            blowfish = new BlowfishOutputStream(aldarex.getPassword());
            byte[] digestBytes = readEntryBytes(zipFile, DIGEST_ENTRY);
            // A missing entry has been reported by readEntryBytes.
            if (digestBytes == null)
            {
              return false;
            }
            String digest = new String(digestBytes, UTF8_ENCODING);
            String pdigest = new String(blowfish.getKeyDigest(), UTF8_ENCODING);
            if (!pdigest.equals(digest))
            {
              MessageDialog.showMessage(aldarex, aldarex.getMessage("error"), MessageDialog.TYPE_OK, aldarex.getMessage("incorrect.password"));
              return false;
            }
          }
        }
      }
      headerEntry = null;
    }
      
    AldaRex.log("Read header", 5);
    AldaRex.log("Reading db definition", 5);
    // read data
    byte[] zipBytes = readEntryBytes(zipFile, CARD_DATA_ENTRY);
    zipFile.close();
    if (zipBytes == null)
    {
      return false;
    }
    AldaRex.log("Read zip bytes", 7);

    // Encrypted data of a new file must decrypt to a zip, as save writes it; only its first entry
    // is read.
    if (encrypted)
    {
      // if a password load all decrypted data to byte array as UTF8
      // decrypt
      AldaRex.log("Decrypting data", 7);
      zipBytes = blowfish.decrypt(zipBytes);
      blowfish = null;
      if (oldFile)
      {
        dbImport = new String(zipBytes);
      }
      else
      {
        ByteArrayInputStream bais = new ByteArrayInputStream(zipBytes);
        ZipInputStream zis = new ZipInputStream(bais);
        zis.getNextEntry();
        byte[] decrypted = readStream(zis);
        zis.close();
        dbImport = new String(decrypted, UTF8_ENCODING);
      }
      AldaRex.log("Decrypted data", 5);
      AldaRex.log(dbImport, 9);
    }
    else
    {
      if (oldFile)
      {
        dbImport = new String(zipBytes);
      }
      else
      {
        // Unencrypted new files hold UTF-8 text, as written by save.
        dbImport = new String(zipBytes, UTF8_ENCODING);
      }
    }
    
    // Drops the raw bytes so that only the decoded text is kept.
    zipBytes = null;
    System.gc();
    AldaRex.log("Imported bytes", 5);

    // parse xml
    XMLElement dataEl = new XMLElement();

    // read dbdef
    int startIndex = dbImport.indexOf(DBDEF_OPEN);
    // A missing closing tag makes indexOf return -1, so endIndex becomes the tag length minus one,
    // 7 for </DBDef>, and the test below fails; a found tag gives at least the tag length.
    int endIndex = dbImport.indexOf(DBDEF_CLOSE) + DBDEF_CLOSE.length();
    if ((startIndex != -1) && (endIndex >= DBDEF_CLOSE.length()))
    {
      String dbDef = dbImport.substring(startIndex, endIndex);
      // The text is cut after each section, so later searches cannot match tags inside sections
      // already read.
      dbImport = dbImport.substring(endIndex);
      dataEl.parseString(dbDef);
      // The definition is read into the DataModel singleton before any card is parsed.
      DataModel.getInstance().fromXml(dataEl);
      AldaRex.log("Read DBDef", 7);

      // extract cards
      startIndex = dbImport.indexOf(CARDS_OPEN);
      endIndex = dbImport.indexOf(CARDS_CLOSE) + CARDS_CLOSE.length();
      if ((startIndex != -1) && (endIndex >= CARDS_CLOSE.length()))
      {
        String cardsXML = dbImport.substring(startIndex, endIndex);
        dbImport = dbImport.substring(endIndex);
        
        // parse cards
        parseCards(cardsXML);
        AldaRex.log("Read Cards", 7);

        //  read column widths if saved
        startIndex = dbImport.indexOf(COL_WIDTHS_OPEN);
        // Column widths are optional; without them, or their closing tag, the current widths are
        // kept.
        if ((startIndex > -1) && (dbImport.indexOf(COL_WIDTHS_CLOSE) > -1))
        {
          endIndex = dbImport.indexOf(COL_WIDTHS_CLOSE) + COL_WIDTHS_CLOSE.length();
          String colWidths = dbImport.substring(startIndex, endIndex);
          dataEl = new XMLElement();
          dataEl.parseString(colWidths);
          aldarex.setColumnWidths(dataEl);
        }
        AldaRex.log("Read ColWidths", 7);

        AldaRex.log("Parsed XML", 5);
        return true;
      }
      else
      {
        // no cards
        String[] msgLines = {aldarex.getMessage("error.open"), aldarex.getMessage("no.cards")};
        MessageDialog.showMessage(aldarex, aldarex.getMessage("error"), MessageDialog.TYPE_OK, msgLines);
        // Missing cards still count as a successful load, since the definition has already been
        // applied; only a missing DBDef returns false.
        return true;
      }
    }
    else
    {
      // no dbdef
      String[] msgLines = {aldarex.getMessage("error.open"), aldarex.getMessage("no.dbdef")};
      MessageDialog.showMessage(aldarex, aldarex.getMessage("error"), MessageDialog.TYPE_OK, msgLines);
      return false;
    }
  }

  /**
  * Parse the cards from xml. The xml string contains all the cards in the database.
  * It is parsed card by card.
  */
  private void parseCards(String cardsXML) throws Exception
  {
    int cardEndLength = CARD_CLOSE.length();
    CardStore cards = aldarex.getCards();
    // Info, if present, is expected before the first card: the text up to its closing tag is
    // removed before cards are searched.
    int startIndex = cardsXML.indexOf(INFO_OPEN);
    int endIndex = cardsXML.indexOf(INFO_CLOSE);
    if (startIndex > -1)
    {
      XMLElement infoEl = new XMLElement();
      infoEl.parseString(cardsXML.substring(startIndex, endIndex + INFO_CLOSE.length()));
      cardsXML = cardsXML.substring(endIndex + INFO_CLOSE.length());
      cards.setInfo(infoEl.getContent());
    }
    // Each pass takes the text from the first <Card> to the first </Card> and drops everything up
    // to that end; <Cards> and </Cards> never match, because of the s before >, and the trailing
    // </Cards> is left over.
    while ((startIndex = cardsXML.indexOf(CARD_OPEN)) != -1)
    {
      endIndex = cardsXML.indexOf(CARD_CLOSE) + cardEndLength;
      String card = cardsXML.substring(startIndex, endIndex);
      
      cardsXML = cardsXML.substring(endIndex);

      XMLElement cardEl = new XMLElement();
      cardEl.parseString(card);
      cards.readCard(cardEl);
    }
    // Sorting and reloading run once after all cards are read, not for each card.
    cards.sortAndReload();
  }
}
