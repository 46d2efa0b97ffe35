/*
 * Hosts the app's single Compose screen and routes incoming links into the shared app container.
 * onCreate sets the system bar style, applies a default locale if none is chosen, publishes the
 * language tag and a weak reference to itself, and handles the launch link only on a fresh start.
 * It then reuses or installs the content view. onStart and onStop switch the foreground flags on
 * presence and lobby; onStart also resumes a waiting lobby and refreshes Plus when asked.
 * onNewIntent passes later links through the same handleDeepLink. Every controller comes from the
 * WelsavikApp container, so the application's onCreate must have finished before any of these run.
 */
package app.welsavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Locale;

import unnamed.AppContainer;
import unnamed.AppContext;
import unnamed.AppLocales;
import unnamed.AppUtils;
import unnamed.BarStyle;
import unnamed.BarStyleRule;
import unnamed.Checks;
import unnamed.CompatContextListener;
import unnamed.CompatStateProvider;
import unnamed.ComposableContent;
import unnamed.ComposeActivity;
import unnamed.ComposeViewDefaults;
import unnamed.ContentComposeView;
import unnamed.InviteController;
import unnamed.LanguageState;
import unnamed.LifecycleOwnerLookup;
import unnamed.Links;
import unnamed.LobbyController;
import unnamed.LobbyState;
import unnamed.LobbyStatus;
import unnamed.LobbySuspendTask;
import unnamed.LocaleTags;
import unnamed.MultiLambda;
import unnamed.PlusController;
import unnamed.PlusSuspendTask;
import unnamed.SavedStateOwnerLookup;
import unnamed.StateFlowCell;
import unnamed.StateRegistry;
import unnamed.SuspendTask;
import unnamed.SystemBars;
import unnamed.SystemBarsApi28;
import unnamed.SystemBarsApi29;
import unnamed.SystemBarsApi30;
import unnamed.SystemBarsApi35;
import unnamed.SystemBarsImpl;
import unnamed.SystemBarsMarkerView;
import unnamed.SystemBarsUpdater;
import unnamed.TextPrefix;
import unnamed.Texts;
import unnamed.ViewModelStoreOwnerLookup;

public final class MainActivity extends ComposeActivity {
    public static final int STABLE;

    static {
        STABLE = 0;
    }
    
    /**
     * Both the saved-state provider and the context listener are attached at construction, ahead
     * of onCreate, so they are present before the activity's first lifecycle call.
     */
    public MainActivity() {
        ((StateRegistry) stateController.registry).registerProvider("androidx:appcompat", new CompatStateProvider(this));
        addContextListener(new CompatContextListener(this));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The bar style is set before super.onCreate and before any content is attached; false
        // selects the BarStyle(1, rule 4) branch of configureSystemBars.
        configureSystemBars(false);
        super.onCreate(bundle);
        // The "fa" tag is applied only when no application locale has been chosen yet, so a locale
        // set earlier is kept on every later launch.
        if (AppLocales.current().isEmpty()) {
            AppLocales.apply(LocaleTags.parse("fa"));
        }
        // Pushes the current locale tag into the shared language state on every create, including
        // after a configuration change.
        StateFlowCell language = LanguageState.tag;
        String localeTag = AppUtils.localeTag();
        language.updateState(null, localeTag);
        // Held weakly so this static field does not keep a destroyed activity alive; onDestroy
        // clears it only while it still points at this instance.
        AppContext.activityRef = new WeakReference<>(this);
        // A non-null bundle means the activity is being recreated and the launch intent's link was
        // handled by the earlier instance, so skipping it avoids applying the same join or invite
        // twice.
        if (bundle == null) {
            handleDeepLink(getIntent());
        }
        MultiLambda screen = new MultiLambda(this, (byte) 28);
        ComposableContent screenContent = new ComposableContent(1116250114, true, screen);
        ViewGroup.LayoutParams layoutParams = ComposeViewDefaults.layoutParams;
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        View firstChild = viewGroup.getChildAt(0);
        ContentComposeView composeView = null;
        // If the content root already holds a ContentComposeView, only its content is replaced and
        // the method returns, leaving the view-tree owner tags as they are.
        if (firstChild instanceof ContentComposeView) {
            composeView = (ContentComposeView) firstChild;
        }
        if (composeView != null) {
            composeView.setParentCompositionContext(null);
            composeView.setContent(screenContent);
            return;
        }
        // On first use a new compose view is created. The decor view gets lifecycle,
        // view-model-store and saved-state owner tags only where none is found, so owners set
        // elsewhere are not overwritten. The tags are set before setContentView so they are in
        // place when the view is attached.
        composeView = new ContentComposeView(this);
        composeView.setParentCompositionContext(null);
        composeView.setContent(screenContent);
        View decorView = getWindow().getDecorView();
        if (LifecycleOwnerLookup.find(decorView) == null) {
            decorView.setTag(app.welsavik.sling.R.id.view_tree_lifecycle_owner, this);
        }
        if (ViewModelStoreOwnerLookup.find(decorView) == null) {
            decorView.setTag(app.welsavik.sling.R.id.view_tree_view_model_store_owner, this);
        }
        if (SavedStateOwnerLookup.find(decorView) == null) {
            decorView.setTag(app.welsavik.sling.R.id.view_tree_saved_state_registry_owner, this);
        }
        setContentView(composeView, layoutParams);
    }

