package app.ui;

import javax.swing.JFrame;

/**
 * 
 * Frame for containing viewers for file data (i.e. TEXT, IMAGE, etc.)
 *
 */
public class ViewerFrame extends JFrame {

}
