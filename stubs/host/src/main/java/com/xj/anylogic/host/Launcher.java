/* Stand-in for the host application's launcher (the host is not to be had): starts Equinox with every OSGi
   bundle on the class path and runs the host application (HostApplication) with the model file given as the
   first argument. The system property xj.instance names the instance area (preferences, dialog settings),
   kept between runs; by default ~/.xj-search-host. */
package com.xj.anylogic.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

public class Launcher {
	public static void main(String[] args) throws Exception {
		List<String> bundles = new ArrayList<String>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File file = new File(entry).getAbsoluteFile();
			String name = symbolicName(file);
			if (name == null || name.equals("org.eclipse.osgi")) {
				continue;
			}
			String start = "";
			if (name.equals("org.apache.felix.scr") || name.equals("org.eclipse.equinox.common") || name.equals("org.eclipse.equinox.event")) {
				start = "@2:start";
			} else if (name.equals("org.eclipse.core.runtime")) {
				start = "@start";
			}
			bundles.add("reference:" + file.toURI() + start);
		}
		if (args.length > 0) {
			System.setProperty("xj.model", new File(args[0]).getAbsolutePath());
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.bundles", String.join(",", bundles));
		properties.put("eclipse.application", "com.xj.anylogic.core.application");
		properties.put("osgi.instance.area", new File(System.getProperty("xj.instance", System.getProperty("user.home") + "/.xj-search-host")).toURI().toString());
		properties.put("osgi.configuration.area", Files.createTempDirectory("xj-configuration").toUri().toString());
		properties.put("osgi.clean", "true");
		properties.put("eclipse.consoleLog", "true");
		EclipseStarter.setInitialProperties(properties);
		Object result = EclipseStarter.run(new String[0], null);
		EclipseStarter.shutdown();
		System.exit(Integer.valueOf(0).equals(result) ? 0 : 1);
	}

	private static String symbolicName(File file) throws IOException {
		Manifest manifest = null;
		if (file.isDirectory()) {
			File manifestFile = new File(file, "META-INF/MANIFEST.MF");
			if (manifestFile.isFile()) {
				try (InputStream in = new FileInputStream(manifestFile)) {
					manifest = new Manifest(in);
				}
			}
		} else if (file.isFile()) {
			try (JarFile jar = new JarFile(file)) {
				manifest = jar.getManifest();
			}
		}
		String name = manifest != null ? manifest.getMainAttributes().getValue("Bundle-SymbolicName") : null;
		return name != null ? name.split(";")[0].trim() : null;
	}
}
