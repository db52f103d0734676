package app.ui;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.cache.entry.CacheEntry2;

/**
 * 
 * Viewer frame for reading text content (i.e. html, xml, etc.)
 * 
 */
public class TextViewer extends ViewerFrame {

	private CacheEntry2 file;
	private JPanel panel;
	private JTextArea textArea;
	
	public TextViewer(CacheEntry2 ce){
		
		this.file = ce;
		
		//Initialize components in here vs. initializing up on top
		initLayout();
	}
	
	private void initLayout(){
		
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(getPanel(), BorderLayout.CENTER);
		
		pack();
	}
	
	private JPanel getPanel(){
		if(panel == null){
			panel = new JPanel(new BorderLayout());
			panel.add(new JScrollPane(getTextArea()), BorderLayout.CENTER);
		}
		
		return panel;
	}
	
	/**
	 * Reads the whole entry in a single read into a buffer of getDataLength bytes. If that read
	 * returns fewer bytes, or the entry gives no stream or cannot be read, a message is shown
	 * instead of partial text. Bytes are decoded with the platform default charset.
	 */
	private JTextArea getTextArea(){
		if(textArea == null){
			// 50 rows by 80 columns sets the preferred size that pack uses.
			textArea = new JTextArea(50, 80);
			
			try {
				InputStream is = file.openStream();
				if(is != null){
					byte[] fbuff = new byte[file.getDataLength()];
					int cnt = is.read(fbuff);
					if(cnt == file.getDataLength()){
						textArea.setText(new String(fbuff));
					}else{
						textArea.setText("Unable to read buffer");
					}
				}else{
					textArea.setText("Unable to read buffer");
				}
			} catch (IOException e) {
				e.printStackTrace();
				textArea.setText("Unable to read buffer");
			}
			
		}
		
		return textArea;
	}
	
}
