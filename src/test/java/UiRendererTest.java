/*
 * Draws numbers and wrapped text onto an offscreen image of the started game, then reads the
 * digits back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class UiRendererTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        GameRun.start();
    }

    @Test
    public void drawNumberPadsAndCapsToItsDigits()
    {
        // Installs a digit strip so readDigits can recognise what drawNumber paints.
        UiRenderer.imgGreenNumbers01 = GameRun.digitStrip(0);
        Image image = Image.createImage(176, 208);
        // 42 in three digits is padded to "042"; 345 in two digits is capped at "99".
        UiRenderer.drawNumber(image.getGraphics(), 42, 3, 10, 10, 0);
        assertEquals("042", GameRun.readDigits(image, 10, 10, 0));
        UiRenderer.drawNumber(image.getGraphics(), 345, 2, 10, 60, 0);
        assertEquals("99", GameRun.readDigits(image, 10, 60, 0));
    }

    /**
     * The timeout makes a wrapping loop that never advances fail instead of hanging.
     */
    @Test(timeout = 10000)
    public void wrappedTextSplitsLongWordsAndEndsAtTrailingSpace()
    {
        Graphics g = Image.createImage(176, 208).getGraphics();
        int lineHeight = g.getFont().getHeight();
        String word = "SOUNDMUTEDSOUNDMUTEDSOUNDMUTEDSOUNDMUTED";
        assertTrue(g.getFont().stringWidth(word) > 166);
        // A 40-letter word wider than 166 has no space to break at, so it must be split over at
        // least two lines.
        assertTrue(UiRenderer.drawWrappedText(g, word, 0, 0, 0, 166, 208) >= 2 * lineHeight);
        // A trailing space and newline must not add a second line.
        assertEquals(lineHeight, UiRenderer.drawWrappedText(g, "SOUND MUTED \n", 0, 0, 0, 166, 208));
    }
}
