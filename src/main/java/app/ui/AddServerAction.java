/*
 * Popup action that asks for a name and IP in a confirm dialog and, on OK, adds a new Server at
 * the clicked spot in the graph view. The IP field starts with a random free address and is
 * read-only unless Override is ticked. It can be rerolled through RandomIpAction, which calls back
 * into randomIp.
 */
package app.ui;

import com.google.common.graph.MutableNetwork;

import edu.uci.ics.jung.layout.model.LayoutModel;
import edu.uci.ics.jung.visualization.VisualizationViewer;

import app.network.Server;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * add server action
 */
final class AddServerAction
    extends
        AbstractAction {
    private VisualizationViewer viewer;
    /**
     * Screen point where the popup was opened; it is converted to layout coordinates only when the
     * server is created.
     */
    private Point2D position;
    private MutableNetwork network;
    private LayoutModel layoutModel;
    /**
     * Supplies the Random used for addresses and the node factory that creates each Server.
     */
    private GraphPopupPlugin manager;

    AddServerAction(GraphPopupPlugin manager,
            String name,
            VisualizationViewer viewer,
            Point2D p,
            MutableNetwork network, LayoutModel layoutModel) {
        super(name);
        this.manager = manager;
        this.viewer = viewer;
        this.position = p;
        this.network = network;
        this.layoutModel = layoutModel;
    }

    /**
     * add a server
     *
     * @param e
     *            event
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        final JTextField name, ip;

        name = new JTextField(20);
        ip = new JTextField(randomIp(),
            20);
        ip.setEditable(false);
        final JCheckBox override = new JCheckBox("Override",
            false);
        // Ticking Override makes the field editable; an address typed there is used as entered,
        // since only generated addresses go through isIpTaken.
        override.addItemListener(e1 -> ip.setEditable(e1.getStateChange() == ItemEvent.SELECTED));
        final JButton rndIp = new JButton(new RandomIpAction(AddServerAction.this,
            "+",ip));

        JPanel addPanel;

        (addPanel = new JPanel()).add(new JLabel("Name:"));
        addPanel.add(name);
        addPanel.add(Box.createHorizontalStrut(15)); // a spacer
        addPanel.add(new JLabel("IP:"));
        addPanel.add(ip);
        addPanel.add(Box.createHorizontalStrut(5)); // a spacer
        addPanel.add(rndIp);
        addPanel.add(Box.createHorizontalStrut(5)); // a spacer
        addPanel.add(override);
        if (JOptionPane.showConfirmDialog(null,
                addPanel,
                "Create Server",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {

            final Server node;
            node = manager.nodeFactory.get();
            node.name = name.getText();
            node.ip = ip.getText();
            // The inverse transform undoes the viewer's zoom and pan, so the server lands under
            // the click and its saved x and y match the layout.
            final Point2D q = viewer.getRenderContext()
                .getMultiLayerTransformer()
                .inverseTransform(position);
            node.x = q.getX();
            node.y = q.getY();
            network.addNode(node);
            // The layout model is also set, so the node is drawn at the same point that its own x
            // and y record.
            layoutModel.set(node,
                q.getX(),
                q.getY());
            viewer.repaint();
        }
    }

    String randomIp() {
        String ip;
        do {
            ip = 1 + manager.random.nextInt(255) + "." + (1 + manager.random.nextInt(255)) + "." + (1 + manager.random.nextInt(255)) + "." + (1 + manager.random.nextInt(255));
        } while (isIpTaken(ip));
        return ip;
    }

    private boolean isIpTaken(String ip) {
        for (Object node : network.nodes()) {
            // The network is a raw type, so nodes are checked as Server first; IPs are compared
            // ignoring case.
            if (node instanceof Server && ip.equalsIgnoreCase(((Server) node).getIp())) {
                return true;
            }
        }
        return false;
    }
}
