package app.commands;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/** Base for commands that change a console colour. */
public abstract class ColorCommand extends BaseCommand {
    /**
     * This table maps lower-case names to colours and is shared by the help text and parseColor,
     * so later puts override earlier ones.
     */
    static HashMap<String, Color> colors = new HashMap<>();
    
    static {        
        // Fill predefined colors from "Color"
        for (Field field: Color.class.getFields()) {
            try {
                // Only Color fields with a lower-case first letter are taken ("red" but not
                // "RED"), so each colour enters once. toLowerCase turns "lightGray" into
                // "lightgray".
                if (field.getType() == Color.class && !Character.isUpperCase(field.getName().charAt(0))) {
                    Color color = (Color) field.get(null);                
                    colors.put(field.getName().toLowerCase(), color);
                }
            } catch (Exception e) {
                // Ignore the wrong one
            }
        }
            
        // Names for colours used by the help output
        colors.put("grey", new Color(0xC0C0C0));
        // "info" is the colour the help printer uses for lines marked "blue".
        colors.put("info", new Color(0x8090F0));        
        
        // Additional colour names
        colors.put("blue", new Color(0x8090F0));
        // "error" and "orange" share one value.
        colors.put("error", new Color(0xFF8030));
        colors.put("orange", new Color(0xFF8030));
        colors.put("purple", new Color(0x800080));
    }
    
    ColorCommand(){
        Iterator<String> iterator = new TreeSet<String> (colors.keySet()).iterator();
        String colorList = "grey%%- Constants: ";
        // 13 is the width of "- Constants: " and of the indented continuation prefix.
        int    linePos   = 13;
        
        StringBuilder strBuilder = new StringBuilder(colorList);
        while (iterator.hasNext()) {
            String colorConst = iterator.next();
            strBuilder.append(colorConst).append("; ");
            linePos += colorConst.length() + 2;
            // The wrap test comes after appending, so a line can run past 60 by the last name
            // added.
            if (linePos > 60) {
                strBuilder.append("\ngrey%%-            ");
                linePos = 13;
            }
        }
        colorList = strBuilder.substring(0, strBuilder.length() - 2); 
        
        colorList += "\n";
        helpText = "white%%Help File: %1$s\n" +
        
               "blue%%- Usage: %1$s [value] \n" + 
               "blue%%-        %1$s [red] [green] [blue] \n\n" +
                   
               "grey%%- [value] - An integer value or an included constant (see below)\n" +
               "grey%%-           valid values are e.g. \"3546\" (Int), \"0xFF8AB1\" (Hex),\n" + 
               "grey%%-           \"02764527\" (Oct), \"red\" (Const), \"255 0 128\" (RGB)\n\n" +

               "grey%%- [red] [green] [blue] - The rgb values as integer between 0-255\n\n" +                                  

               colorList +
               
               "grey%%- Changes the current %1$s.\n";
    }    
    
    /**
     * Translate a color to be identified by the lexer.
     * @param parameters string parameter containing the color values.
     * @return the input string as a color. If the string can't be resolved as a color, 
     * return null.
     */
    public static Color parseColor(final String parameters){
        Color color;
        
        // Exactly three words are read as red, green and blue.
        String[] params = parameters.trim().split(" +");
        // Handle multiparted color codes, such as "100 100 100"
        if (params.length == 3){
            try{
                int[] rgb = new int[3];
                int offset = 0;
                for (String param: params)
                    rgb[offset++] = Integer.decode(param);
                color = new Color(rgb[0], rgb[1], rgb[2]);
            } catch (Exception e) {
                return null;
            }
        } else { // Handle all other (simpler) color codes
            try{
                // A single value uses its low 24 bits as RGB: 0xFF8AB1 gives 255, 138, 177.
                Integer colorValue = Integer.decode(parameters); // Check if a number was specified
                color = new Color(colorValue);
            } catch (Exception e) { // Else, look for a predefined color
                // Two, four or more words fall through to here as well. An unknown name gives
                // null.
                color = colors.get(parameters.trim().toLowerCase());
            }
        }
        
        return color;
    }
}
