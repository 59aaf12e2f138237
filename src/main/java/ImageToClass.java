import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
* <p>This class includes a {@link #main(String[]) main} method which allows the
* program to be run from the command line.</p>
* 
* <p>The program provides a Graphical User Interface when run from the command
* line without any command line arguments. The "-help" command line argument
* prints information on the command line arguments. The GUI is
* implemented by {@link ImageToClassGUI}.</p>
*/
public class ImageToClass{

	/** An array of Strings which contains all the file extensions supported. */
	public static final String[] SUPPORTED = {"GIF","JPG","JPEG","PNG"};
	
	private final ImageToClassGUI GUI;
	
	/** <p>The execution of the ImageToClass program begins by calling main. If
	* no command line arguments are passed, the GUI is loaded immediately. If a
	* file name is passed as an argument, the ImageToClass tool is used on that
	* file.<p>
	* 
	* <p>This program can be invoked with 0 - 2 command line arguments</p>
	* 
	* <ul>
	* <li>0   :    Load the GUI.</li>
	* <li>1   :    Convert the inputed image to a java class, in the directory of 
	* the image, with the same name as the image.</li>
	* <li>2   :    Convert image given by the first command line arguement to a
	* java class and save the class to the location specified by the second
	* arguement.</li>
	* </ul>
	*
	* @param args Command argument.
	*/
	public static void main(String[] args){
		// This is created without a GUI before the try, so the catch below can still report
		// through the console.
		ImageToClass itc = new ImageToClass(false);
		try{
			if(args.length == 0){ //no args passed, opens GUI
				itc = new ImageToClass(true);
			}else{ //args passed, tries to convert file without GUI
				// usage() exits the JVM, so none of the checks after it run once help is printed.
				if(args[0].equals("help") ||
					args[0].equals("-help") ||
					args[0].equals("--help") ||
					args[0].equals("/help")){ //asks for help, prints help
					ImageToClass.usage();
				}
				if(args.length > 2) //too many args, prints help
					ImageToClass.usage();
				
				String src = null; //source file
				String dst = null; //destination file
				
				if(ImageToClass.supported(args[0]) &&
						!ImageToClass.removeExtension(args[0]).equals("")){
					src = args[0];
				}else{ //unsupported file, prints help
					ImageToClass.usage();
				}
				
				if(args.length == 2){
					// Any extension on the second argument is dropped and ".java" is appended.
					dst = ImageToClass.className(ImageToClass.removeExtension(args[1])+".java");
				}else{
					dst = ImageToClass.getDefaultDst(src);
				}
				itc.imageToClass(src, dst);
				Runtime.getRuntime().exit(0);				
			}
		}catch(Exception ex){
			itc.error(ex);
		}
	}
	
	/** <p>Prints the usage for the command line version and exits. */
	public static void usage(){
		String message = "\nImageToClass by Jordan Smith\nUsage: java -jar ImageToClass.jar image/path/and/name.ext [destination/path/and/name.java]" +
		           "\nDestination defaults to same directory, same file name.\nSupported formats: ";
		for(int i=0; i<ImageToClass.SUPPORTED.length; i++){
			message += ImageToClass.SUPPORTED[i];
			// This joins the extensions as "GIF, JPG, JPEG, PNG" and ends the list with a newline.
			if(i+1 < ImageToClass.SUPPORTED.length){
				message += ", ";
			}else{
				message += "\n";
			}
		}
		System.out.println(message);
		Runtime.getRuntime().exit(1);
	}
	
	/**
	* <p>This internal class handles building the GUI in a thread using the
	* SwingUtilities.invokeLater method, then returns and sets
	* {@link ImageToClass#GUI ImageToClass.GUI}.</p>
	*/
	private class GUImaker implements Runnable{
		private final ImageToClass itc;
		private ImageToClassGUI gui = null;
		private volatile boolean done = false;
		public GUImaker(ImageToClass itc){
			this.itc = itc;
		}
		@Override
		public void run(){
			this.gui = new ImageToClassGUI(this.itc);
			this.done = true;
		}
		public ImageToClassGUI getGUI(){
			// The wait polls every millisecond until run() has finished.
			while(!this.done){
				try{
					Thread.sleep(1);
				}catch(InterruptedException e){}
			}
			return this.gui;
		}
	}
	
	/** <p>Constructs a new ImageToClass tool with either a Graphical User
	* Interface or a command line interface.</p>
	* 
	* @param gui Whether or not to load the GUI. */
	public ImageToClass(boolean gui){
		if(gui){
			GUImaker guimaker = new GUImaker(this);
			SwingUtilities.invokeLater(guimaker);
			// This blocks until the GUI has been built on the event dispatch thread.
			this.GUI = guimaker.getGUI();
		}else{
			this.GUI = null;
		}
	}
	
	/** <p>Gives an alert to the user, with custom text and custom
	* icon.</p>
	* 
	* @param message The text to display.
	* @param icon    The icon to use. */
	public void alert(String message, int icon){
		if(this.GUI != null)
			JOptionPane.showMessageDialog(
				this.GUI, message, "Alert", icon);
		else
			System.out.println(message);
	}
	
	/** <p>Alerts the user of a message.</p>
	* 
	* @param message The text to display. */
	public void alert(String message){
		this.alert(message, JOptionPane.INFORMATION_MESSAGE);
	}
	
	/** <p>Displays a custom error message to the user and exits the
	* program (if the GUI is not loaded). The Exception's StackTrace is used
	* when no message is given.</p>
	* 
	* @param message My custom error message.
	* @param ex      A standard java Exception with StackTrace data. */
	public void error(String message, Exception ex){
		if(message == null && ex != null){
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			message = sw.toString();
		}
		this.alert(message, JOptionPane.ERROR_MESSAGE);
		
		// Without a GUI every error ends the program with exit code -1. With the GUI it returns,
		// and callers must return themselves.
		if(this.GUI == null)
			Runtime.getRuntime().exit(-1);
	}
	
	/** <p>Displays a standard error message to the user and exits the
	* program (if the GUI is not loaded). The Exception's StackTrace is included.</p>
	* 
	* @param ex      A standard java Exception with StackTrace data. */
	public void error(Exception ex){
		this.error(null, ex);
	}
	
	/** <p>Displays a custom error message to the user and exits the
	* program (if the GUI is not loaded).</p>
	* 
	* @param message My custom error message. */
	public void error(String message){
		this.error(message, null);
	}
	
	/** <p>Performs the ImageToClass conversion.</p>
	* 
	* <p>The bytes of the image file are read with getStreamAsBytes(...), then
	* written out as a java source file which holds them in byte array
	* literals and passes them to the ImageIcon constructor.</p>
	* 
	* @param srcPath The path of the source image as a String.
	* @param dstPath The path of the destination java class as a String. */
	public void imageToClass(String srcPath, String dstPath){
		File srcFile = new File(srcPath);
		// The length is cast to int below, so anything past Integer.MAX_VALUE is rejected first.
		if(srcFile.length() > Integer.MAX_VALUE){
			this.error("The source file is too large.");
			return;
		}
		
		byte[] bytes = new byte[0];
		try{
			bytes = this.getStreamAsBytes(
				new FileInputStream(srcFile),
				(int)srcFile.length());
			// On a read failure getStreamAsBytes has already reported the error, so this only
			// stops here.
			if(bytes == null){
				return;
			}
		}catch(FileNotFoundException ex){
			this.error("The source file does not exist.");
			return;
		}
		
		
		
		File dstFile = new File(dstPath);
		try(BufferedWriter out = new BufferedWriter(new FileWriter(dstFile))){
			out.write("import javax.swing.ImageIcon;\n");
			out.write(
				"/** <p>A subclass of javax.swing.ImageIcon with the data from "
				+srcFile.getName()+
				" hard-coded into it.</p>\n");
			out.write(" * <p>Created with the <a href=\"http://tools.example/projects/imagetoclass\">ImageToClass tool</a>, by Jordan Smith.</p>\n");
			out.write(" * @author Jordan Smith */\n");
			// The class name is taken from the destination file name, so a public class matches
			// its .java file.
			out.write("public class "+ImageToClass.removeExtension(dstFile.getName())+" extends ImageIcon {\n");
			// The byte count is reused as the serialVersionUID.
			out.write("\tprivate static final long serialVersionUID = "+bytes.length+";\n");
			// split the data into methods of at most 1024 bytes each
			int chunk = 1024;
			
			int length = 0;
			int numArrays = 0;
			// An empty image writes no data methods, and getData() then returns a zero-length
			// array.
			while(length < bytes.length){
				out.write("\tprivate static byte[] data"+numArrays+"(){ return new byte[] {");
				for(int i=0; i<chunk && length < bytes.length; i++){ // up to 1024 bytes and if there are bytes left
					out.write(Integer.toString(bytes[length]));
					// No comma follows the last value of a chunk or of the whole data.
					if(i+1<chunk && length+1<bytes.length){ // commas separate values, not last value
						out.write(",");
					}
					length++;
					double progress = (double)length/bytes.length*.5;
					if(progress > .5){
						progress = .5;
					}
					if(this.GUI != null)
						this.GUI.setProgress(.5+progress);
				}
				out.write("}; }\n");
				numArrays++;
			}
			
			out.write("\tprivate static byte[] getData(){\n");
			out.write("\t\tbyte[] data = new byte["+bytes.length+"];\n");
				
			for(int i=0; i<numArrays; i++){
				// Each chunk is copied back to its offset. For 2500 bytes: data0 fills 0-1023,
				// data1 fills 1024-2047, and data2 fills the last 452 bytes from 2048.
				out.write("\t\tSystem.arraycopy(data"+i+"(), 0, data, "+i*chunk+", "+Math.min(chunk, bytes.length-i*chunk)+");\n");
			}
			out.write("\t\treturn data;\n");
			out.write("\t}\n");
			
			out.write("\t/** Constructs a new image with the data from "+srcFile.getName()+". */\n");
			out.write("\tpublic "+ImageToClass.removeExtension(dstFile.getName())+"() {\n");
			out.write("\t\tsuper(getData());\n");
			out.write("\t}\n");
			
			out.write("}");
		}catch(IOException ex){
			this.error("An error occured while writing to the output file.");
			return;
		}
		this.alert(srcPath+"\nhas been converted to\n"+dstPath);
	}
	
	/**
	* <p>Reads an InputStream to its end and returns its content as a byte[],
	* updating the progress of the GUI (if loaded) along the way.</p>
	* 
	* @param stream     The stream of data to return.
	* @param streamSize The length of the stream.
	* @return The data as a byte[], or null if reading failed. */
	private byte[] getStreamAsBytes(InputStream stream, int streamSize){
		int chunk = 1024;
		byte[] data = new byte[chunk];
		int b = -1;
		int size = 0;
		while(true){
			try{
				b = stream.read();
			}catch(IOException ex){
				try{
					stream.close();
				}catch(IOException e){}
				this.error(ex);
				return null;
			}
			if(b == -1){
				try{
					stream.close();
				}catch(IOException e){}
				byte[] bytes = new byte[size];
				System.arraycopy(data, 0, bytes, 0, size);
				return bytes;
			}
			data[size] = (byte)b;
			size++;
			// The buffer grows by 1024 whenever size reaches a multiple of 1023. After k growths
			// it holds (k+1)*1024 bytes, and the next growth comes at (k+1)*1023, so the next
			// write always fits (1023 -> 2048, 2046 -> 3072).
			if(size % (chunk-1) == 0){
				byte[] biggerData = new byte[data.length+chunk];
				System.arraycopy(data, 0, biggerData, 0, data.length);
				data = biggerData;
			}
			// Reading fills the first half of the progress bar (0 to .5), and writing the class
			// fills the second half. The clamp covers a stream that yields more bytes than
			// streamSize.
			double progress = (double)size/streamSize*.5;
			if(.5<progress){
				progress = .5;
			}
			if(this.GUI != null)
				this.GUI.setProgress(progress);
		}
	}
	
	/**
	* <p>Returns the file extension (minus the preceding '.') of a file name.
	* Returns null in these cases:</p>
	* 
	* <ul>
	* <li>The inputed file String is null.</li>
	* <li>The inputed file String is empty.</li>
	* <li>The inputed file String has no '.' in it.</li>
	* <li>The inputed file String has a '.' followed by a '\' or a '/'</li>
	* </ul>
	* 
	* @param file The file to parse.
	* @return The file's extension. */
	public static String getFileExtension(String file){
		if(file == null)
			return null;
		if(file.length() == 0)
			return null;
		// The scan runs from the end and stops at the first '/' or '\'. A dot in a directory name
		// is never taken as the extension: "a.b.png" gives "png", "dir.v2/img" gives null, and
		// "name." gives "".
		for(int i = file.length()-1; i>=0; i--){
			String c = file.substring(i, i+1);
			if(c.equals("."))
				return file.substring(i+1);
			if(c.equals("/") || c.equals("\\"))
				return null;
		}
		return null;
	}
	
	/**
	* <p>Determines whether or not a file is supported by the tool.</p>
	* 
	* <p>Whether or not a file is supported is determined by its extension,
	* as compared to the {@link ImageToClass#SUPPORTED ImageToClass.SUPPORTED}
	* array.</p>
	* 
	* @param file The file to check.
	* @return Whether or not the file can be converted. */
	public static boolean supported(String file){
		String extension = ImageToClass.getFileExtension(file);
		if(extension == null)
			return false;
		// Extensions are matched case-insensitively, so "photo.Png" is accepted.
		extension = extension.toUpperCase();
		for(int i=0; i<ImageToClass.SUPPORTED.length; i++)
			if(ImageToClass.SUPPORTED[i].equals(extension))
				return true;
		return false;
	}
	
	/**
	* <p>Returns a Sting of a file with its last file extension removed.</p>
	* 
	* <p>If the inputted file String contains no file extension, the file is
	* returned unmodified.</p>
	* 
	* @param file The file to trim.
	* @return The file without its extension. */
	public static String removeExtension(String file){
		
		String extension = ImageToClass.getFileExtension(file);
		if(extension == null)
			return file;
		// The extra -1 also removes the dot, so "photo.png" becomes "photo".
		return file.substring(0, file.length()-extension.length()-1);
	}
	
	/**
	* <p>Converts a file name into a java class name by removing any file
	* extension, then removing from the name any character that isn't a
	* letter, number or '_'. The extension is then re-attached unchanged
	* to the file String and returned.</p>
	* 
	* @param file The class name to process.
	* @return A version of the class name in correct form for java. */
	private static String className(String file){
		String extension = ImageToClass.getFileExtension(file);
		if(extension == null) extension = "";
		
		String path = ImageToClass.removeExtension(file);
		if(path.length() == 0)
			return extension;
		
		// search backwards for the last path separator
		int i = path.length();
		String c = "";
		while(true){
			if(i != 0)
				i--;
			c = path.substring(i, i+1);
			if(c.equals("\\") || c.equals("/"))
				break;
			if(i==0){ // no separator: -1 puts the whole path in the name
				i = -1;
				break;
			}
		}
		
		String name = path.substring(i+1);
		if(i != -1)
			path = path.substring(0, i+1);
		else
			path = "";
		String allowed = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_";
		String newName = "";
		// Characters outside the allowed set are dropped, so a name part of "my pic!" becomes
		// "mypic".
		for(i=0; i<name.length(); i++)
			if(allowed.indexOf(name.substring(i, i+1)) != -1)
				newName += name.substring(i, i+1);
		if(extension != "")
			extension = "."+extension;
		return path+newName+extension;
	}
	
	/**
	* <p>Returns the class name for an original file name which will be used by
	* default.</p>
	* 
	* @param src The original source file's name.
	* @return The default destination class. */
	public static String getDefaultDst(String src){
		return ImageToClass.className(ImageToClass.removeExtension(src)+".java");
	}	
}
