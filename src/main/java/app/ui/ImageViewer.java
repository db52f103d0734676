/*
 * Shows one cache entry's content as a decoded image in a packed frame. The constructor stores the
 * entry before building the layout, because the label is created lazily and reads the entry's
 * stream while the layout is being put together.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.cache.entry.CacheEntry2;
import com.surfrecon.image.ImageDecoder;

/**
 * 
 * Viewer for rendering images from CacheEntry2 objects.
 * 
 */
public class ImageViewer extends ViewerFrame {

	private CacheEntry2 file;
	private JPanel panel;
	private JLabel imageLabel;
	
	
	public ImageViewer(CacheEntry2 ce){
		
		this.file = ce;
		initLayout();
	}

	/**
	 * Initializes the layout of the window
	 */
	private void initLayout() {

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(getPanel(), BorderLayout.CENTER);
		
		pack();
	}
	
	private JPanel getPanel(){
		if(panel == null){
			panel = new JPanel(new BorderLayout());
			panel.add(getImageLabel());
		}
		return panel;
	}
	
	private JLabel getImageLabel(){
		if(imageLabel == null){
			imageLabel = new JLabel();
			// The label stays empty, with no icon, if the entry gives no stream, if the decoder
			// returns null, or if decoding throws.
			InputStream bis = file.openStream();
			
			if(bis != null){
				try {
					BufferedImage bi = ImageDecoder.decode(bis);
					if(bi != null)
						imageLabel.setIcon(new ImageIcon(bi));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return imageLabel;
	}
}
