/*
 * Switches the application frame to full screen at a resolution taken from the arguments or, when
 * there are none, from the saved ds.resolution setting. The arguments can be one "WxH@D" token, a
 * width and height with depth 32, or width, height and depth. The switch and the ds.windowed=false
 * setting run later on the Swing event thread. An unsupported resolution prints the supported
 * list.
 */
package app.commands;

import app.lexer.TemplateParser;
import com.fenrozo.Application;

import java.awt.Container;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

import app.settings.SettingsManager;

public final class FullscreenCommand extends BaseCommand {
	FullscreenCommand() {
		names = new String[] { "fullscreen", "full" };
		helpText = "white%%Help File: %1$s\nblue%%- Usage: %1$s [width] [height] [bitdepth]\n"
				+ "grey%%- [width] [height] [bitdepth] Optional: sets the resolution to selected size\n"
				+ "grey%%- [width] [height] Optional: (bitdepth default 32) sets the resolution to selected size\n"
				+ "grey%%- [width]x[height]@[bitdepth] Optional: sets the resolution to selected size\n"
				+ "grey%%- Switch the gamescreen to Fullscreen mode.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		String dimensions;
		dimensions = SettingsManager.getSystemSetting("ds.resolution", null);

		String[] params;
		// Blank args split to one empty element and keep the saved value; four or more words keep
		// it too.
		if ((params = args.trim().split(" +")).length == 1 && params[0].length() > 0)
			dimensions = params[0];
		if (params.length == 2)
			dimensions = params[0] + 'x' + params[1] + '@' + 32;
		if (params.length == 3)
			dimensions = params[0] + 'x' + params[1] + '@' + params[2];

		Container owner = console.window.getTopLevelAncestor();
		// Nothing happens unless the console sits inside an Application frame.
		if (owner instanceof Application) {
			Application frame = (Application) owner;

			final String res = dimensions;
			// An empty or null resolution passes straight through; "800x600@32" must match the
			// pattern and also be reported as supported by the frame.
			if (StringUtils.isEmpty(dimensions) || (dimensions.matches("(\\d+x\\d+@?\\d+)") && frame.supportsResolution(dimensions))) {
				SwingUtilities.invokeLater(() -> {
					frame.setFullScreenMode(res);
					SettingsManager.setSystemSetting("ds.windowed", Boolean.FALSE);
				});
			} else {
				showError(silent,
						"illegal resolution\navailable resolutions:\n" + String.join("\n", frame.supportedResolutions()));
			}
		}
	}
}
