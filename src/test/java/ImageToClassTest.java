/*
 * Checks the command line program and ImageToClass's name helpers. noisyPng and assertHolds are
 * shared with ImageToClassGUITest. assertHolds compiles a generated .java, loads it from its
 * folder and compares its picture and getData bytes with the PNG. run starts the program in a
 * child java process inside the temporary folder.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
* <p>Tests of the command line jobs. {@link ImageToClass#main(String[]) main}
* ends the JVM, so it runs in a child java process on target/classes.</p>
*/
public class ImageToClassTest{

	@TempDir
	Path dir;
	
	/** <p>Writes pic.png, 40x30 pixels of noise: over 2 KB, so that several
	* data methods are written.</p> */
	static Path noisyPng(Path dir) throws Exception{
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		// A fixed seed gives the same pixels, and so the same PNG, on every run.
		Random random = new Random(1);
		for(int x=0; x<40; x++)
			for(int y=0; y<30; y++)
				image.setRGB(x, y, random.nextInt());
		Path png = dir.resolve("pic.png");
		ImageIO.write(image, "png", png.toFile());
		// Random pixels barely compress, which keeps the file over the 2048 bytes checked here.
		assertTrue(Files.size(png) > 2048);
		return png;
	}
	
	/** <p>Compiles a generated class and checks that a new instance is an
	* ImageIcon of the picture whose data are the picture file's bytes.</p> */
	static void assertHolds(Path java, Path png) throws Exception{
		// Zero means javac succeeded; with no output folder given, it writes the .class beside the
		// .java, where the loader below looks.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, java.toString()));
		String name = ImageToClass.removeExtension(java.getFileName().toString());
		try(URLClassLoader loader = new URLClassLoader(new URL[]{java.getParent().toUri().toURL()})){
			Class<?> generated = loader.loadClass(name);
			// The cast fails unless the class is an ImageIcon; the expected 40 by 30 size comes
			// from noisyPng.
			ImageIcon icon = (ImageIcon)generated.getConstructor().newInstance();
			assertEquals(40, icon.getIconWidth());
			assertEquals(30, icon.getIconHeight());
			// getData is static, as invoke(null) needs, and setAccessible lets it be called even
			// if it is not public.
			Method getData = generated.getDeclaredMethod("getData");
			getData.setAccessible(true);
			assertArrayEquals(Files.readAllBytes(png), (byte[])getData.invoke(null));
		}
	}
	
	/** <p>Runs main with the arguments in the test's folder, checks its exit
	* code and returns what it printed.</p> */
	private String run(int exitCode, String... args) throws Exception{
		// Uses the java binary of the running JVM; the class path is made absolute because the
		// child runs in the temporary folder.
		List<String> command = new ArrayList<String>(Arrays.asList(
			Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", new File("target/classes").getAbsolutePath(), "ImageToClass"));
		command.addAll(Arrays.asList(args));
		// stderr is merged into stdout so that messages on either appear in the returned text.
		Process process = new ProcessBuilder(command).directory(this.dir.toFile()).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot stall the child.
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(exitCode, process.waitFor(), output);
		return output;
	}
	
	@Test
	public void convertsBesideTheImage() throws Exception{
		Path png = ImageToClassTest.noisyPng(this.dir);
		this.run(0, png.toString());
		ImageToClassTest.assertHolds(this.dir.resolve("pic.java"), png);
	}
	
	@Test
	public void checksArguments() throws Exception{
		ImageToClassTest.noisyPng(this.dir);
		// Help, too many arguments and an unsupported extension each end with code 1 and the usage
		// text.
		String[][] usages = {{"--help"}, {"pic.png", "a.java", "b"}, {"notes.txt"}};
		for(String[] args : usages)
			assertTrue(this.run(1, args).contains("Usage: java -jar ImageToClass.jar"));
		// A .txt destination still yields Out.java holding class Out.
		this.run(0, "pic.png", "Out.txt");
		assertTrue(Files.readString(this.dir.resolve("Out.java")).contains("public class Out extends ImageIcon"));
		// Runtime failures, a missing source or an unwritable folder, end with 255 instead.
		assertTrue(this.run(255, "nope.png").contains("The source file does not exist."));
		assertTrue(this.run(255, "pic.png", "no/such/Out.java").contains("An error occured while writing to the output file."));
	}
	
	@Test
	public void nameRules(){
		assertEquals("png", ImageToClass.getFileExtension("a.b.png"));
		// A dot in a folder name does not count: no dot in the last part gives null, and a
		// trailing dot gives an empty extension.
		assertNull(ImageToClass.getFileExtension("dir.v2/img"));
		assertEquals("", ImageToClass.getFileExtension("name."));
		assertTrue(ImageToClass.supported("photo.Png"));
		assertEquals("photo", ImageToClass.removeExtension("photo.png"));
		// Default names keep the folder, swap the extension for .java and drop characters such as
		// space, !, @, - and inner dots.
		assertEquals("dir/mypic.java", ImageToClass.getDefaultDst("dir/my pic!.png"));
		assertEquals("/img.java", ImageToClass.getDefaultDst("/img.png"));
		assertEquals("logo.java", ImageToClass.getDefaultDst("@logo.png"));
		assertEquals("mypic.java", ImageToClass.getDefaultDst("my-pic.png"));
		assertEquals("ab.java", ImageToClass.getDefaultDst("a.b.png"));
	}
}
