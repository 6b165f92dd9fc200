/*
 * OSGi bundle activator that registers and initializes PCloud through LazyElement when the bundle
 * starts. Stopping the bundle does nothing.
 */
package jalralio.secloud;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import jalralio.selemento.LazyElement;

public class CloudActivator  implements BundleActivator {

			@Override
			public void start(BundleContext context) throws Exception {
				LazyElement.registerServiceAndInit(context,	PCloud.class);
	}
			

			@Override
			public void stop(BundleContext context) throws Exception {
			}

}