    @Override
    public final void onDestroy() {
        // Compares identity with the stored activity. A newer instance has already stored itself
        // in its own onCreate, so destroying an older instance must not clear the field.
        Reference ref = AppContext.activityRef;
        Activity stored = ref != null ? (Activity) ref.get() : null;
        if (stored == this) {
            AppContext.activityRef = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        intent.getClass();
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest link, and the new link is handled
        // even while the activity is already running.
        setIntent(intent);
        handleDeepLink(intent);
    }
    
    @Override
    public final void onStart() {
        super.onStart();
        // Presence is told the app is in the foreground on every start. Only a lobby whose status
        // is Waiting launches its task and calls resume(); a null state or any other status leaves
        // the lobby untouched.
        AppContainer c = getContainer();
        c.presence.setForeground(true);
        LobbyController lobby = c.lobby;
        lobby.foreground = true;
        LobbyState lobbyState = (LobbyState) lobby.state.getValue();
        if ((lobbyState != null ? lobbyState.status : null) == LobbyStatus.Waiting) {
            AppUtils.launch(lobby.scope, null, null, new LobbySuspendTask(lobby, null, (byte) 1), 3);
            lobby.resume();
        }
        PlusController plus = c.plus;
        // handleDeepLink clears refreshOnStart before launching this same task itself, so after a
        // plus link this start does not queue the task a second time.
        if (plus.refreshOnStart) {
            AppUtils.launch(plus.scope, null, null, new PlusSuspendTask(plus, null, (byte) 3), 3);
        }
        getContainer();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Mirrors onStart: presence and lobby both get their foreground flag set to false.
        getContainer().presence.setForeground(false);
        getContainer().lobby.foreground = false;
    }

    /**
     * Chooses a bar style and resolves one SystemBarsImpl for the running SDK level. It then makes
     * sure the decor view holds a hidden marker view that carries the updater, runs the updater,
     * and applies the impl to the window.
     */
    public final void configureSystemBars(boolean dark) {
        BarStyle style = dark ? new BarStyle(2, new BarStyleRule((byte) 5)) : new BarStyle(1, new BarStyleRule((byte) 4));
        Window window = getWindow();
        View view = window.getDecorView();
        SystemBarsImpl impl = SystemBars.impl;
        // The impl is created once per process and cached in SystemBars.impl for every later call.
        // The checks go from the newest SDK level down, so a device on level 31 gets
        // SystemBarsApi30 and one on level 27 gets the base SystemBarsImpl.
        if (impl == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                impl = new SystemBarsApi35();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                impl = new SystemBarsApi30();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                impl = new SystemBarsApi29();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                impl = new SystemBarsApi28();
            } else {
                impl = new SystemBarsImpl();
            }
            SystemBars.impl = impl;
        }
        SystemBarsUpdater updater = new SystemBarsUpdater(impl, style, style, this, view);
        // The scan stops at the first child whose tag is a SystemBarsImpl. If the index runs past
        // the last child without finding one, a marker is added; with three untagged children,
        // index reaches 3 and the marker becomes the fourth child.
        ViewGroup it = (ViewGroup) view;
        int index = 0;
        // a hidden marker child is added only once per decor view
        while (true) {
            if (index >= it.getChildCount()) {
                Context context = it.getContext();
                SystemBarsMarkerView marker = new SystemBarsMarkerView(updater, context);
                marker.setTag(impl);
                // With View.GONE and setWillNotDraw the marker takes no space and
                // draws nothing; its tag is what later scans look for.
                marker.setVisibility(View.GONE);
                marker.setWillNotDraw(true);
                it.addView(marker);
                break;
            } else {
                View childAt = it.getChildAt(index++);
                if (childAt != null) {
                    if (childAt.getTag() instanceof SystemBarsImpl) {
                        break;
                    }
                } else {
                    throw new IndexOutOfBoundsException();
                }
            }
        }
        // Runs the updater at once and then applies the same cached impl to this window.
        updater.run();
        Window window2 = getWindow();
        impl.apply(window2);
    }

    /**
     * Returns the container stored by WelsavikApp.onCreate. If it is still null,
     * Checks.uninitialized is called and the throw null after it means the method never returns
     * null.
     */
    public final AppContainer getContainer() {
        AppContainer container = ((WelsavikApp) getApplication()).container;
        if (container != null) {
            return container;
        }
        Checks.uninitialized("container");
        throw null;
    }

