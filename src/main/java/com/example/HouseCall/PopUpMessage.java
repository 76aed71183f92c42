/*
 * Shows one message as a borderless, always-on-top, dark translucent window near the top-left of
 * the screen. A JLabel renders the sender and title on one line and the body below it as HTML. All
 * received text is escaped before markup is added, and a long body is wrapped at spaces. disappear
 * fades the window out on the calling thread, and the caller then disposes it.
 */
package com.example.HouseCall;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class PopUpMessage extends JFrame {
    JLabel label;
    
    public PopUpMessage(String sender, String title, String message){
        super();

        this.setType(Window.Type.UTILITY);
        this.setUndecorated(true);
        this.setAlwaysOnTop(true);
        // Alpha 240 of 255 makes the background slightly see-through. A translucent background
        // requires an undecorated frame, so setUndecorated must come first.
        this.setBackground(new Color(40,40,40,240));

        this.setOpacity(1f);

        String head = title;
        // An empty title falls back to a fixed heading, so the bold part is never blank.
        if (head.equals("")) {
            head = "Benachrichtigung";
        }
        
        // Escaping happens before breakText, so the <br> tags it inserts remain markup. The body
        // wraps near 40 characters.
        String htmlContent = "<html> <body style=\"background-color: transparent;\"> <p> <font style=\"font-size: 24;\">" + escapeHtml(sender) + " - " + "<b>" + escapeHtml(head) + " </b> </font> <br> <font style=\"font-size: 18;\">" + breakText(escapeHtml(message), 40, false) + " </font> </p> </body> </html>";

        label = new JLabel(htmlContent);
        label.setForeground(Color.WHITE);

        // remove Bold
        label.setFont(label.getFont().deriveFont(label.getFont().getStyle() & ~Font.BOLD));

        label.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        this.add(label);
        this.pack();

        // set location
        this.setLocation((int) Math.round(Toolkit.getDefaultToolkit().getScreenSize().getWidth() * .01) , (int) Math.round(Toolkit.getDefaultToolkit().getScreenSize().getHeight() * .03) );
    }

    // received text must not be interpreted as HTML by the label
    private static String escapeHtml(String text) {
        // A null value passes through unchanged, and the concatenation above then shows it as
        // "null".
        if (text == null) {
            return null;
        }
        // The & is replaced first, so the entities added by the later replacements are not escaped
        // twice.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void disappear() {
        // Steps opacity from 1.0 to 0.0 in 101 steps with 10 ms pauses, which takes about one
        // second and blocks the caller.
        for (int i = 100; i >= 0 ; i--) {
            this.setOpacity(i/100f);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts <br> tags into str. With forceBreak, it cuts every breakIndex characters:
     * "abcdefghij" at 4 becomes "abcd <br> efgh <br> ij". Otherwise it breaks only at spaces.
     */
    public String breakText(String str, int breakIndex, boolean forceBreak){
        // check if text length is longer than breakIndex
        if(str.length() <= breakIndex){
            return str;
        }

        // define and fill return String
        String returnString = "";

        if (forceBreak) {
            // make forced break every breakIndex chars
            while (str.length() > breakIndex) {
                returnString += str.substring(0, breakIndex) + " <br> ";
                str = str.substring(breakIndex);
            }
            returnString += str;
        }else{
            // spaces are temporarily replaced by '\0', which received text does not hold, so indexOf finds the next unprocessed space
            while (str.indexOf(' ') > 0) {
                if(str.indexOf(' ') > breakIndex){
                    // A line ends at the first space past breakIndex, so lines run longer than
                    // breakIndex. At 5, "aaa bbb ccc" hides the space at index 3, breaks after
                    // "aaa bbb ", and gives "aaa bbb  <br> ccc".
                    returnString += (str.substring(0, str.indexOf(' ') + 1) + "\0<br>\0");
                    str = str.substring(str.indexOf(' ')+1);
                }else{
                    str = str.substring(0, str.indexOf(' ')) + "\0" + str.substring(str.indexOf(' ')+1);
                }
            }
    
            returnString += str;
    
            // turn the '\0' markers back into spaces
            returnString = returnString.replace('\0', ' ');
        }

        return returnString;
    }
}
