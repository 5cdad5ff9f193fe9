package DirUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class GenConfigSettings {
    /**
     * Absolute path on drive C:. Both getValue and setValue use this single file.
     */
    private static final File CONFIG_SETTINGS_FILE = new File("C:" + File.separator + "dcdsrvr" + File.separator + "DirectoryConfiguration.ini");

    /**
     * Returns the trimmed value of key "value" in [section], or null when the section or key is
     * missing or appears more than once. A blank section throws code 4 and a blank key code 5; a
     * missing file gives code 2 and a read failure code 3.
     */
    public static String getValue(String section, String value) throws OperationError {

        //this section reads the whole configuration file into a string
        try {

            if( section.trim().equals("") ) {
                throw new OperationError(4,"ini error");
            }
            if( value.trim().equals("") ) {
                throw new OperationError(5,"init ");
            }

            FileInputStream inStream = new FileInputStream(CONFIG_SETTINGS_FILE);
            byte tmpBuff[] = new byte[inStream.available()];
            inStream.read(tmpBuff);
            inStream.close();

            final char buff[] = new char[tmpBuff.length];
            // Bytes are widened one by one with no charset decoding, so only ASCII maps to the
            // same characters.
            for( int l = 0; l < tmpBuff.length; l++) {
                buff[l] = (char)tmpBuff[l];
            }

            String fileText = new String(buff);

            final int sectionPos = fileText.indexOf("[" + section.trim() + "]");
            if( sectionPos == -1 ) {
                return null;
            }
            
            // A section header found twice is treated as ambiguous.
            if( fileText.indexOf("[" + section.trim() + "]", sectionPos + 1) != -1 ) {
                return null;
            }

            //this part is used to get the section that needs to be scanned
            String sectionText = null;
            // The section ends at the next line that starts with "[". The header itself is part of
            // sectionText.
            final int nextSectionPos = fileText.indexOf("\n[",sectionPos);
            if( nextSectionPos == -1 ) {
               sectionText = fileText.substring(sectionPos);
            } else {
               sectionText = fileText.substring(sectionPos, nextSectionPos);
            }

           
            //this part is used to get the value needed
            final int valuePos = sectionText.indexOf("\n" + value.trim() + "=");
            String line = null;
            // A key must start its line and touch the "=": "host=x" matches, but " host=x" and
            // "host = x" do not.
            if( valuePos == -1 ) {
                return null;
            } 
            // A repeated key in the same section is treated as ambiguous.
            if( sectionText.indexOf("\n" + value.trim() + "=",valuePos + 1) != -1 ) {
                return null;
            }

            // The value runs to the end of its line, and the final trim also removes a trailing
            // carriage return.
            final int nextLinePos = sectionText.indexOf("\n",valuePos + 1);
            if( nextLinePos == -1 ) {
                line = sectionText.substring(valuePos);
            } else {
                line = sectionText.substring(valuePos, nextLinePos);
            }
             //end of the get of the needed line

            return (line.substring(line.indexOf("=")+1)).trim();
        } catch(FileNotFoundException e) {
            throw new OperationError(2,"Ini error") ;
        } catch(IOException e) {
            throw new OperationError(3,"ini error");
        }
    }

    /**
     * Replaces the value of an existing key in place and rewrites the whole file. synchronized
     * serializes writers in this JVM only; getValue does not take the lock. A missing section
     * throws code 4 and a missing key code 5; a missing file gives code 2 and an I/O failure
     * code 3, as in getValue.
     */
    public static synchronized void setValue(String section, String value,String usValue) throws OperationError {

        //this section reads the whole configuration file into a string
        try {

            if( section.trim().equals("") );
            if( value.trim().equals("") );

            FileInputStream inStream = new FileInputStream(CONFIG_SETTINGS_FILE);
            byte tmpBuff[] = new byte[inStream.available()];
            inStream.read(tmpBuff);
            inStream.close();
            final char buff[] = new char[tmpBuff.length];
            for( int l = 0; l < tmpBuff.length; l++) {
                buff[l] = (char)(tmpBuff[l] & 0xff);
            }

            String fileText = new String(buff);

            final int sectionPos = fileText.indexOf("[" + section.trim() + "]");
            if( sectionPos == -1 ) {
                throw new OperationError(4,"ini error");
           }

            int startI = sectionPos;
            //this part is used to get the section that needs to be scanned
            String sectionText = null;
            final int nextSectionPos = fileText.indexOf("\n[",sectionPos);
            if( nextSectionPos == -1 ) {
               sectionText = fileText.substring(sectionPos);
            } else {
               sectionText = fileText.substring(sectionPos, nextSectionPos);
            }


            //this part is used to get the value needed
            final int valuePos = sectionText.indexOf("\n" + value.trim() + "=");
            String line = null;
            if( valuePos == -1 ) {
                throw new OperationError(5,"init ");
            }

            // Index just past "=". For "[A]\nk=old\n", sectionPos 0 and valuePos 3 give 0+3+1+1+1
            // = 6, the "o" of "old".
            startI = sectionPos + valuePos + 1 + value.trim().length() + 1;
            final int nextLinePos = sectionText.indexOf("\n",valuePos + 1);
            if( nextLinePos == -1 ) {
                line = sectionText.substring(valuePos);
            } else {
                line = sectionText.substring(valuePos, nextLinePos);
            }
             //end of the get of the needed line
             //start of the insert usValue line



               String oldValue = line.substring(line.indexOf("=")+1);

               String firstPart = fileText.substring(0,startI);
               // Skips the old value's leading spaces and its trimmed text, then splices in the
               // trimmed new value. The rest of the text is kept as read.
               String secondPart = fileText.substring(startI + oldValue.indexOf(oldValue.trim()) + oldValue.trim().length(),fileText.length());
               fileText = firstPart + usValue.trim() + secondPart;

               // FileWriter truncates the file before the new text is written, one byte per char.
               OutputStreamWriter outStream = new FileWriter(CONFIG_SETTINGS_FILE, java.nio.charset.StandardCharsets.ISO_8859_1);
               outStream.write(fileText, 0, fileText.length());
               outStream.close();

        } catch(FileNotFoundException e) {
            throw new OperationError(2,"Ini error") ;
        } catch(IOException e) {
            throw new OperationError(3,"ini error");
        }
    }
}
