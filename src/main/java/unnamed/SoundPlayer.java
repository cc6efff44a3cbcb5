/*
 * Plays sounds from a table of players that are created lazily from sourcePaths and mimeTypes.
 * playSound stops every started player and then creates and prefetches the requested one on first
 * use. It sets the volume and loop count, starts it and records it as currentIndex. ready and
 * enabled both have to be true for playing or stopping to do anything. save and init keep and
 * restore the enabled flag and volume, and refresh restarts the remembered looping sound.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer  implements PlayerListener
{
	public boolean ready;
	public String[] sourcePaths;
	public String[] mimeTypes;
	public Player[] players;
	/**
	 * One bit per sound id that was started looping, cleared when stop halts that player.
	 */
	private long loopMask;
	private int currentIndex;
	public boolean enabled;
	public int volume;
	private int loopId = -1;
	private boolean savedEnabled = true;
	private int savedVolume = 100;
	
	public SoundPlayer()
	{
		currentIndex = -1;
		enabled = true;
		volume = 100;
	}
	
	public final void playSound(int id, boolean loop)
	{
		if(!ready || !enabled)
			return;
		try
		{
			
			// While the current sound is still playing, a request for the same or a higher id is
			// dropped, and a lower id interrupts it. For example, with sound 3 playing,
			// playSound(5) does nothing and playSound(1) stops 3.
			if(currentIndex != -1 && id >= currentIndex)
			{
				if(isPlaying())
					return;
				
			}
			
			stop();
			if(players[id] == null)
			{
				// load the player for this sound on first use
				if(id >= 0 && id <= sourcePaths.length)
				{
					try
					{
						try
						{
							stop();
							if(players[id] != null)
							{
								players[id].close();
								players[id] = null;
							}
						}
						catch(Exception exception) { }
						String path = sourcePaths[id];
						if(!path.startsWith("/"))
							path = "/" + path;
						// The whole file is read into memory and the player is created from that
						// copy.
						InputStream stream = new ByteArrayInputStream(AssetStore.readBytes(path));
						players[id] = Manager.createPlayer(stream, mimeTypes[id]);
						players[id].realize();
						// Busy-waits for REALIZED (200) and then PREFETCHED (300) so the first
						// start is not delayed by loading.
						for(; players[id].getState() != 200; Thread.yield());
						players[id].prefetch();
						for(; players[id].getState() != 300; Thread.yield());
						stream.close();
					}
					catch(Exception e)
					{
						// If creation fails, players[id] stays null and the following getControl
						// call throws. The outer catch absorbs that, so nothing plays and
						// currentIndex keeps its old value.
						GameCore.errorLog = GameCore.errorLog + "e=" + e.toString();
					}
				}
			}
			
			Player p = players[id];
			((VolumeControl) p.getControl("VolumeControl")).setLevel(volume);
			
			System.out.println("=====================================soundLevel="+volume);
			if(loop)
			{
				// loopId is what refresh restarts later.
				loopMask |= 1 << id;
				loopId = id;
				p.setLoopCount(255);
			}
			else
				p.setLoopCount(1);
			
			// Rewinds so a player that was used before starts from the beginning.
			p.setMediaTime(0L);
			p.start();
			
			// Waits for STARTED (400) before recording this index as current; a sound so short that it
			// has already ended has moved its media time on instead.
			for(; p.getState() != 400 && p.getMediaTime() == 0L; Thread.yield());
			
			currentIndex = id;
		}
		catch(Exception exception)
		{
		}
	}

	private void stop()
	{
		if(!ready || !enabled)
			return;
		try
		{
			for(int i = 0; i < players.length; i++)
			{
				// Only players in STARTED (400) are stopped.
				if(players[i] == null || players[i].getState() != 400)
					continue;
				
				players[i].stop();
				loopMask &= ~(1 << i);
			}

		}
		catch(Exception exception) { }
	}

	public final void release()
	{
		if(!ready)
			return;
		try
		{
			stop();
			for(int i = 0; i < players.length; i++)
			{
				if(players[i] != null)
				{
					players[i].close();
					players[i] = null;
				}
			}

			// With no current sound, the next playSound skips the still-playing check.
			currentIndex = -1;
		}
		catch(Exception exception) { }
	}

	public final boolean isPlaying()
	{
		Player p;
		if(currentIndex != -1 && (p = players[currentIndex]) != null)
		{
			return p.getState() == 400;
		} else
		{
			return false;
		}
	}
	/**
	 * Starts again from the settings last saved: nothing current, enabled and volume as saved.
	 */
	public final void init()
	{
		release();
		loopId = -1;
		enabled = savedEnabled;
		volume = savedVolume;
	}

	/**
	 * Keeps the settings for the next init.
	 */
	public final void save()
	{
		savedEnabled = enabled;
		savedVolume = volume;
	}

	/**
	 * Starts the looping sound again when it has stopped.
	 */
	public final void refresh()
	{
		if(loopId != -1 && !isPlaying())
			playSound(loopId, true);
	}

	public final void  playerUpdate(Player player, String string, Object object) { }
}
