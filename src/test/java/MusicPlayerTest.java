/*
 * Checks that volume changes are clamped to 0 to 100. Also checks that a track still restarts at
 * its end after pause and resume, using a Player proxy placed in a private field.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicPlayerTest
{
    @Test
    public void volumeStaysWithinZeroToHundred()
    {
        // volume is static, so each check sets it first. Steps are 10: 95 + 10 = 105 is clamped to
        // 100, and 0 + 10 gives 10.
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

    @Test
    public void loopedTrackStillRestartsAfterPauseAndResume() throws Exception
    {
        final boolean[] started = { false };
        // The proxy records whether start is called and reports STARTED to getState.
        Player playing = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class }, (proxy, method, args) -> {
            if (method.getName().equals("start"))
                started[0] = true;
            return method.getName().equals("getState") ? Player.STARTED : null;
        });
        MusicPlayer music = new MusicPlayer();
        // The fake player is put into MusicPlayer's private field through reflection.
        Field player = MusicPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        player.set(music, playing);
        music.pause();
        music.resume();
        // An endOfMedia event after pause and resume must still call start.
        music.playerUpdate(playing, "endOfMedia", null);
        assertTrue(started[0]);
    }
}
