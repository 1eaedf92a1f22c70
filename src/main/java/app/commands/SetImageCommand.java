/*
 * Shows the image at the given path, resolved against the console's image root, and stores the
 * resolved path in the user setting ds.console.image.
 */
package app.commands;

import app.lexer.TemplateParser;
import app.settings.SettingsManager;

/**
 * Select an image file to be displayed in the console.
 */
public final class SetImageCommand extends BaseCommand {

	/* package */ SetImageCommand() {
		names = new String[] {"setimage"};
		helpText =
			"white%%Help File: %1$s\n" +
			"blue%%- Usage: %1$s [image file]\n" +
			"grey%%- Select an image file to be displayed in the top right corner of the console.\n" +
			"grey%%- Image files can be found in your /home/images/ directory.\n"
		;
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) {
		final String image;
		// The resolved path, not the raw argument, is both shown and saved.
		this.console.showImage(image = this.console.imageRoot.resolvePath(arguments.trim()));
		SettingsManager.setUserSetting("ds.console.image", image);
	}
}
