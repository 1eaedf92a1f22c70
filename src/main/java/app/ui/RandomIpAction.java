/*
 * Button action that puts a fresh address from the owning AddServerAction's randomIp into the
 * dialog's IP field, so the check against IPs already in the network is shared.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

final class RandomIpAction
    extends
        AbstractAction {
    private AddServerAction owner;
    private
    JTextField ipField;

    RandomIpAction(AddServerAction owner,
            String label, JTextField ip) {
        super(label);
        this.owner = owner;
        this.ipField = ip;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final String ip;
        ip = owner.randomIp();
        ipField.setText(ip);
    }
}
