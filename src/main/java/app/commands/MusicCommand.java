/*
 * Controls the shared PlaylistPlayer from the console, choosing an action from the first argument
 * in any letter case. Users count tracks from 1 while currentIndex counts from 0, so values are
 * converted both ways. The volume is stored as a system setting and then applied to the mixers. No
 * arguments, or an unknown action, goes to the dispatcher.
 */
package app.commands;

import app.lexer.TemplateParser;
import app.settings.SettingsManager;

import com.fenrozo.audio.Mp3Player;
import com.fenrozo.audio.PlaylistPlayer;

/**
 * The command MUSIC.
 */
public final class MusicCommand extends BaseCommand {
	
    /**
     * Instantiates a new Music command.
     */
    MusicCommand() {
	    names = new String[] { "music" };
     	helpText = "white%%Help File: %1$s\n"
     			 + "blue%%- Usage: %1$s [ PLAY [ INDEX ] | STOP | PAUSE | PREV | NEXT | INFO [ INDEX ] | LIST | VOLUME [ N ] ]\n"
     			 + "grey%%- Specify PLAY, STOP or PAUSE parameter to play, stop or pause Dark Signs music\n"
     			 + "grey%%- Use PREV or NEXT parameter to jump to the previous or next song\n"
     			 + "grey%%- INFO [ INDEX ] displays info of a song\n"
     			 + "grey%%-                If INDEX is specified display info of the song with INDEX\n"
     			 + "grey%%-                else display the info of the current song\n"
     			 + "grey%%- LIST shows all songs in the playlist with their current index\n"
     			 + "grey%%-      * marks the current index\n"
     			 + "grey%%- VOLUME [ N ] changes the volume to N%%\n"
     			 + "grey%%-      N needs to be a number from 0 to 100\n";
	}
	
    /**
     * Executes the Music command.
     *
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
     */
	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser scriptEngine) {
		// No arguments at all are handed to the dispatcher unchanged.
		if (arguments.trim().equals("")) {
			dispatcher.execute(silent, command, arguments, scriptEngine);
		} else {
			String[] args = arguments.trim().split(" +");
			switch (args[0].toLowerCase()) {
			case "play":
				if (args.length > 1) {
					int index;
					try {
						index = Integer.parseInt(args[1]);
					} catch (NumberFormatException e) {
						console.printError("Invalid index: " + args[1]);
						return;
					}
					// Accepts 1 through the track count: with 10 tracks, "play 3" sets
					// currentIndex to 2, while "play 0" or "play 11" is rejected. Without an
					// index, playback starts at the current index.
					if (index <= 0 || index > PlaylistPlayer.getInstance().tracks.size()) {
						console.printError("Invalid index: " + args[1]);
						return;
					}
					PlaylistPlayer.getInstance().currentIndex =  index - 1;
				}
				PlaylistPlayer.getInstance().startPlayback();
				break;
			case "stop":
				PlaylistPlayer.getInstance().stop();
				break;
			case "pause":
				PlaylistPlayer.getInstance().pause();
				break;
			case "next":
				PlaylistPlayer.getInstance().skipToNext();
				break;
			case "prev":
				PlaylistPlayer jukebox = PlaylistPlayer.getInstance();
				jukebox.stop();
				// Steps back one track after stopping, clamped at 0, so prev on the first track
				// restarts it.
				jukebox.currentIndex--;
				if (jukebox.currentIndex < 0) jukebox.currentIndex = 0;
				jukebox.startPlayback();
				break;
			case "list":
				int i = 1;
				for (String song : PlaylistPlayer.getInstance().getTrackNames()) {
					// Stars the current track: with currentIndex 2 the third line gets the star. i
					// is incremented in both branches.
					if (i == PlaylistPlayer.getInstance().currentIndex + 1)
						console.println(String.format("*%3d: %s", i++, song));		
					else
						console.println(String.format(" %3d: %s", i++, song));					
				}
				break;
			case "info":
				 String info;
				 if (args.length > 1) {
					 try {
						 // describeTrack takes a 1-based number; a non-numeric index falls back to
						 // the current track, and an empty result prints nothing.
						 info = PlaylistPlayer.getInstance().describeTrack(Integer.valueOf(args[1]));
					 } catch (NumberFormatException e) {
						 info = PlaylistPlayer.getInstance().describeTrack(PlaylistPlayer.getInstance().currentIndex + 1);
					 }
				 } else {
					 info = PlaylistPlayer.getInstance().describeTrack(PlaylistPlayer.getInstance().currentIndex + 1);
				 }
				 if (!info.equals("")) console.println(info);
				 break;
			case "volume":
				 if (args.length > 1) {
					 try {
						 PlaylistPlayer.getInstance();
						 // Clamps to 0..100, so "volume 150" stores 100 and "volume -5" stores 0.
						 // A non-number, or one too large for int, throws NumberFormatException
						 // and is silently ignored.
						 SettingsManager.setSystemSetting("ds.audio.volume", 
	        		         Integer.valueOf(
	        		        		Math.min(
	        		        		  Math.max(0, 
	        		        			 Integer.valueOf(args[1]).intValue()
	        		        		 ), 100)));
						 Mp3Player.applyVolumeToMixers();
					 } catch (NumberFormatException e) {
					 }
				 } else {
					 // Without N, the stored volume is printed, showing 100 when it is unset.
					 console.printInfo("VOLUME: " + SettingsManager.getSystemSetting("ds.audio.volume", "100") + "%");
				 }
				 break;
			default:
				dispatcher.execute(silent, command, arguments, scriptEngine);
			}
		}
	}
}
