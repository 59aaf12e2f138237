/*
 * Gives ImageToClass a Swing front end. The Browse buttons fill the source and destination fields.
 * Convert checks the source and passes both paths to ImageToClass.imageToClass on a new thread,
 * and setProgress maps a fraction from 0 to 1 onto the bar. The ImageToClass passed in both does
 * the conversion and receives errors through its error method. Choosing a source rewrites the
 * destination field, so a destination should be picked after the source.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
* <p>The window of the ImageToClass program, opened by
* {@link ImageToClass#ImageToClass(boolean) new ImageToClass(true)}.</p>
* 
* <p>It holds a source image field and a destination field, each with a
* Browse button, a Convert button and a progress bar. Closing it ends the
* program.</p>
*/
public class ImageToClassGUI extends JFrame{

	/** The progress bar's maximum, reached when a conversion is done. */
	private static final int STEPS = 1000;
	
	private final ImageToClass itc;
	private final JTextField source = new JTextField(30);
	private final JTextField destination = new JTextField(30);
	/**
	 * With a maximum of 1000, the bar moves in tenths of a percent.
	 */
	private final JProgressBar progress = new JProgressBar(0, ImageToClassGUI.STEPS);
	
	/** <p>Builds the window and shows it.</p>
	* 
	* @param itc The tool that converts, and that reports through this window. */
	public ImageToClassGUI(ImageToClass itc){
		super("ImageToClass");
		this.itc = itc;
		
		JButton browseSource = new JButton("Browse");
		browseSource.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				JFileChooser chooser = new JFileChooser();
				// The filter only narrows what the dialog lists; a typed name of another kind
				// still reaches the field, and convert then rejects it.
				chooser.setFileFilter(new FileNameExtensionFilter("Images", ImageToClass.SUPPORTED));
				if(chooser.showOpenDialog(ImageToClassGUI.this) == JFileChooser.APPROVE_OPTION){
					String src = chooser.getSelectedFile().getPath();
					ImageToClassGUI.this.source.setText(src);
					ImageToClassGUI.this.destination.setText(ImageToClass.getDefaultDst(src));
				}
			}
		});
		JButton browseDestination = new JButton("Browse");
		browseDestination.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				JFileChooser chooser = new JFileChooser();
				// No filter here: whatever path is chosen is later passed through getDefaultDst by
				// convert.
				if(chooser.showSaveDialog(ImageToClassGUI.this) == JFileChooser.APPROVE_OPTION)
					ImageToClassGUI.this.destination.setText(chooser.getSelectedFile().getPath());
			}
		});
		JButton convert = new JButton("Convert");
		convert.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				ImageToClassGUI.this.convert();
			}
		});
		
		// Zero rows and one column stack any number of children, each given the same height.
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(this.row("Source image:", this.source, browseSource));
		panel.add(this.row("Destination class:", this.destination, browseDestination));
		panel.add(convert);
		panel.add(this.progress);
		this.setContentPane(panel);
		// Exiting on close also stops a conversion thread that is still running.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.pack();
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}
	
	/** <p>Lays out a label, a field and its Browse button on one row.</p> */
	private JPanel row(String label, JTextField field, JButton browse){
		JPanel row = new JPanel(new BorderLayout());
		row.add(new JLabel(label), BorderLayout.WEST);
		row.add(field, BorderLayout.CENTER);
		row.add(browse, BorderLayout.EAST);
		return row;
	}
	
	/** <p>Checks the fields as {@link ImageToClass#main(String[]) main} checks
	* its arguments, then converts on a thread of its own so the progress bar
	* moves. An empty destination takes the default one of the source.</p> */
	private void convert(){
		final String src = this.source.getText();
		// The second check rejects a path that removeExtension leaves empty, so no class without a
		// name is attempted.
		if(!ImageToClass.supported(src) || ImageToClass.removeExtension(src).equals("")){
			this.itc.error("The source file must be one of: "+String.join(", ", ImageToClass.SUPPORTED));
			return;
		}
		String dst = this.destination.getText();
		// A typed destination also goes through getDefaultDst, so its name is reshaped like a
		// source's. Left empty, the source gives the default, e.g. dir/pic.java for dir/pic.png.
		final String dstPath = ImageToClass.getDefaultDst(dst.equals("") ? src : dst);
		// src and dstPath are final so that the anonymous Runnable can read them; the click
		// handler returns at once while this thread converts.
		new Thread(new Runnable(){
			@Override
			public void run(){
				ImageToClassGUI.this.itc.imageToClass(src, dstPath);
			}
		}).start();
	}
	
	/** <p>Sets the progress bar.</p>
	* 
	* @param progress From 0 to 1: reading the image fills 0 to .5, writing
	* the class .5 to 1. */
	public void setProgress(double progress){
		// For example, 0.5 gives 500, and 0.1234 gives 123.4, which rounds to 123.
		this.progress.setValue((int)Math.round(progress*ImageToClassGUI.STEPS));
	}
}
