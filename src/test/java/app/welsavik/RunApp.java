/*
 * The README's start command: runs MainActivity under Robolectric as the host starts it, with the
 * link in -Dlink (and a later one in -Dlink2, through onNewIntent), then prints the container's
 * state and the texts of the composed screen. Not a test: it holds no asserts and no app logic.
 */
package app.welsavik;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import unnamed.AppContainer;
import unnamed.AppUtils;
import unnamed.ContentComposeView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under RobolectricTestRunner, so a JUnit run of this class starts the app in a simulated
 * Android environment.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The empty default means an unset property launches with ACTION_MAIN and no link.
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // Drives the lifecycle step by step; unlike setup(), it makes no postCreate call.
        controller.create().start().resume().visible();
        String link2 = System.getProperty("link2", "");
        if (!link2.isEmpty()) {
            // Sent while the activity is resumed, so link2 takes the onNewIntent path rather than
            // the launch path.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link2)));
        }
        // Drains the main looper once, after both links, so work posted for either link has run
        // before the state is printed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        AppContainer c = activity.getContainer();
        System.out.println("link: " + (link.isEmpty() ? "(none)" : link) + (link2.isEmpty() ? "" : ", then " + link2));
        System.out.println("join code: " + c.joinCode.getValue());
        System.out.println("link target: " + c.linkTarget.getValue());
        System.out.println("Plus shown: " + c.plus.showPlus.getValue() + ", Plus entitled: " + c.plus.entitled.getValue());
        System.out.println("pending invite: " + c.invites.pendingCode.getValue() + ", last redeemed: " + describe(c.invites.redeemed.getValue()));
        System.out.println("lobby foreground: " + c.lobby.foreground + ", presence online: " + c.presence.online.getValue());
        System.out.println("locale tag: " + AppUtils.localeTag());
        ViewGroup content = activity.findViewById(android.R.id.content);
        View first = content.getChildAt(0);
        // Any other first child skips the screen printout instead of failing.
        if (first instanceof ContentComposeView) {
            List<String> texts = ((ContentComposeView) first).root.texts();
            System.out.println("screen:");
            for (String text : texts) {
                System.out.println("  " + text);
            }
        }
        // Tears the activity down, so its stop and destroy handling also runs.
        controller.pause().stop().destroy();
    }

    private static String describe(Object outcome) {
        // Values other than an InviteOutcome, null included, print through String.valueOf, so
        // nothing redeemed shows as null.
        if (!(outcome instanceof unnamed.InviteOutcome)) {
            return String.valueOf(outcome);
        }
        unnamed.InviteOutcome o = (unnamed.InviteOutcome) outcome;
        // A null inviter prints as unknown code, for example AB12CD -> unknown code.
        return o.code + " -> " + (o.inviter == null ? "unknown code" : "invited by " + o.inviter);
    }
}
