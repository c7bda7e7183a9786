import static org.junit.Assert.*;

import org.junit.Test;

public class MusicPlayerTest
{
    @Test
    public void volumeStaysWithinZeroToHundred()
    {
        MusicPlayer music = new MusicPlayer();
        MusicPlayer.volume = 95;
        music.adjustVolume(true);
        assertEquals(100, MusicPlayer.volume);
        music.adjustVolume(true);
        assertEquals(100, MusicPlayer.volume);
        MusicPlayer.volume = 5;
        music.adjustVolume(false);
        assertEquals(0, MusicPlayer.volume);
        music.adjustVolume(false);
        assertEquals(0, MusicPlayer.volume);
        music.adjustVolume(true);
        assertEquals(10, MusicPlayer.volume);
        music.setVolume(150);
        assertEquals(100, MusicPlayer.volume);
        music.setVolume(-20);
        assertEquals(0, MusicPlayer.volume);
    }
}
