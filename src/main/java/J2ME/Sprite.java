/*
 * Base state for a drawn object: position, size and animation counters, plus one or two Nodes that
 * applyOffset shifts by the position less a view offset.
 */
package J2ME;

import unnamed.Node;

public abstract class Sprite {
    public int    state;
    public int    kind = 2;  

    public int    layer;    

    public Node   primary;   
    public Node   secondary;

    public int    x;        
    public int    y;         

    public int    width;     
    public int    height;   

    public int    frame;     
    public int    timer;    
    public int    speed;    
    public int    count;   
    public int    level;
    public int    target = -1;

    public final void applyOffset(int ox, int oy) {
        // Nodes are moved only while state is 0; secondary may be null and is then skipped.
        if(state == 0) {
            primary.translate(x - ox, y - oy);
            if(secondary != null) {
                secondary.translate(x - ox, y - oy);
            }
        }
    }
}
