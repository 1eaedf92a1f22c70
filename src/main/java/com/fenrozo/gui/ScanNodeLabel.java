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
 * A label renderer for scanned nodes in the Internet network graph.
 *
 */
@SuppressWarnings("serial")
final class ScanNodeLabel extends JLabel implements NodeLabelRenderer, Serializable {
    /**
     * Alpha 128 and 160 let the graph show through the label; a selected label is a little less
     * transparent than an unselected one.
     */
    private Color unselectedBackground = new Color( 32,  80, 160, 128),

                  selectedBackground = new Color( 16, 144,  32, 160);

    private Border border = new LineBorder( Color.decode("0x309090"), 1, true);

    private GraphPanel panel;

    
    /**
     * Constructor that sets the label opaque and applies the border.
     * 
     * @param panel the graph panel using this renderer
     */
    public ScanNodeLabel( GraphPanel panel) {
        super();

        this.panel = panel;

        // The same rounded border that every render call sets again.
        setOpaque( true);
        setBorder( border);
    }


    /** overridden for performance reasons. */
    @Override
    public final void setForeground( Color c) {
        super.setForeground( c);
    }


    /**
     * Overridden for performance reasons.
     */
    @Override
    public final void setBackground( Color c) {
        super.setBackground( c);
    }


    /**
     * Overridden for performance reasons.
     */
    public @Override
    final void updateUI() {
        // After a look-and-feel change both colours are cleared; each render call sets its own.
        super.updateUI();
        setForeground( null);
        setBackground( null);
    }

    
    /**
     * Builds the label text; a selected node lists its open ports once scanned.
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
            
            // Ports are listed only after the node's scanned flag is set; before that a "not
            // scanned yet" line is shown.
            if( ((GraphNode)vertex).scanned) {   
                if( ((GraphNode)vertex).getOpenPorts().length == 0) {
                    str.append("&lt;no open port&gt;");  // <--- default text for nodes without open ports
                } else {                
                    for( Integer port : ((GraphNode)vertex).getOpenPorts()) {
                        // "% 4d" pads the port to four characters with a leading space, e.g. port
                        // 22 gives "  22: " followed by the service name.
                        str.append( String.format( "% 4d: %s", port, ((GraphNode)vertex).getServiceName( port))).append( "<br/>");
                    }
                }
            } else {
                str.append("&raquo; not scanned yet &laquo;");
            }
            setText( str.append( "</html>").toString());

        } else  {
            setForeground( Color.decode("0x20A0C0"));
            setBackground( unselectedBackground);
            setText( "<html>" + value + "</html>");  
        }
        // The icon is cleared so the label shows text only.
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
        if( propertyName == "text") {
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
    @Override
    public final boolean isOpaque() {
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
    
}  // ScanNodeLabel
