/*
 * Overlays an image from data/Images under the settings directory onto the console for a while:
 * 5000 ms by default, or the number given before the path. The label is added and later removed on
 * the Swing event thread, while the calling thread sleeps between the two.
 */
package app.commands;

import com.jgoodies.forms.layout.CellConstraints;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import app.settings.SettingsManager;
import app.errors.PathException;
import app.lexer.TemplateParser;

/**
 * Display an image on the top left in the console for a specified amount of time.
 */
public final class ShowImageCommand extends BaseCommand {

	/* package */ ShowImageCommand() {
		names = new String[] {"showimagenowplz", "showimg"};
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) {
		long millis = 5000;
		final String[] parts;
		final String path;

		if(arguments.trim().equals("")) return;

		if((parts = arguments.trim().split(" +")).length == 1)
			path = parts[0];
		else if(parts.length == 2) {
			// A first word that is not a number throws NumberFormatException out of execute.
			millis = Long.parseLong(parts[0]);
			path = parts[1];
		} else return;

		final File imgFile = new File(SettingsManager.getDir(), "data/Images/" + path.trim());
		// A path that still contains ../ after relativizing against the settings directory climbs
		// out of it, and is refused with a PathException.
		if(SettingsManager.getDir().toURI().relativize(imgFile.toURI()).getPath().contains("../"))
			throw new PathException("Illegal path " + path);

		if(!imgFile.exists()) {
			this.showError(silent, "image " + path + " not found");
			return;
		}

		try {
			BufferedImage img;
			if((img = ImageIO.read(imgFile)) != null) {
				final JLabel lbl = new JLabel(new ImageIcon(img));
				SwingUtilities.invokeLater(() -> {
                    // Index 0 puts the label first among the console's children; the constraints
                    // place it at column 1, row 1, spanning 5 columns and 8 rows, filled both
                    // ways.
                    this.console.add(lbl, new CellConstraints("1,1,5,8,f,f"), 0);
                    lbl.setVisible(true);
                    this.console.validate();
                    this.console.repaint();
                });
				try {
					// Blocks the calling thread for the display time, so the command returns only
					// after removal is scheduled. A negative time counts as none.
					Thread.sleep(Math.max(millis, 0));
				} catch(InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				SwingUtilities.invokeLater(() -> {
                    this.console.remove(lbl);
                    this.console.validate();
                    this.console.repaint();
                });
			} else this.showError(silent, path + " is not a valid image");
		} catch(IOException e) {
			this.showError(silent, path + " is not a valid image");
		}
	}
}
