package jes.pub.ext.spring;

import java.io.File;

import javax.servlet.ServletContextEvent;

import org.springframework.web.context.ContextLoaderListener;

/**
 * Loads the root Spring context after fixing the app store path.
 */
public class JesContextLoaderListener extends ContextLoaderListener {

	private static String appStorePath;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		getAppStorePath();
		super.contextInitialized(event);
	}

	/**
	 * The folder where this node keeps its database, logs and files: the system property
	 * <code>jes.store</code>, else <code>~/.jes/store</code>. Fixed at the first call, which writes
	 * the absolute path back to <code>jes.store</code> for jdbc.properties and log4j.properties.
	 */
	public static synchronized String getAppStorePath() {
		if (appStorePath == null) {
			String store = System.getProperty("jes.store");
			if (store == null || store.trim().length() == 0) {
				store = System.getProperty("user.home") + File.separator + ".jes" + File.separator + "store";
			}
			File dir = new File(store).getAbsoluteFile();
			dir.mkdirs();
			appStorePath = dir.getPath();
			System.setProperty("jes.store", appStorePath);
		}
		return appStorePath;
	}
}
