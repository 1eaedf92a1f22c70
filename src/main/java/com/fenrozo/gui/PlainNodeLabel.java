package com.fenrozo.gui;

import edu.uci.ics.jung.visualization.renderers.NodeLabelRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import app.network.GraphNode;

/**
 * A label renderer for nodes in the Internet network graph. When appearing
 * selected it lists the open ports of the node.
 *
 */
@SuppressWarnings("serial")
final class PlainNodeLabel extends JLabel implements NodeLabelRenderer, Serializable {
    /**
     * Alpha 128 and 160 let the graph show through the label; a selected label is a little less
     * transparent than an unselected one.
     */
    private Color unselectedBackground = new Color( 32,  80, 160, 128),

                  selectedBackground = new Color( 16, 144,  32, 160);

    /**
     * Rounded one-pixel border set on every render call, replacing the square border the
     * constructor sets.
     */
    private transient Border border = new LineBorder( Color.decode("0x309090"), 1, true);

    private GraphFrame node;

    
    PlainNodeLabel( GraphFrame node) {
        super();  // <-- calls JLabel()

        this.node = node;

        setOpaque(true);
        setBorder( new LineBorder( Color.decode("0x309090"), 1));
    }
    
    
    /**
     * One instance renders every node label, so each call resets font, colours, text, icon and
     * border. Nothing from the previous node carries over. The vertex must be a GraphNode or the
     * casts throw ClassCastException.
     */
    @Override
    public final <N> Component getNodeLabelRendererComponent( JComponent vv, Object value, Font font, boolean isSelected, N vertex) {
        // A null font falls back to the viewer component's font.
        if( font != null)
            setFont( font);
        else
            setFont( vv.getFont());

        if( isSelected) {
            setForeground( Color.decode("0x00DFFF"));
            setBackground( selectedBackground);

            // we build an html view for the information to be displayed in the label
            StringBuilder str = new StringBuilder( "<html>" + value + "<br/>");
            
            // A node with an empty port array gets a placeholder line instead of a port list.
            if( ((GraphNode)vertex).getOpenPorts().length == 0) {
                str.append("&lt;no open port&gt;");
            } else {
                for( Integer port : ((GraphNode)vertex).getOpenPorts()) {
                    // "% 4d" pads the port to four characters with a leading space, e.g. port 22
                    // gives "  22: " followed by the service name.
                    str.append( String.format( "% 4d: %s", port, ((GraphNode)vertex).getServiceName( port))).append( "<br/>");
                }
            }
            setText( str.append( "</html>").toString());
        } else  {
            setForeground( Color.decode("0x20A0C0"));
            setBackground( unselectedBackground);
            setText( "<html>" + value + "</html>");
        }
        setIcon( null);
        setBorder( border);
        return this;
    }

    
    /**
     * Overridden for performance reasons.
     */
    public @Override
    final void validate() {}

    
    /**
     * @see javax.swing.JComponent#revalidate
     */
    public @Override
    final void revalidate() {}


    /**
     * Overridden for performance reasons.
     *
     * @param tm the milliseconds
     * @param x the <I>x</I> value
     * @param y the <I>y</I> value
     * @param width the width
     * @param height the height
     */
    public @Override
    final void repaint( long tm, int x, int y, int width, int height) {}


    /**
     * Overridden for performance reasons.
     *
     * @param r the <code>Rectangle</code> to repaint
     */
    public @Override
    final void repaint( Rectangle r) {}


    /**
     * Overridden for performance reasons.
     *
     * @param propertyName the String name of the property
     */
    protected @Override
    final void firePropertyChange( String propertyName, Object oldValue, Object newValue) {
        // Only "text" changes are passed on; all other property events from this label are
        // dropped.
        if( "text".equals( propertyName)) {
            super.firePropertyChange( propertyName, oldValue, newValue);
        }
    }


    /**
     * Overridden for performance reasons.
     *
     * @param propertyName the String name of the property
     */
    public @Override
    final void firePropertyChange( String propertyName, boolean oldValue, boolean newValue) {}


    /**
     * Overridden for performance reasons.
     *
     */
    public @Override
    final boolean isOpaque() {
        // Reports not opaque when the background equals that of an opaque grandparent, so the fill
        // can be skipped.
        Color back = getBackground();
        Component p = getParent();
        if( p != null) 
        {
            p = p.getParent(); 
        }
        // p should now be the grandparent component.
        boolean colorMatch = ((back != null) && (p != null) && back.equals(p.getBackground()) && p.isOpaque());

        return !colorMatch && super.isOpaque();
    }

}  // PlainNodeLabel
