/*
 * Builds a 400 by 300 window titled HouseCall whose only content is one empty panel.
 */
package com.example.HouseCall;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class GUI extends JFrame{
    JPanel panel;
    public GUI(){
        super();

        // window
        this.setTitle("HouseCall");
        this.setSize(400, 300);
        
        // panel
        panel = new JPanel();
        this.add(panel);


    }
}
