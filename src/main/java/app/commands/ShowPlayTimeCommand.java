/*
 * Prints the stored total play time, read from the ds.playedTime setting as an ISO-8601 duration,
 * with zero as the default. The showmin name prints whole minutes only; other names break the time
 * into days, hours, minutes and seconds.
 */
package app.commands;

import java.time.Duration;

import app.lexer.TemplateParser;
import app.settings.SettingsManager;

/**
 * Prints the amount of time the player has spent playing the game. This time includes the time playing
 * in other sessions.
 */
public final class ShowPlayTimeCommand extends BaseCommand {

	/* package */ ShowPlayTimeCommand() {
		names = new String[] {"showmin", "played"};
		helpText =
			"white%%Help File: %1$s\n" +
			"blue%%- Usage: %1$s\n" +
			"grey%%- Displays the total time you have been playing Dark Signs.\n" +
			"grey%%- This time includes all sessions with your current username.\n"
		;
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) {
		String played = "";

		final Duration duration = Duration.parse(SettingsManager.getUserSetting("ds.playedTime", Duration.ZERO.toString()));
		if("showmin".equalsIgnoreCase(commandName))
			played = duration.toMinutes() + " minutes";
		else {
			// Each unit is subtracted before the next is taken. Zero days, hours or minutes are
			// left out, but seconds always appear, so 90061 seconds gives "1 days 1 hours 1
			// minutes 1 seconds".
			final long days = duration.toDays();
			Duration duration1 = duration.minusDays(days);
			final long hours = duration1.toHours();
			Duration duration2 = duration1.minusHours(hours);
			final long minutes = duration2.toMinutes();
			final long seconds = duration2.minusMinutes(minutes).getSeconds();
			played = (days == 0 ? "" : days + " days ") + (hours == 0 ? "" : hours + " hours ") + (minutes == 0 ?
				"" : minutes + " minutes "
			) + seconds + " seconds";
		}
		this.console.printInfo("Play time: " + played);
	}
}
