package sample;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.jboss.Main;

/**
 * The one stand-in host of the test VM, and folders of sample beans to deploy on it.
 */
public class Host {
	private static Main host;

	public static synchronized Main get() throws Exception {
		if (host == null) {
			host = new Main("127.0.0.1");
			host.start();
		}
		return host;
	}

	/** A class folder under target/ holding the named sample classes and the given META-INF files. */
	public static File beans(String name, String[] classes, String... metaInf) throws IOException {
		File root = new File(name);
		new File(root, "sample").mkdirs();
		new File(root, "META-INF").mkdirs();
		for (String c : classes) {
			Path from = new File("test-classes/sample/" + c + ".class").toPath();
			Files.copy(from, new File(root, "sample/" + c + ".class").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		for (int i = 0; i < metaInf.length; i += 2)
			Files.write(new File(root, "META-INF/" + metaInf[i]).toPath(), metaInf[i + 1].getBytes("UTF-8"));
		return root;
	}
}
