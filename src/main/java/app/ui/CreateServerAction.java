/*
 * An action that asks for a server name and IP in a confirm dialog and, on OK, adds a new node at
 * the stored point p. The IP field starts with a random address and stays read-only unless
 * Override is ticked; the "+" button draws a new one through generateRandomIp. Because p is a
 * screen point, it is mapped into layout coordinates before the node is placed.
 */
package app.ui;

import com.google.common.graph.MutableNetwork;

import edu.uci.ics.jung.layout.model.LayoutModel;
import edu.uci.ics.jung.visualization.VisualizationViewer;

import app.network.GraphNode;
import app.network.ServerNetwork;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class CreateServerAction extends AbstractAction {
  private VisualizationViewer vv;
  /**
   * The screen point the new node should appear under.
   */
  private Point2D p;
  private MutableNetwork graph;
  private LayoutModel layoutModel;

  private NodeCreatingPlugin owner;

  CreateServerAction(NodeCreatingPlugin owner,
                     String name, VisualizationViewer vv, Point2D p,
                     MutableNetwork graph, LayoutModel layoutModel) {
    this.owner = owner;
    this.vv = vv;
    this.p = p;
    this.graph = graph;
    this.layoutModel = layoutModel;
    super(name);
  }

  @Override
  public final void actionPerformed(ActionEvent ae) {
    JTextField nameField = new JTextField(20);

    JTextField ipField = new JTextField(generateRandomIp(), 20);
    // Read-only by default, so the generated address is used unless the user ticks Override.
    ipField.setEditable(false);

    JCheckBox overrideBox = new JCheckBox("Override", false);
    overrideBox.addItemListener(
        (ItemEvent itemEvent) ->
            ipField.setEditable(itemEvent.getStateChange() == ItemEvent.SELECTED)
    );

    Action addIp = new AddIpAction(this, "+", ipField);
    JButton addIpButton = new JButton(addIp);

    JPanel panel = new JPanel();
    panel.add(new JLabel("Name:"));
    panel.add(nameField);
    panel.add(Box.createHorizontalStrut(15));
    panel.add(new JLabel("IP:"));
    panel.add(ipField);
    panel.add(Box.createHorizontalStrut(5));
    panel.add(addIpButton);
    panel.add(Box.createHorizontalStrut(5));
    panel.add(overrideBox);

    int result = JOptionPane.showConfirmDialog(null, panel, "Create Server", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (result == JOptionPane.OK_OPTION) {
      // The name and IP text are taken exactly as typed.
      GraphNode n = owner.nodeFactory.get();
      n.name = nameField.getText();
      n.ip = ipField.getText();
      // Inverting the render transform turns the screen point into layout space, so the node lands
      // under the cursor at any zoom or pan.
      Point2D q = vv.getRenderContext().getMultiLayerTransformer().inverseTransform(p);
      n.x = q.getX();
      n.y = q.getY();
      graph.addNode(n);
      // Both the node's own x and y and the layout model get the point, so the drawn position and
      // the saved coordinates agree.
      layoutModel.set(n, q.getX(), q.getY());
      vv.repaint();
    }
  }

  /**
   * Each octet is 1..255, drawn from the plugin's shared Random, and the whole address is drawn
   * again while the lookup on graph finds a node for it.
   */
  final String generateRandomIp() {
    String ip;
    do {
      ip = (owner.random.nextInt(255) + 1) + "." + (owner.random.nextInt(255) + 1) + "." + (owner.random.nextInt(255) + 1) + "." + (owner.random.nextInt(255) + 1);
    } while (((ServerNetwork) (Object) graph).findNodeByName(ip) != null);
    return ip;
  }
}
