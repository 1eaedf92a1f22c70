/*
 * A mouse plugin for a JUNG viewer that picks and drags nodes and edges; button 1 is the pick
 * modifier and Shift adds to the selection. A press picks the node or edge under the cursor or, on
 * empty space, shows a lens rectangle. Dragging then moves every picked node, or with both
 * modifiers held resizes the lens. On release, the nodes inside the lens are picked, depending on
 * the held modifiers, when the pointer moved at least 5 pixels on an axis. The fields down,
 * deltaDown, node and edge carry state from press through drag to release, and release clears
 * them.
 */
package app.ui;

import app.network.Server;

import edu.uci.ics.jung.layout.model.LayoutModel;
import edu.uci.ics.jung.visualization.MultiLayerTransformer;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.PickingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.TransformSupport;
import edu.uci.ics.jung.visualization.layout.NetworkElementAccessor;
import edu.uci.ics.jung.visualization.picking.PickedState;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public final class LensPickingPlugin<N, E> extends PickingGraphMousePlugin<N, E> {
  public LensPickingPlugin() {
    // Both masks are compared against getModifiersEx in every handler below.
    super(InputEvent.BUTTON1_DOWN_MASK, InputEvent.SHIFT_DOWN_MASK);
  }

  /**
   * Example: moving from (10,10) to (14,16) counts as a drag because dy is 6; moving from (10,10)
   * to (14,14) does not.
   */
  private static boolean isDragged(Point2D one, Point2D two) {
    return (Math.abs(one.getX() - two.getX()) >= 5.0) || (Math.abs(one.getY() - two.getY()) >= 5.0);
  }

  @Override
  public final void mousePressed(MouseEvent e) {
    down = e.getPoint();

    // deltaDown is the reference point for incremental node moves and is advanced on each drag.
    deltaDown = down;
    VisualizationViewer<N,E> vv = (VisualizationViewer<N,E>)e.getSource();
    TransformSupport<N, E> transformSupport = vv.getTransformSupport();
    LayoutModel<N> layoutModel = vv.getModel().getLayoutModel();
    NetworkElementAccessor<N,E> pickSupport = vv.getPickSupport();
    PickedState<N> pickedNodeState = vv.getPickedNodeState();
    PickedState<E> pickedEdgeState = vv.getPickedEdgeState();

    if (pickSupport != null) {
      if (pickedNodeState != null) {
        MultiLayerTransformer basicTransformer = vv.getRenderContext().getMultiLayerTransformer();
        // Starts the picking target as a zero-size area at the press point.
        updatePickingTargets(vv, basicTransformer, down, down);

        Point2D ip = transformSupport.inverseTransform(vv, down);
        // Button 1 held without Shift.
        if ((e.getModifiersEx() & (modifiers | addToSelectionModifiers)) == modifiers) {
          node = pickSupport.getNode(layoutModel, ip.getX(), ip.getY());
          if (node != null) {
            // Pressing on an already picked node keeps the whole selection, so a group can be
            // dragged together.
            if (pickedNodeState.isPicked(node) == false) {
              pickedNodeState.clear();
              pickedNodeState.pick(node, true);
            }
          } else {
            edge = pickSupport.getEdge(layoutModel, ip);
            if (edge != null) {
              pickedEdgeState.clear();
              pickedEdgeState.pick(edge, true);
            } else {
              // On empty space, both selections are cleared and the lens is shown.
              vv.addPostRenderPaintable(lensPaintable);
              pickedEdgeState.clear();
              pickedNodeState.clear();
            }
          }
        } else if ((e.getModifiersEx() & (modifiers | addToSelectionModifiers)) == (modifiers | addToSelectionModifiers)) {
          vv.addPostRenderPaintable(lensPaintable);
          node = pickSupport.getNode(layoutModel, ip.getX(), ip.getY());
          if (node != null) {
            // When pick returns true, node is cleared, so the following drag does not move nodes.
            boolean wasThere = pickedNodeState.pick(node, !pickedNodeState.isPicked(node));
            if (wasThere) {
              node = null;
            }
          } else {
            edge = pickSupport.getEdge(layoutModel, ip);
            if (edge != null) {
              pickedEdgeState.pick(edge, !pickedEdgeState.isPicked(edge));
            }
          }
        }
      }
    }
    // Consuming the event keeps other plugins from also handling a press on a node.
    if (node != null) {
      e.consume();
    }
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
    Point p = e.getPoint();
    VisualizationViewer<N,E> vv = (VisualizationViewer<N,E>)e.getSource();
    // Turns back on the spatial structures that mouseDragged switched off.
    vv.getNodeSpatial().setActive(true);
    vv.getEdgeSpatial().setActive(true);
    MultiLayerTransformer basicTransformer = vv.getRenderContext().getMultiLayerTransformer();
    // This branch passes true and the Shift-only branch passes false to pickContainedNodes; that
    // flag is the only difference between them.
    if ((e.getModifiersEx() & (modifiers | addToSelectionModifiers)) == modifiers) {
      // Only a press that did not grab a node can end in a lens pick.
      if (down != null && node == null) {
        if (isDragged(down, p)) {
          // do the picking!
          pickContainedNodes(vv, layoutTargetShape, true);
        }
      }
    } else if ((e.getModifiersEx() & (modifiers | addToSelectionModifiers)) == addToSelectionModifiers) {
      if (down != null && node == null) {
        if (isDragged(down, p)) {
          pickContainedNodes(vv, layoutTargetShape, false);
        }
      }
    }
    // clear references and the rectangular target
    down = null;
    node = null;
    edge = null;
    // Collapsing the rectangle and its layout-space shape makes the next lens start empty.
    viewRectangle.setFrame(0,0,0,0);
    layoutTargetShape = basicTransformer.inverseTransform(viewRectangle);
    vv.removePostRenderPaintable(lensPaintable);
    vv.repaint();
  }

  @Override
  public final void mouseDragged(MouseEvent e) {
    VisualizationViewer<N,E> vv = (VisualizationViewer<N,E>)e.getSource();
    // Spatial lookup is paused while things move, and mouseReleased turns it back on.
    vv.getNodeSpatial().setActive(false);
    vv.getEdgeSpatial().setActive(false);

    MultiLayerTransformer basicTransformer = vv.getRenderContext().getMultiLayerTransformer();

    Point p = e.getPoint();

    if (node != null) {
      if (locked == false) {
        // Both points go through the inverse transform so the offset is in layout units at any
        // zoom.
        Point2D graphPoint = basicTransformer.inverseTransform(p);
        Point2D graphDown = basicTransformer.inverseTransform(deltaDown);
        LayoutModel<N> layoutModel = vv.getModel().getLayoutModel();

        // Example: a layout shift of dx=12, dy=-3 moves every picked node by 12 and -3, not only
        // the node under the cursor.
        double dx = graphPoint.getX() - graphDown.getX();
        double dy = graphPoint.getY() - graphDown.getY();
        PickedState<N> ps = vv.getPickedNodeState();
        for (N v : ps.getPicked()) {
          edu.uci.ics.jung.layout.model.Point vp = layoutModel.apply(v);
          layoutModel.set(v, edu.uci.ics.jung.layout.model.Point.of(vp.x + dx, vp.y + dy));
          // A server keeps its new place too, since saving writes Server.x and y.
          if (v instanceof Server) { ((Server) v).x = vp.x + dx; ((Server) v).y = vp.y + dy; }
        }
        // Advancing deltaDown means the next event moves nodes only by its own increment, not by
        // the total distance since the press.
        deltaDown = p;
      }
    } else {
      Point q = e.getPoint();

      // The lens follows the pointer only while both modifiers are held.
      if ((e.getModifiersEx() & (modifiers | addToSelectionModifiers)) == (modifiers | addToSelectionModifiers)) {
        updatePickingTargets(vv, basicTransformer, down, q);
      }
    }
    if (node != null) {
      e.consume();
    }
    vv.repaint();
  }
}
