// The start: launches AndroidLauncher on Robolectric with the device stand-ins (robolectric.properties)
// and the media info that Robolectric's MediaPlayer needs, lets it run about two seconds and prints
// what the screen shows. Run it with: mvn -q test -Dtest=Start
package com.pelviza.marblebubbles;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static ActivityController<AndroidLauncher> launch() {
        // Hours long, so that looping music does not pile up Robolectric's scheduled playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000_000, 0));
        return Robolectric.buildActivity(AndroidLauncher.class).setup();
    }

    /** Runs the main looper, and so the game's frames, for about the given real time. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Every actor under the group, depth first in drawing order. */
    public static Array<Actor> actors(Group group) {
        Array<Actor> all = new Array<>();
        for (Actor actor : group.getChildren()) {
            all.add(actor);
            if (actor instanceof Group) {
                all.addAll(actors((Group) actor));
            }
        }
        return all;
    }

    @Test
    public void start() {
        AndroidLauncher launcher = launch().get();
        run(2000);
        MarbleBubbles game = (MarbleBubbles) launcher.getApplicationListener();
        System.out.println("screen: " + game.status);
        for (Actor actor : actors(game.stage.getRoot())) {
            if (actor instanceof Label) {
                System.out.println("label: " + ((Label) actor).getText());
            }
        }
        System.out.println("banner in layout: " + (launcher.adMob.getParent() == launcher.layout));
    }
}
