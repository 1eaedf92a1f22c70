package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;

import app.network.Server;
import app.errors.CryptoFormatException;
import app.errors.IOFailure;
import app.settings.SettingsManager;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.PlainDocument;

final class AddPortAction extends AbstractAction {
	private GraphPopupPlugin plugin;

	AddPortAction(GraphPopupPlugin plugin,String label){
		super(label);
		this.plugin = plugin;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Set by the popup before the menu is shown.
		final Server server = (Server) this.getValue("server");
		JTextField port = new JTextField(5);
		JTextField script = new JTextField(30);
		final File profile = new File(SettingsManager.getDir(),"data/Profiles/fenrozo");
		final JFileChooser fc = new JFileChooser(profile);
		// The box starts checked, so the chooser starts with the script filter; the listener
		// below runs only on change.
		fc.addChoosableFileFilter(new FileNameExtensionFilter("Scripts (*.dss)", "dss"));
		JCheckBox compiled = new JCheckBox("Compiled Script", true);
		compiled.addItemListener(evt -> {
			// Checked starts in the profile directory with the script
			// filter; unchecked starts in the settings directory with the default filters.
			if(ItemEvent.SELECTED == evt.getStateChange()){
				fc.setCurrentDirectory(profile);
				fc.addChoosableFileFilter(new FileNameExtensionFilter("Scripts (*.dss)", "dss"));
			} else {
				fc.setCurrentDirectory(SettingsManager.getDir());
				fc.resetChoosableFileFilters();
			}
		});
		
		PlainDocument doc = (PlainDocument) port.getDocument();
		doc.setDocumentFilter(new IntegerOnlyFilter());
	    JPanel panel = new JPanel();
	    panel.add(new JLabel( "Port:"));
	    panel.add(port);
	    panel.add(Box.createHorizontalStrut(15));
	    panel.add(new JLabel( "Script:"));
	    panel.add(script);
	    panel.add(Box.createHorizontalStrut(5));
	    panel.add(fc);
	    panel.add(Box.createVerticalStrut(5));
	    panel.add(compiled);
	    // The Script field names the output and the chosen file is the source. Cancel does
	    // nothing, and an install failure is printed and shown in a message.
	    if (JOptionPane.showConfirmDialog(null, panel, "Add Port", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
	    	try {
				plugin.installScript(server,port.getText(),script.getText(),fc.getSelectedFile());
			} catch (IOException | IOFailure | CryptoFormatException | ClassNotFoundException | NumberFormatException e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(null, "The port could not be added: " + e1.getMessage(), "Add Port", JOptionPane.ERROR_MESSAGE);
			}
	    }
	}
}
