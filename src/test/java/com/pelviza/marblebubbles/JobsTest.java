package com.pelviza.marblebubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the game, each run from AndroidLauncher as the program joins it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private AndroidLauncher launcher;
    private MarbleBubbles game;

    @Before
    public void launch() {
        launcher = Start.launch().get();
        Start.run(300);
        game = (MarbleBubbles) launcher.getApplicationListener();
    }

    private Array<String> labels() {
        Array<String> texts = new Array<>();
        for (Actor actor : Start.actors(game.stage.getRoot())) {
            if (actor instanceof Label) {
                texts.add(((Label) actor).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void startShowsMenuAndBanner() {
        assertEquals("menu", game.status);
        assertTrue((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(game.musicMenu.isPlaying());
        assertTrue(labels().toString(), labels().contains("PLAY", false) && labels().contains("SCORES", false)
                && labels().contains("INFO", false));
        assertSame(launcher.layout, launcher.adMob.getParent());
        int[] rules = ((RelativeLayout.LayoutParams) launcher.adMob.getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.CENTER_HORIZONTAL] != 0 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
    }
}
