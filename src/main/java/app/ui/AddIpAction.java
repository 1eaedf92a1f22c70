/*
 * A Swing button action that asks its owning CreateServerAction for a new random IP and puts it
 * into the given text field, replacing what was there.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

final class AddIpAction extends AbstractAction {
  private JTextField ipField;
  private CreateServerAction owner;

  AddIpAction(CreateServerAction owner, String name, JTextField ipField) {
    super(name);
    this.owner = owner;
    this.ipField = ipField;
  }

  @Override
  public final void actionPerformed(ActionEvent ae) {
    String ip = owner.generateRandomIp();
    ipField.setText(ip);
  }
}