    /**
     * Dispatches a link by scheme and host. A plus link returns early, but every other link goes
     * through all of the remaining checks, so one URI can set several states. A welsavik join link,
     * for example, reaches both the join-code check and the link-target check, though its target
     * is dropped.
     */
    public final void handleDeepLink(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // All four app schemes with host plus are accepted. refreshOnStart is cleared, the
                // refresh task is launched now, and showPlus is set true; the method then returns,
                // so no other handler sees this link.
                if ((Checks.areEqual(data.getScheme(), "welsavik") || Checks.areEqual(data.getScheme(), "hamjadval")
                        || Checks.areEqual(data.getScheme(), "hamshelem") || Checks.areEqual(data.getScheme(), "hamsling"))
                        && Checks.areEqual(data.getHost(), "plus")) {
                    PlusController plus = getContainer().plus;
                    plus.refreshOnStart = false;
                    AppUtils.launch(plus.scope, null, null, new PlusSuspendTask(plus, null, (byte) 3), 3);
                    StateFlowCell showPlus = plus.showPlus;
                    Boolean shown = Boolean.TRUE;
                    showPlus.getClass();
                    showPlus.updateState(null, shown);
                    return;
                }
                if ((Checks.areEqual(data.getScheme(), "welsavik") || Checks.areEqual(data.getScheme(), "hamshelem")
                        || Checks.areEqual(data.getScheme(), "hamsling")) && Checks.areEqual(data.getHost(), "join")) {
                    String lastPathSegment = data.getLastPathSegment();
                    if (lastPathSegment != null) {
                        String upperCase = lastPathSegment.toUpperCase(Locale.ROOT);
                        String str;
                        // a join code is exactly five letters or digits
                        if (upperCase.length() == 5) {
                            int i = 0;
                            while (true) {
                                if (i >= upperCase.length()) {
                                    str = upperCase;
                                    break;
                                } else if (!Character.isLetterOrDigit(upperCase.charAt(i))) {
                                    str = null;
                                    break;
                                } else {
                                    i++;
                                }
                            }
                        } else {
                            str = null;
                        }
                        if (str != null) {
                            StateFlowCell joinCode = getContainer().joinCode;
                            joinCode.updateState(null, str);
                        }
                    }
                }
                // Links.extractTarget decides whether the URL names a target. A target from a link
                // whose host is join is dropped, so join links only ever set joinCode.
                if (Checks.areEqual(data.getScheme(), "welsavik") || Checks.areEqual(data.getScheme(), "https")) {
                    String url = data.toString();
                    String target = Links.extractTarget(url);
                    if (target != null) {
                        if (Checks.areEqual(data.getHost(), "join")) {
                            target = null;
                        }
                        if (target != null) {
                            StateFlowCell linkTarget = getContainer().linkTarget;
                            linkTarget.updateState(null, target);
                        }
                    }
                }
                if (Checks.areEqual(data.getScheme(), "welsavik") && Checks.areEqual(data.getHost(), "invite")) {
                    String url = data.toString();
                    String link = Texts.trim(url).toString().toLowerCase(Locale.ROOT);
                    String invCode;
                    if (!TextPrefix.startsWith(link, "welsavik://invite/", false)
                            && (!Texts.contains(link, "/i/", false) || !Links.isAppHost(link.substring(0, Texts.indexOf(link, "/i/", 0, false, 6))))
                            || (invCode = Links.normalizeCode(url)).length() < 3) {
                        invCode = null;
                    }
                    // normalizeCode is applied again to the already normalized code and the
                    // three-character check is repeated. Only then is pendingCode set and the
                    // invite task launched with that same code.
                    if (invCode != null) {
                        InviteController invites = getContainer().invites;
                        invites.getClass();
                        String code = Links.normalizeCode(invCode);
                        if (code.length() >= 3) {
                            StateFlowCell pendingCode = invites.pendingCode;
                            pendingCode.updateState(null, code);
                            AppUtils.launch(invites.scope, null, null, new SuspendTask(invites, code, null, (byte) 8), 3);
                        }
                    }
                }
                if (Checks.areEqual(data.getScheme(), "https")) {
                    String url = data.toString();
                    String trimmed = Texts.trim(url).toString();
                    int index = Texts.indexOf(trimmed, "/join/", 0, false, 6);
                    String code = null;
                    if (index >= 0) {
                        String prefix = trimmed.substring(0, index);
                        String lowerCase = prefix.toLowerCase(Locale.ROOT);
                        String candidate = null;
                        if (Links.isAppHost(lowerCase)) {
                            String rest = trimmed.substring(index + 6);
                            int end = 0;
                            // cut the code at the first character that is not a letter or digit
                            while (true) {
                                if (end < rest.length()) {
                                    if (!Character.isLetterOrDigit(rest.charAt(end))) {
                                        candidate = rest.substring(0, end);
                                        break;
                                    }
                                    end++;
                                } else {
                                    candidate = rest;
                                    break;
                                }
                            }
                            if (candidate.length() != 5) {
                                candidate = null;
                            }
                            if (candidate != null) {
                                code = candidate.toUpperCase(Locale.ROOT);
                            }
                        }
                    }
                    if (code != null) {
                        StateFlowCell joinCode = getContainer().joinCode;
                        joinCode.updateState(null, code);
                    }
                }
            }
        }
    }
}
