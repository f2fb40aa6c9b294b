/*
 * Builds a fixed, ordered catalog of example entries and hands it out through get(). Each entry
 * pairs a short id such as "D1" or "Cloud7" with a one-line English description. The static
 * initializer fills the catalog once, when the class is first initialized, and reads
 * Config.buildType at that moment to decide on the SMS block. Entries are grouped by id prefix in
 * the order D, V, P, C, Data, Cloud, and ids rise inside each group. The catalog holds 164
 * entries, or 176 when the SMS entries are included.
 */
package com.weltatia.ks.data;

import com.weltatia.ks.entity.ExampleObj;
import com.weltatia.ks.utils.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static state and a static accessor, so every caller of get() sees the same catalog
 * however it reaches this class.
 */
public class ExampleData {
    /**
     * The single backing list for the whole process. It is mutable, and get() returns this same
     * reference, so an add, remove or sort done by any caller changes what every later caller
     * sees. Nothing here rebuilds the list afterwards.
     */
    private static List<ExampleObj> examples = new ArrayList<>();

    static {
        // Runs once, during class initialization, and creates every ExampleObj up front. Entries
        // are appended in exactly the order written, so list index follows this sequence: the D
        // group fills indexes 0 to 43, from D1 at index 0 to D44 at index 43.
        examples.add(new ExampleObj("D1", "Set title "));
        examples.add(new ExampleObj("D2", "Set background color"));
        examples.add(new ExampleObj("D3", "Set background image"));
        examples.add(new ExampleObj("D4", "Show and hide LCD"));
        examples.add(new ExampleObj("D5", "Set LCD color"));
        examples.add(new ExampleObj("D6", "Show text on the LCD"));
        examples.add(new ExampleObj("D7", "Clear text on the LCD"));
        examples.add(new ExampleObj("D8", "Add text on the LCD"));
        examples.add(new ExampleObj("D9", "Show multiple screens on the LCD"));
        examples.add(new ExampleObj("D10", "Set LCD image"));
        examples.add(new ExampleObj("D11", "Show variable on the LCD"));
        examples.add(new ExampleObj("D12", "Show text and variable on the LCD"));
        examples.add(new ExampleObj("D13", "Add text and variable on the LCD"));
        examples.add(new ExampleObj("D14", "Show and hide button"));
        examples.add(new ExampleObj("D15", "Show and hide all buttons"));
        examples.add(new ExampleObj("D16", "Set button color"));
        examples.add(new ExampleObj("D17", "Show text on the button"));
        examples.add(new ExampleObj("D18", "Show variable on the button"));
        examples.add(new ExampleObj("D19", "Show text and variable on the button"));
        examples.add(new ExampleObj("D20", "Button pressing detection"));
        examples.add(new ExampleObj("D21", "Use button to set LCD text"));
        examples.add(new ExampleObj("D22", "Show and hide text on two buttons"));
        examples.add(new ExampleObj("D23", "Use two buttons to change LCD color"));
        examples.add(new ExampleObj("D24", "Use button for upcounter"));
        examples.add(new ExampleObj("D25", "Use buttton for upcounter with maximum limit"));
        examples.add(new ExampleObj("D26", "Use button for downcounter"));
        examples.add(new ExampleObj("D27", "Use button for downcounter with minimum limit"));
        examples.add(new ExampleObj("D28", "Use buttons for up and downcounter"));
        examples.add(new ExampleObj("D29", "Use buttons for upcounter and reset counter"));
        examples.add(new ExampleObj("D30", "Use button for one-shot upcounter with single set point detection"));
        examples.add(new ExampleObj("D31", "Use button for one-shot upcounter with two set points detection"));
        examples.add(new ExampleObj("D32", "Use button to change LCD image"));
        examples.add(new ExampleObj("D33", "Show LCD at a specific date"));
        examples.add(new ExampleObj("D34", "Show LCD at a specific day"));
        examples.add(new ExampleObj("D35", "Show LCD at a specific hour"));
        examples.add(new ExampleObj("D36", "Show a button when sound detected is higher than set point"));
        examples.add(new ExampleObj("D37", "Show text on a button"));
        examples.add(new ExampleObj("D38", "Show time on a button"));
        examples.add(new ExampleObj("D39", "Use a button to change screen color"));
        examples.add(new ExampleObj("D40", "Use a button to on/off a LED"));
        examples.add(new ExampleObj("D41", "Use a button to on/off 2 LEDs"));
        examples.add(new ExampleObj("D42", "Use 2 buttons to on/off 2 LEDs"));
        examples.add(new ExampleObj("D43", "Use a button to start / stop blinking LCD"));
        examples.add(new ExampleObj("D44", "Use a button to start / stop blinking a LED"));
        // The V group starts at index 44, right after the 44 D entries, and ends with V13 at index
        // 56. These indexes are the same in every edition, because the conditional block comes
        // later in the list.
        examples.add(new ExampleObj("V1", "Generate one random value") );
        examples.add(new ExampleObj("V2", "Generate two random values"));
        examples.add(new ExampleObj("V3", "Use button to generate random value"));
        examples.add(new ExampleObj("V4", "Automatic upcounter"));
        examples.add(new ExampleObj("V5", "Automatic upcounter with maximum limit"));
        examples.add(new ExampleObj("V6", "Automatic downcounter"));
        examples.add(new ExampleObj("V7", "Automatic downcounter with minimum limit"));
        examples.add(new ExampleObj("V8", "Calculate variables"));
        examples.add(new ExampleObj("V9", "Detect variable value"));
        examples.add(new ExampleObj("V10", "Compare two variables"));
        examples.add(new ExampleObj("V11", "Detect counter value"));
        examples.add(new ExampleObj("V12", "Detect random value"));
        examples.add(new ExampleObj("V13", "Save calculation result in a variable"));
        // The P group starts at index 57 with P1, and P1 to P19 occupy indexes 57 to 75. No index
        // up to this point depends on the edition.
        examples.add(new ExampleObj("P1", "On/off vibration"));
        examples.add(new ExampleObj("P2", "Use two buttons to on/off vibration."));
        examples.add(new ExampleObj("P3", "Set timer to on off vibration"));
        examples.add(new ExampleObj("P4", "On/off camera's LED"));
        examples.add(new ExampleObj("P5", "Text to speech converter for text"));
        examples.add(new ExampleObj("P6", "Text to speech converter for variable"));
        examples.add(new ExampleObj("P7", "Capture photo from front camera and display on the background"));
        examples.add(new ExampleObj("P8", "Capture photo from back camera and display on the LCD"));
        examples.add(new ExampleObj("P9", "Use button to capture photo from back camera"));
        examples.add(new ExampleObj("P10", "Record a mp3 audio file"));
        examples.add(new ExampleObj("P11", "Play a mp3 audio file"));
        examples.add(new ExampleObj("P12", "Play a mp3 audio file for 15 sec continuously"));
        examples.add(new ExampleObj("P13", "Use button to play and stop playing an audio file"));
        examples.add(new ExampleObj("P14", "Use button to record and play back an audio file."));
        examples.add(new ExampleObj("P15", "Record a mp4 video file from front camera"));
        examples.add(new ExampleObj("P16", "Play a mp4 video file on the LCD"));
        examples.add(new ExampleObj("P17", "Play a mp4 video file with full screen"));
        examples.add(new ExampleObj("P18", "Play a mp4 video file on the LCD for 15 sec continuously"));
        examples.add(new ExampleObj("P19", "Use button to record video from back camera and play back."));
        // The P ids jump from P19 straight to P28, so an id's number does not give its position.
        // P28 sits at index 76, just after P19, and P32 at index 80. Code that needs a particular
        // entry has to search by id rather than compute an index from the number.
        examples.add(new ExampleObj("P28", "Show QR code content on the LCD"));
        examples.add(new ExampleObj("P29", "Detect QR code with one keyword"));
        examples.add(new ExampleObj("P30", "Detect QR code with two keywords"));
        examples.add(new ExampleObj("P31", "Detect QR code with different keywords"));
        examples.add(new ExampleObj("P32", "Use button to start QR code scanning"));
        // The SMS examples P33 to P44 are included only when Config.buildType equals "official". The
        // edition is read once, while the class loads, so changing Config.buildType later does not
        // add or remove these entries. The constant is placed first in equals so that a null
        // edition simply leaves them out instead of throwing.
        if ("official".equals(Config.buildType)){
            // When included, the twelve SMS entries take indexes 81 to 92, between P32 and P45.
            examples.add(new ExampleObj("P33", "Send SMS to one receiver"));
            examples.add(new ExampleObj("P34", "Send SMS to two receivers"));
            examples.add(new ExampleObj("P35", "Send SMS with variable data"));
            examples.add(new ExampleObj("P36", "Send SMS with text and variable data"));
            examples.add(new ExampleObj("P37", "Use button to send SMS"));
            examples.add(new ExampleObj("P38", "Show SMS content on the LCD"));
            examples.add(new ExampleObj("P39", "Detect SMS with one specific keyword"));
            examples.add(new ExampleObj("P40", "Detect SMS with two specific keywords"));
            examples.add(new ExampleObj("P41", "Detect SMS with different specific keywords"));
            // Several descriptions end with a trailing space: this one, D1, P52, C11, C24 to C26
            // and C39. They are stored verbatim, so an exact match on description text has to
            // include that space.
            examples.add(new ExampleObj("P42", "Autoreply when detected a specific keyword in SMS "));
            examples.add(new ExampleObj("P43", "Identify SMS sender's number"));
            examples.add(new ExampleObj("P44", "Detect specific keyword in SMS from a specific sender"));
        }
        // P45's index depends on the edition: 81 without the SMS entries and 93 with them. That
        // shift of 12 applies to every entry from here to the end of the list, so positions stored
        // under one edition do not line up with the other from this point on.
        examples.add(new ExampleObj("P45", "Detect specific keyword which generated by speech to text converter"));
        examples.add(new ExampleObj("P46", "Use button to turn on speech to text converter"));
        examples.add(new ExampleObj("P47", "Show day, date and time on the LCD"));
        examples.add(new ExampleObj("P48", "Show charging status on the LCD"));
        examples.add(new ExampleObj("P49", "Show battery level on the LCD"));
        examples.add(new ExampleObj("P50", "Show sound volume on the LCD"));
        examples.add(new ExampleObj("P51", "Show proximity sensor value on the LCD"));
        examples.add(new ExampleObj("P52", "Show tilt X, Y and Z axis value on the LCD "));
        examples.add(new ExampleObj("P53", "Show GPS longitude and latitude on the LCD"));
        examples.add(new ExampleObj("P54", "Show GPS moving speed on the LCD"));
        examples.add(new ExampleObj("P55", "Delete a photo file"));
        // The numbering skips from P55 to P57. P57 lands at index 92, or 104 with the SMS entries,
        // because P45 to P55 add 11 entries before it.
        examples.add(new ExampleObj("P57", "Open and hold preview screen for 5 sec before capturing a photo"));
        examples.add(new ExampleObj("P58", "Pick RGB value from 1 point"));
        examples.add(new ExampleObj("P59", "Pick RGB value from 2 points"));
        examples.add(new ExampleObj("P60", "Use RGB value to change the background color"));
        examples.add(new ExampleObj("P61", "Use RGB value to control a LED"));
        examples.add(new ExampleObj("P62", "Compare RGB value and display the result on the LCD"));
        examples.add(new ExampleObj("P63", "Use RGB value from 2 points to control LEDs"));
        // The C group begins at index 99, or 111 with SMS entries, and ends with C48 at index 146
        // or 158. Its 48 ids have no gaps, so inside this group an index is the group start plus
        // the number minus one. For example, C10 is at 99 + 9 = 108 without SMS entries.
        examples.add(new ExampleObj("C1", "On/off one digital output"));
        examples.add(new ExampleObj("C2", "On/off three digital outputs"));
        examples.add(new ExampleObj("C3", "Use two buttons to on/off single digital output"));
        examples.add(new ExampleObj("C4", "Use four buttons to on/off two digital outputs"));
        examples.add(new ExampleObj("C5", "Use timer to on/off single digital output"));
        examples.add(new ExampleObj("C6", "Use timer to on/off two digital outputs"));
        examples.add(new ExampleObj("C7", "Show one digital input value on the LCD"));
        examples.add(new ExampleObj("C8", "Show two digital input value on the LCD"));
        examples.add(new ExampleObj("C9", "Use one digital input to change LCD color"));
        examples.add(new ExampleObj("C10", "Use one digital input to change LCD color and text"));
        examples.add(new ExampleObj("C11", "Use one digital input to on/off vibration "));
        examples.add(new ExampleObj("C12", "Use one digital input to turn on/off one digital output"));
        examples.add(new ExampleObj("C13", "Turn on digital output when any digital input is closed circuit"));
        examples.add(new ExampleObj("C14", "Turn on digital output when both digital inputs are closed circuit"));
        examples.add(new ExampleObj("C15", "Use one digital input to turn on and the other one digital input to turn off digital output"));
        examples.add(new ExampleObj("C16", "Detect two digital inputs to turn on/off two digital outputs"));
        examples.add(new ExampleObj("C17", "Use one digital input for continuous upcounter"));
        examples.add(new ExampleObj("C18", "Use one digital input for continuous upcounter with maximum limit"));
        examples.add(new ExampleObj("C19", "Use one digital input for one-shot upcounter"));
        examples.add(new ExampleObj("C20", "Use one digital input for one-shot upcounter with maximum limit"));
        examples.add(new ExampleObj("C21", "Use one digital input for one-shot upcounter and use button to reset counter"));
        examples.add(new ExampleObj("C22", "Use one digital input for one-shot upcounter with single set point detection"));
        examples.add(new ExampleObj("C23", "Use one digital input for one-shot upcounter with two set points detection"));
        examples.add(new ExampleObj("C24", "Show one analog input values on the LCD "));
        examples.add(new ExampleObj("C25", "Show two analog input values on the LCD "));
        examples.add(new ExampleObj("C26", "Offset analog input values and show it on the LCD "));
        examples.add(new ExampleObj("C27", "Show digital input and analog input value on the LCD"));
        examples.add(new ExampleObj("C28", "Use one analog input with single set point detection"));
        examples.add(new ExampleObj("C29", "Use two analog inputs with single set point detection"));
        examples.add(new ExampleObj("C30", "Use one analog input with two set points detection"));
        examples.add(new ExampleObj("C31", "Use one analog input for continuous upcounter"));
        examples.add(new ExampleObj("C32", "Use one analog input for one-shot upcounter"));
        examples.add(new ExampleObj("C33", "Vary one pulse output to control LED brightness"));
        examples.add(new ExampleObj("C34", "Vary two pulse outputs to control 2 LED brightness"));
        examples.add(new ExampleObj("C35", "Use buttons to control pulse output"));
        examples.add(new ExampleObj("C36", "Use digital input to control pulse output"));
        examples.add(new ExampleObj("C37", "Use analog input to control pulse output"));
        examples.add(new ExampleObj("C38", "Set servo angle at different angle"));
        examples.add(new ExampleObj("C39", "Use timer to change servo motor angle "));
        examples.add(new ExampleObj("C40", "Use two buttons to change servo motor angle"));
        examples.add(new ExampleObj("C41", "Use one digital input to change servo motor angle"));
        examples.add(new ExampleObj("C42", "Use analog input to change servo motor angle"));
        examples.add(new ExampleObj("C43", "Use counter to control the brightness of LED (from 0% to 100%)"));
        examples.add(new ExampleObj("C44", "Use an analog sensor to control the brightness of LED (from 0% to 100%)"));
        examples.add(new ExampleObj("C45", "Use counter to control servo motor (from 0 to 180 degree)"));
        examples.add(new ExampleObj("C46", "Use an analog sensor to control servo motor (from 0 to 180 degree)"));
        examples.add(new ExampleObj("C47", "Compare an analog input with a variable"));
        examples.add(new ExampleObj("C48", "Compare 2 analog inputs"));
        // The Data group starts here, with Data1 at index 147, or 159. Because "Data" also begins
        // with "D", a first-letter test for the D group would catch these ten entries too, so
        // group tests must compare the whole letter prefix.
        examples.add(new ExampleObj("Data1", "Record a ldr value from pin Ain1 (with time)"));
        examples.add(new ExampleObj("Data2", "Record a ldr value from pin Ain1 (with date and time)"));
        examples.add(new ExampleObj("Data3", "Record date and time when door is open"));
        examples.add(new ExampleObj("Data4", "Record ldr value and view the report"));
        examples.add(new ExampleObj("Data5", "Record ldr value and view the report (with report title setting)"));
        examples.add(new ExampleObj("Data6", "Display total columns and rows in the data file"));
        examples.add(new ExampleObj("Data7", "Record date and time when door is open or closed"));
        examples.add(new ExampleObj("Data8", "Record brightness status (bright or dark)(with date and time)"));
        examples.add(new ExampleObj("Data9", "Display report with column's name"));
        examples.add(new ExampleObj("Data10", "Display report with column's name and row's name"));
        // Likewise "Cloud" begins with "C", so a first-letter test for the C group would also
        // include Cloud1 to Cloud7. These start at index 157, or 169.
        examples.add(new ExampleObj("Cloud1", "Use push button to store a string in the cloud space"));
        examples.add(new ExampleObj("Cloud2", "Use user interface's button to store a string in the cloud space"));
        examples.add(new ExampleObj("Cloud3", "Use cloud's content to on/off a digital output pin"));
        examples.add(new ExampleObj("Cloud4", "Use cloud's content to control a servo motor"));
        examples.add(new ExampleObj("Cloud5", "Examples for sensor1 (use phone1) send data"));
        examples.add(new ExampleObj("Cloud6", "Examples for sensor2 (use phone2) send data"));
        // Cloud7 is the final entry, at index 163 or 175, which makes get().size() 164 without the
        // SMS entries and 176 with them.
        examples.add(new ExampleObj("Cloud7", "Examples for master phone (use phone3) receive data"));
    }

    /**
     * Returns the shared catalog itself, in insertion order, never null or empty. If the class has
     * not been initialized yet, calling this runs the static initializer first, and that is when
     * Config.buildType is read.
     */
    public static List<ExampleObj> get(){
        return examples;
    }
}
