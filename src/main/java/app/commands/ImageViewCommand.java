/*
 * Shows an image file from the user's file store on top of the console and blocks the calling
 * command until a key is pressed. The console pane's key listeners are swapped for a
 * KeyRestoreListener. On a key press it puts them back, sets dismissed and notifies LOCK, and only
 * then does execute remove the image.
 */
package app.commands;

import app.lexer.TemplateParser;

import com.fenrozo.gui.ConsolePane;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * This command displays the {@code look} image view command.
 */
public final class ImageViewCommand extends BaseCommand {
	
   /**
    * Instantiates a new ImageView command object.
    */
	ImageViewCommand() {
		names = new String[] { "look" };
		helpText = "white%%Help File: %1$s\n"
		         + "blue%%- Usage: %1$s [image file]\n"
		         + "grey%%- Display an image file.\n"
		         + "grey%%- Press any key to close the window.\n";
	}
	
	/**
	 * Monitor shared with KeyRestoreListener; dismissed is read and written only while holding it.
	 */
	final static Object LOCK = "MUTEX";
    
    boolean dismissed = false;
    
    /**
     * Executes the ImageView command.
     *
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
     */
    @Override
	public final void execute(boolean silent, final String command, final String arguments, final TemplateParser scriptEngine) {
		// Blank arguments do nothing, and no error is shown.
		if (arguments.trim().equals("")) return;
        String image = console.imageRoot.resolvePath(arguments.trim());
        final File file = new File(console.imageRoot.root, image);
        
        if (!file.exists()) {
            showError(silent, "image " + image + " not found");
            return;
        }
        
		try {
			// ImageIO.read returns null when no installed reader recognizes the format; that case
			// and an IOException both report an invalid image.
			BufferedImage bufferedImage = ImageIO.read(file);		
			if (bufferedImage != null) {
				final ConsolePane c = console.console;
				// Every current listener is saved and removed, so the next key press reaches only
				// the restore listener, which reinstalls this same array.
				final KeyListener[] k = c.getKeyListeners();
				for (KeyListener l : k) {
					c.removeKeyListener(l);
				}
				c.addKeyListener(new KeyRestoreListener(this, c, k));
				final JLabel label = new JLabel(new ImageIcon(bufferedImage));
				// Index 0 puts the label in front of the other console components; the constraints
				// span columns 1 to 5 and rows 1 to 8, filling both ways.
				SwingUtilities.invokeLater(() -> {
					console.add(label, new CellConstraints("1,1,5,8,f,f"), 0);
					label.setVisible(true);
					console.validate();
					console.repaint();
				});
				// Blocks until the key press, which Swing delivers on the event thread, so this
				// method must not run there.
				waitForKeyPress();
				SwingUtilities.invokeLater(() -> {
					console.remove(label);
					console.validate();
					console.repaint();
				});
			} else {
				showError(silent,image + " is not a valid image");
			}
		} catch (IOException e) {
			showError(silent, image + " is not a valid image");
		}
	}
	
	private void waitForKeyPress() {
		synchronized (LOCK) {
			try {
				// The timed wait in a loop re-checks the flag after spurious wakeups; resetting it
				// afterwards lets the next look wait again.
				while(!dismissed) {
					LOCK.wait(100);
				}
				dismissed = false;
	        } catch (InterruptedException ie) {
	        	Thread.currentThread().interrupt();
	        }
		} 
	}

}
