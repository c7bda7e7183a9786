/*
 * Holds every menu and HUD image as a static field, filled once by loadImages during loading, and
 * draws shared pieces built from them. drawNumber and drawArrow show one cell of a sprite strip by
 * narrowing the clip, then restore a full 176 x 208 clip. drawWrappedText breaks text into lines
 * that fit a width and draws only those inside a vertical window. drawSoundMutedMessage sizes a
 * black box from the font and draws the muted banner in it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class UiRenderer
{
    static Image bgImage;
    static Image imgGreenNumbers01;
    static Image imgGreenNumbers02;
    static Image imgRedNumbers;
    static Image imgYellowNumbers;
    static Image imgArrow;
    static Image carSelectButtonImage;
    static Image helpButtonImage;
    static Image kmImage;
    static Image menuButtonImage;
    static Image yesNoImage;
    static Image optionsButtonImage;
    static Image barImage02;
    static Image speedometerImage;
    static Image titleImage;
    static Image volumeImage;
    static Image barImage01;
    static Image backgroundImage01;
    static Image helpBoxImage;
    static Image submenuImage;
    static Image submenuButtonImage;
    static Image selectorImage;
    static Image titleImage2;
    static Image newRecordImage;
    static Image instructionImage;
    static Image aboutImage;
    static Image fpImage;
    static Image logoImage;
    static Image okImage;
    static Image backImage;
    static Image loadingImage;
    /**
     * Indexed by drawNumber's color. The width is one glyph cell in the strip and also the clip
     * width; the spacing is how far each digit moves right on screen. Colour 0 steps 10 over
     * 12-pixel cells, so neighbours overlap by 2.
     */
    static int[] digitWidths = { 12, 6, 22, 22 };
    static int[] digitSpacings = { 10, 7, 22, 22 };

    static void loadImages()
    {
        // One missing file stops loading at that point and leaves the remaining images null; the
        // error is only logged.
        try
        {
            bgImage = Image.createImage("/bg.png");
            imgGreenNumbers01 = Image.createImage("/nos_green01.png");
            imgGreenNumbers02 = Image.createImage("/nos_green02.png");
            imgRedNumbers = Image.createImage("/nos_red.png");
            imgYellowNumbers = Image.createImage("/nos_yellow.png");
            imgArrow = Image.createImage("/arrow.png");
            carSelectButtonImage = Image.createImage("/CarselectButton.png");
            helpButtonImage = Image.createImage("/HelpButton.png");
            kmImage = Image.createImage("/km.png");
            menuButtonImage = Image.createImage("/MenuButton.png");
            yesNoImage = Image.createImage("/YesNo.png");
            optionsButtonImage = Image.createImage("/OptionsButton.png");
            barImage02 = Image.createImage("/bar02.png");
            speedometerImage = Image.createImage("/speedometer02.png");
            titleImage = Image.createImage("/title.png");
            volumeImage = Image.createImage("/volume.png");
            barImage01 = Image.createImage("/bar01.png");
            backgroundImage01 = Image.createImage("/bg01.png");
            helpBoxImage = Image.createImage("/box_hel01.png");
            submenuImage = Image.createImage("/submenu02.png");
            submenuButtonImage = Image.createImage("/SubmenuButton.png");
            selectorImage = Image.createImage("/selector.png");
            titleImage2 = Image.createImage("/title02.png");
            newRecordImage = Image.createImage("/NewRecord.png");
            instructionImage = Image.createImage("/instruction.png");
            aboutImage = Image.createImage("/about.png");
            fpImage = Image.createImage("/fp.png");
            logoImage = Image.createImage("/logo_mbounce01.png");
            okImage = Image.createImage("/ok.png");
            backImage = Image.createImage("/back.png");
            loadingImage = Image.createImage("/loading.png");
            // Reached only when every image has loaded.
            GameController.loadProgress = 30;
        }
        catch (IOException e)
        {
            GameController.logMessage(7, "cannot load image");
        }
    }

    public static void drawNumber(Graphics g, int number, int digits, int x, int y, int color)
    {
        int i;
        int numTo;

        int firstCharPos = 0;
        Image img = null;
        int firstDigit = 0;

        // Any colour above 2 uses the yellow strip, but digitWidths and digitSpacings only have
        // four entries, so colour must stay 0 to 3.
        if (color == 0)
        {
            img = imgGreenNumbers01;
        }
        else if (color == 1)
        {
            img = imgGreenNumbers02;
        }
        else if (color == 2)
        {
            img = imgRedNumbers;
        }
        else
        {
            img = imgYellowNumbers;
        }

        // numTo becomes 10 to the power of digits, and larger numbers are clamped to all nines, so
        // 1234 with 3 digits draws 999.
        numTo = 1;

        for (i = 0; i < digits; i++)
        {
            numTo = 10 * numTo;
        }

        if (number >= numTo)
        {
            number = numTo - 1;
        }

        // each digit is cut out of a horizontal strip of glyphs by clipping
        for (i = 0; i < digits; i++)
        {
            numTo = numTo / 10;
            // Leading zeros are drawn: 42 with 3 digits gives 0, 4, 2 as numTo falls from 100 to
            // 10 to 1.
            firstDigit = (number / numTo) % 10;
            firstCharPos = i * digitSpacings[color];
            g.setClip(x + firstCharPos, 0, digitWidths[color], 208);
            // Shifts the strip left by digit * width so the wanted glyph lands in the clip. For
            // colour 0, digit 4 at i = 1 draws the strip at x + 10 - 48.
            g.drawImage(img, x + firstCharPos - firstDigit * digitWidths[color], y, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, 176, 208);
    }

    public static void drawArrow(Graphics g, int x, int y, int id)
    {
        // The arrow strip holds two 8-pixel frames side by side; id 0 shows the left frame and any
        // other id the right one.
        g.setClip(x, y, 8, 14);

        if (id == 0)
        {
            g.drawImage(imgArrow, x, y, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawImage(imgArrow, x - 8, y, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, 176, 208);
    }

    /**
     * Returns the height of every line the text needs, drawn or not.
     */
    public static int drawWrappedText(Graphics g, String strDraw, int left, int top, int clipTop, int clipWidth, int clipHeight)
    {
        Font f = g.getFont();
        int lastPos = 0;
        int linesDrawn = 0;
        int lineHeight = f.getHeight();
        char[] data = new char[strDraw.length()];
        strDraw.getChars(0, strDraw.length(), data, 0);

        while (lastPos < strDraw.length())
        {
            int aChar;
            int currPos = 0;

            // Skips spaces, newlines and other control characters at the start of each line; if
            // only blanks remain, the loop ends.
            for (aChar = lastPos; aChar < data.length && data[aChar] <= ' '; ++aChar)
            {
                ;
            }

            if (aChar == data.length)
                break;

            // Grows the line until its width reaches clipWidth, then steps back one character;
            // reaching the end means the rest fits.
            for (currPos = aChar + 1; currPos < data.length; ++currPos)
            {
                if (f.charsWidth(data, aChar, currPos - aChar) >= clipWidth)
                {
                    --currPos;
                    break;
                }
            }

            // If the break falls inside a word, moves back to the previous space; a single word
            // with no space keeps the break at the width.
            if (currPos < strDraw.length() && data[currPos] != ' ')
            {
                int widthPos = currPos;

                while (currPos > aChar && strDraw.charAt(currPos) != ' ')
                {
                    --currPos;
                }

                if (currPos == aChar)
                    currPos = widthPos;
            }

            // The first newline inside the line ends it there.
            for (int i = aChar; i < currPos; i++)
            {
                if (data[i] == '\n')
                {
                    currPos = i;
                    break;
                }
            }

            // Lines above clipTop or running past clipTop + clipHeight are skipped but still
            // counted, so later lines keep their positions.
            if (top + lineHeight * linesDrawn >= clipTop && top + (lineHeight + 1) * linesDrawn <= clipTop + clipHeight)
            {
                g.drawString(strDraw.substring(aChar, currPos), left, top + lineHeight * linesDrawn, Graphics.TOP | Graphics.LEFT);
            }

            ++linesDrawn;
            lastPos = currPos;
        }

        return lineHeight * linesDrawn;
    }

    public static void drawSoundMutedMessage(Graphics g)
    {
        Font f = g.getFont();
        int[] boxPos = new int[] { 0, 0 };
        // Height is 10 pixels of padding plus the font height times two more than the text's
        // single-line width divided by 166. A 15-pixel font and 500-pixel text give 10 + 15 * (2 +
        // 3) = 85, centred at (208 - 85) / 2 = 61.
        int msgH = 10 + f.getHeight() * (2 + f.stringWidth("SOUND MUTED\nThe incoming event causes sound muted. Please reset the volume in menu.") / 166);
        boxPos[1] = (208 - msgH) / 2;
        g.setColor(0);
        g.fillRect(boxPos[0], boxPos[1], 176, msgH);
        // Text is inset 5 pixels and wrapped to 166, the 176-pixel box less both insets.
        boxPos[0] += 5;
        boxPos[1] += 5;
        g.setColor(0xFFFFFF);
        drawWrappedText(g, "SOUND MUTED\nThe incoming event causes sound muted. Please reset the volume in menu.", boxPos[0], boxPos[1], boxPos[1], 166, msgH);
    }
}
