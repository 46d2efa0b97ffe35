/*
 * The app's stored settings.
 */
package unnamed

class AppSettings(private val store: AppStore)
