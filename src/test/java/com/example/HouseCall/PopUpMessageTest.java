/*
 * Tests the HTML label that PopUpMessage builds and its breakText helper, disposing each popup as
 * soon as it is built.
 */
package com.example.HouseCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PopUpMessageTest {

    @Test
    public void headingEscapesHtmlAndEmptyTitleGetsTheDefault() {
        PopUpMessage popup = new PopUpMessage("<Anna & \"Ben\">", "", "1 < 2");
        String text = popup.label.getText();
        popup.dispose();

        // The empty title is replaced by "Benachrichtigung", and the characters &, <, > and " in
        // the sender are escaped.
        assertTrue(text, text.contains("&lt;Anna &amp; &quot;Ben&quot;&gt; - <b>Benachrichtigung </b>"));
        assertTrue(text, text.contains("1 &lt; 2 </font>"));
    }

    @Test
    public void breakTextBreaksAtTheFirstSpacePastTheIndexAndKeepsUnderscores() {
        PopUpMessage popup = new PopUpMessage("Anna", "Dinner", "");
        popup.dispose();

        assertEquals("short_text", popup.breakText("short_text", 40, false));
        // The first space at or past index 40 is at index 45, just after "today", so the break
        // goes there.
        assertEquals("please read my_notes before the meeting today  <br> and come", popup.breakText("please read my_notes before the meeting today and come", 40, false));
        // With true, the text is cut every three characters even though it has no spaces.
        assertEquals("abc <br> def <br> gh", popup.breakText("abcdefgh", 3, true));
    }
}
