/*
 * Sets up process-wide state when the application starts. It fills the static configuration
 * fields, stores the application context, and builds the platform services and then the container
 * that MainActivity reads through getContainer.
 */
package app.welsavik;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import unnamed.AppConfig;
import unnamed.AppContainer;
import unnamed.AppContext;
import unnamed.AppInitializer;
import unnamed.PlatformServices;
import unnamed.ServiceRegistry;

public final class WelsavikApp extends Application {
    public AppContainer container;
    
    @Override
    public final void onCreate() {
        super.onCreate();
        AppInitializer.INSTANCE.start();
        AppConfig.serverHost = "203.0.113.10";
        AppConfig.versionName = "1.1.1";
        AppConfig.versionCode = 68;
        AppConfig.appName = "hamsling";
        getPackageName().getClass();
        AppConfig.sdkVersion = Build.VERSION.SDK_INT;
        Context applicationContext = getApplicationContext();
        applicationContext.getClass();
        // The application context is stored and the platform services are assigned before
        // ServiceRegistry.create() runs, so both are already set by the time the container is
        // built.
        AppContext.application = applicationContext;
        ServiceRegistry.platform = new PlatformServices(applicationContext);
        this.container = new AppContainer(ServiceRegistry.create());
    }
}
