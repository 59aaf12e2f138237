/*
 * Drives the real window end to end. The test constructs ImageToClass with true to open it and
 * finds it among the showing frames. It walks the component tree for the source field, the Convert
 * button and the bar, then types the PNG path and clicks on the event thread. It then polls for
 * the result dialog and checks the message, a full bar and the generated class.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** <p>Tests the window as main opens it. It needs a display, such as Xvfb.</p> */
public class ImageToClassGUITest{

	@TempDir
	Path dir;
	
	/** <p>Adds every component below the container to the list.</p> */
	private static List<Component> components(Container container, List<Component> into){
		// Recursion reaches into the rows, so components come depth first, in the order they were
		// added.
		for(Component component : container.getComponents()){
			into.add(component);
			if(component instanceof Container)
				ImageToClassGUITest.components((Container)component, into);
		}
		return into;
	}
	
	@Test
	public void convertsInTheWindow() throws Exception{
		final Path png = ImageToClassTest.noisyPng(this.dir);
		new ImageToClass(true);
		ImageToClassGUI gui = null;
		// getFrames also returns frames made earlier in the JVM, so only a showing one is taken.
		for(Frame frame : Frame.getFrames())
			if(frame instanceof ImageToClassGUI && frame.isShowing())
				gui = (ImageToClassGUI)frame;
		JTextField source = null;
		JButton convert = null;
		JProgressBar bar = null;
		for(Component component : ImageToClassGUITest.components(gui, new ArrayList<Component>())){
			// The source row is added first, so the first text field met is the source, not the
			// destination.
			if(source == null && component instanceof JTextField)
				source = (JTextField)component;
			// Matched by text because the two Browse buttons are JButtons too.
			if(component instanceof JButton && ((JButton)component).getText().equals("Convert"))
				convert = (JButton)component;
			if(component instanceof JProgressBar)
				bar = (JProgressBar)component;
		}
		final JTextField sourceField = source;
		final JButton convertButton = convert;
		// doClick runs convert on the event thread, which starts the worker and returns, so this
		// call does not wait for the conversion.
		SwingUtilities.invokeAndWait(new Runnable(){
			@Override
			public void run(){
				sourceField.setText(png.toString());
				convertButton.doClick();
			}
		});
		
		JDialog dialog = null;
		// Up to 200 tries of 100 ms, about 20 seconds; if no dialog shows, dialog stays null and
		// the next line fails.
		for(int tries=0; dialog == null && tries<200; tries++){
			Thread.sleep(100);
			for(Window window : Window.getWindows())
				if(window instanceof JDialog && window.isShowing())
					dialog = (JDialog)window;
		}
		JOptionPane pane = (JOptionPane)dialog.getContentPane().getComponent(0);
		// The destination was left empty, so the class lands beside the image as pic.java.
		assertTrue(pane.getMessage().toString().endsWith("has been converted to\n"+this.dir.resolve("pic.java")));
		assertEquals(bar.getMaximum(), bar.getValue());
		ImageToClassTest.assertHolds(this.dir.resolve("pic.java"), png);
		dialog.dispose();
		gui.dispose();
	}
}
