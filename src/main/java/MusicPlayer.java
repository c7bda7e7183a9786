/*
 * Plays one MIDI track at a time from four bundled files through a single MMAPI Player, which is
 * rebuilt whenever the track changes. Tracks flagged as looped register this object as listener,
 * and playerUpdate restarts them at end of media. Volume is a static 0 to 100 level shared with
 * the saved records. pause mutes and rebuilds the player, and resume restarts it only if it was
 * playing. Errors are never thrown out: each catch replaces the text in s_sLog with the latest
 * failure.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer implements PlayerListener
{
    // pointer to current player that playing a sound or audio
    private Player player = null;
    /**
     * Shared level from 0 to 100, read from and written to the record store.
     */
    public static int volume = 50;
    /**
     * Index into s_strSndFilenames of the loaded track, or -1 before any load.
     */
    private static int s_iCurrentSound = -1;
    private static boolean s_bShowException = false;
    private static StringBuffer s_sLog = new StringBuffer();
    static final String[] s_strSndFilenames = { "/sound/fp.mid", "/sound/bg.mid", "/sound/win.mid", "/sound/gameover.mid" };
    /**
     * Parallel to s_strSndFilenames: the first two tracks loop and the last two play once.
     */
    static final boolean[] s_boolLoopedSounds = { true, true, false, false };
    static String s_str = new String();

    public void playerUpdate(Player player, String event, Object data)
    {
        if (event.equals("endOfMedia"))
        {
            try
            {
                // wasPlaying is true only between pausing a playing track and the next resume, so
                // a track that ends then is not restarted.
                if (!wasPlaying)
                    player.start();
            }
            catch (Exception e)
            {
                s_sLog.delete(0, s_sLog.length());
                s_sLog.append("sound restart error\n");
            }
        }
    }

    public void loadTrack(int soundId)
    {
        // nStep records how far the load got and prefixes the logged error. A failure in realize
        // logs 4; a missing VolumeControl makes setLevel throw and logs 8.
        int nStep = 0;

        try
        {
            if (player != null)
            {
                if (player.getState() != Player.CLOSED)
                {
                    player.stop();
                    player.deallocate();
                    player.close();
                }
            }

            nStep = 1;
            player = null;
            // The old player is closed and dropped before the new one is created, so only one
            // player is held at a time.
            System.gc();
            nStep = 2;
            InputStream soundFile = MusicPlayer.class.getResourceAsStream(s_strSndFilenames[soundId]);
            nStep = 3;
            player = Manager.createPlayer(soundFile, "audio/midi");
            nStep = 4;
            // Only realized here; play or resume starts it.
            player.realize();
            nStep = 5;

            if (s_boolLoopedSounds[soundId])
                player.addPlayerListener(this);

            nStep = 7;
            VolumeControl vcTemp = (VolumeControl) player.getControl("VolumeControl");
            nStep = 8;
            vcTemp.setLevel(volume);
            nStep = 9;
            s_iCurrentSound = soundId;
        }
        catch (Exception e)
        {
            s_sLog.delete(0, s_sLog.length());
            s_sLog.append(nStep + "ls_exp: " + e);
        }
    }

    public void play(int soundId)
    {
        int nStep = 0;

        try
        {
            if (player != null)
            {
                nStep = 1;

                // If the same track is already loaded, the existing player is started again
                // without reloading.
                if (s_iCurrentSound != soundId)
                {
                    loadTrack(soundId);
                }
            }
            else
            {
                nStep = 2;
                loadTrack(soundId);
            }

            player.start();
            nStep = 3;
        }
        catch (Exception e)
        {
            s_sLog.delete(0, s_sLog.length());
            s_sLog.append(nStep + "play music exception " + e);
        }
    }

    public void stop()
    {
        try
        {
            if ((player != null) && (player.getState() == player.STARTED))
            {
                player.stop();
            }
        }
        catch (MediaException e)
        {
            s_sLog.delete(0, s_sLog.length());
            s_sLog.append(" stop sound exp: " + e);
        }
    }

    public void release()
    {
        if (player != null)
        {
            stop();
            player.deallocate();
            player.close();
            player = null;
        }
    }

    public void setVolume(int level)
    {
        // Raising the level from 0 rebuilds the current track at the new level, plays it, and
        // returns early.
        if ((volume == 0) && (level > 0))
        {
            release();
            volume = level;
            loadTrack(s_iCurrentSound);
            play(s_iCurrentSound);
            return;
        }

        volume = level;

        // Clamps to the 0 to 100 range, so 130 becomes 100.
        if (volume > 100)
            volume = 100;
        else if (volume < 0)
            volume = 0;

        // With no player, only the stored level changes, and the next loadTrack applies it.
        if (player == null)
            return;

        try
        {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
        }
        catch (Exception e)
        {
            s_sLog.delete(0, s_sLog.length());
            s_sLog.append("error changeVolume :" + e);
        }
    }

    public void adjustVolume(boolean up)
    {
        int newVolume = volume;
        int step = 10;

        // Steps by 10 and caps at 100, so 95 raised gives 100. Going below 0 clamps to 0 and plays
        // the current track before setVolume runs.
        if (up)
            newVolume += step;
        else
            newVolume -= step;

        if (newVolume > 100)
            newVolume = 100;

        if (newVolume < 0)
        {
            newVolume = 0;
            play(s_iCurrentSound);
        }

        setVolume(newVolume);
    }

    boolean wasPlaying = false;

    /**
     * Records whether the track was playing, sets the shared volume to 0, frees the player and
     * loads the same track again without starting it. The volume stays 0 after resume, which is
     * what the muted banner asks the user to reset.
     */
    public void pause()
    {
        if ((player != null) && player.getState() == player.STARTED)
        {
            wasPlaying = true;
        }
        else
        {
            wasPlaying = false;
        }

        this.setVolume(0);
        this.release();
        loadTrack(s_iCurrentSound);
    }

    public void resume()
    {
        if (wasPlaying)
        {
            // A fresh player is built, so the track restarts from its beginning.
            loadTrack(s_iCurrentSound);

            try
            {
                player.start();
            }
            catch (Exception ex)
            {
                s_sLog.delete(0, s_sLog.length());
                s_sLog.append("show exception \n");
            }
        }

        // Clears the pause record so looped tracks restart again at their end.
        wasPlaying = false;
    }
}
