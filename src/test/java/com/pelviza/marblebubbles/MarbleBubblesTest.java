/*
 * Drives the game under Robolectric as a player would: each test launches AndroidLauncher, then
 * taps labels and actors, sends keys and drags, and checks the status string, labels, preferences,
 * music and ad views that result. The helpers turn stage actors into screen touches, flipping y
 * with game.H because the libGDX stage counts y up from the bottom while MotionEvent counts it
 * down from the top. waitFor polls a condition for up to 20 seconds of wall time, so tests that
 * need the chain to move wait for a state rather than a fixed count. The later tests call the
 * game's own methods, such as CheckMatch, BonusRun, SaveScores and CloseSplash, directly to pin
 * down the scoring, bonus and save rules under play.
 */
package com.pelviza.marblebubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** What a player does in the game, each run from AndroidLauncher, then the rules that rest under it. */
@RunWith(RobolectricTestRunner.class)
public class MarbleBubblesTest {
    /**
     * Set by launch(). Every test calls launch() first except the bounds test, which builds its
     * own GameObjects and needs no game.
     */
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;
    private MarbleBubbles game;

    private void launch() {
        // The game is read from the launcher only after Start.run(300), so each test begins from
        // the menu that the first frames build.
        controller = Start.launch();
        launcher = controller.get();
        Start.run(300);
        game = (MarbleBubbles) launcher.getApplicationListener();
    }

    private static void frame() {
        // Advances the main looper by 16 ms, one tick of the render loop that the GL surface
        // shadow posts at that interval, so an event is handled before the next one is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private void waitFor(BooleanSupplier state) {
        // Measured in wall time, not looper time, so a state that never comes costs at most 20
        // seconds, and the assert below then fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 20000;
        while (!state.getAsBoolean() && System.currentTimeMillis() < end) {
            Start.run(50);
        }
        assertTrue(state.getAsBoolean());
    }

    private Array<String> labels() {
        // Rebuilt on each call from every Label under the stage root, so it always reflects the
        // screen as it is now.
        Array<String> texts = new Array<>();
        for (Actor actor : Start.actors(game.stage.getRoot())) {
            if (actor instanceof Label) {
                texts.add(((Label) actor).getText().toString());
            }
        }
        return texts;
    }

    private void assertLabels(String... texts) {
        for (String text : texts) {
            // The message calls labels() again, so a failure shows what the screen held.
            assertTrue(text + " in " + labels(), labels().contains(text, false));
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; the coordinates are screen
        // pixels with y counted from the top.
        launcher.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        frame();
    }

    /** Taps the middle of the actor, or of the label with that text, which lies over its button. */
    private void tap(Object target) {
        Actor actor = null;
        for (Actor each : Start.actors(game.stage.getRoot())) {
            // The last match wins, so when two labels carry the same text, the one added later is
            // tapped; with no match at all, actor stays null and the next line throws.
            if (each == target || each instanceof Label && ((Label) each).getText().toString().equals(target)) {
                actor = each;
            }
        }
        // For example, an actor 100 by 40 placed at stage (50, 200) has its middle at (100, 220),
        // which is touched at screen y = H - 220.
        Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        touch(MotionEvent.ACTION_DOWN, middle.x, game.H - middle.y);
        touch(MotionEvent.ACTION_UP, middle.x, game.H - middle.y);
        Start.run(100);
    }

    private void key(int keyCode) {
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // One frame between down and up, so the two are not handled in the same frame.
        frame();
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Start.run(100);
    }

    private void startGame() {
        tap("PLAY");
        tap("1");
        tap("NEXT");
        // Integer.MAX_VALUE keeps a bonus from showing up in the middle of a test; the bonus tests
        // lower it again.
        game.bonusAppearTime = Integer.MAX_VALUE;
    }

    /** Drags horizontally so the gun points at the ball, and lets go. */
    private void shootAt(GameObject ball) {
        GameObject gunBall = game.objGunBall;
        // atan2(dx, dy) measures from straight up, positive to the right; a ball 100 to the right
        // and 100 above the gun gives 45.
        int angle = Math.round((float) Math.toDegrees(Math.atan2(ball.x - gunBall.x, ball.y - gunBall.y)));
        // The assert after the move relies on each pixel dragged turning the gun by one degree;
        // the drag always starts at (400, 200), whatever the gun's angle.
        int drag = angle - (int) game.gunAngle;
        touch(MotionEvent.ACTION_DOWN, 400, 200);
        touch(MotionEvent.ACTION_MOVE, 400 + drag, 200);
        assertEquals(angle, game.gunAngle, 0);
        touch(MotionEvent.ACTION_UP, 400 + drag, 200);
    }

    /** Waits until the lead ball can be hit, gives the chain and the gun one colour and shoots. */
    private void clearChain() {
        waitFor(() -> game.masBall.peek().point > game.ballSize * 3);
        // An all-zero array gives the whole chain type 0, the same as the gun ball set next, so
        // the shot makes a single run of 31.
        colour(new int[game.masBall.size]);
        game.objGunBall.type = 0;
        shootAt(game.masBall.peek());
    }

    /** Gives the first balls these types and the rest 2 and 3 in turn, so they make no run. */
    private void colour(int... types) {
        for (int n = 0; n < game.masBall.size; n++) {
            // For example, colour(0, 0, 0, 1, 1) on 30 balls gives 0, 0, 0, 1, 1, then 3, 2, 3, 2
            // from index 5 on, since 2 + n % 2 is 3 when n is odd.
            game.masBall.get(n).type = n < types.length ? types[n] : 2 + n % 2;
        }
    }

    private float regionX(Actor image) {
        // The x of the region within its texture; tests use it to tell which frame of a sheet is
        // shown, such as 0 against 64 for a button's two states.
        return ((TextureRegionDrawable) ((Image) image).getDrawable()).getRegion().getRegionX();
    }

    private void waitForSplash() {
        waitFor(() -> game.grpSplash != null && game.grpSplash.hasParent());
    }

    private void runChainToEnd() {
        for (GameObject ball : game.masBall) {
            // Puts every ball 20 short of the path's end and moving, so the chain soon reaches the
            // end and the level is lost.
            ball.point = game.pathPoint - 20;
            ball.move = true;
        }
        waitForSplash();
    }

    @Test
    public void startShowsMenuAndBanner() {
        launch();
        assertEquals("menu", game.status);
        // Tests only the full-screen bit among the window flags.
        assertTrue((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(game.musicMenu.isPlaying());
        assertLabels("PLAY", "SCORES", "INFO");
        assertSame(launcher.layout, launcher.adMob.getParent());
        // A nonzero entry in getRules means that rule is set, so the banner sits centred at the
        // bottom of the launcher's layout.
        int[] rules = ((RelativeLayout.LayoutParams) launcher.adMob.getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.CENTER_HORIZONTAL] != 0 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
    }

    @Test
    public void playShowsLevelsWithLockedOnes() {
        launch();
        tap("PLAY");
        assertEquals("levels", game.status);
        Actor open = game.grpGame.findActor("0");
        Actor locked = game.grpGame.findActor("29");
        assertEquals(Touchable.enabled, open.getTouchable());
        assertEquals(Touchable.disabled, locked.getTouchable());
        // Open levels show a region past x 0, and locked ones the region at 0.
        assertTrue(regionX(open) > 0 && regionX(locked) == 0);
        assertLabels("1", "MENU");
        // Only the open level gets a number label, so level 2 has none.
        assertFalse(labels().contains("2", false));
    }

    @Test
    public void openLevelShowsMap() {
        launch();
        tap("PLAY");
        tap("1");
        assertEquals("map", game.status);
        assertEquals(0, game.score);
        assertEquals(3, game.lives);
        assertLabels("NEXT");
        assertFalse(labels().contains("MENU", false));
        assertTrue(game.grpGame.getChildren().size > 3);
    }

    @Test
    public void nextStartsGame() {
        launch();
        startGame();
        assertEquals("game", game.status);
        assertTrue(game.music.isPlaying() && !game.musicMenu.isPlaying());
        assertEquals(30, game.masBall.size);
        for (GameObject ball : game.masBall) {
            // Level 1 has 30 balls, each of type 0 to 3.
            assertTrue(ball.type >= 0 && ball.type < 4);
        }
        assertTrue(game.pathPoint > 0 && game.objGun.img.hasParent());
        assertSame(game.grpStats, game.btnPause.getParent());
        assertSame(game.grpStats, game.btnMusic.getParent());
        assertSame(game.grpStats, game.btnSound.getParent());
        assertLabels("Level: 1", "Lives: 3", "Bubbles: 30", "Score: 0", "MENU");
        float lead = game.masBall.peek().point;
        // The lead ball's point must grow as time passes, that is, the chain moves forward on its
        // own.
        Start.run(300);
        assertTrue(game.masBall.peek().point > lead);
    }

    @Test
    public void shotJoinsChainAndRemovesRun() {
        launch();
        startGame();
        clearChain();
        assertTrue(game.objGunBall.move);
        // The shot takes the gun's angle less 90 as its own angle.
        assertEquals(game.gunAngle - 90, game.objGunBall.angle, 0);
        waitFor(() -> game.masBall.size == 0);
        // The shot plus 30 balls give a run of 31, worth (31 - 2)^2 * 10 = 8410 at level 1.
        assertEquals((31 - 2) * (31 - 2) * 10, game.score);
        assertTrue(game.masPar.size > 0);
    }

    @Test
    public void shotLeavingScreenIsReplaced() {
        launch();
        startGame();
        GameObject below = new GameObject();
        below.x = game.objGunBall.x;
        // A target far below sends the shot off screen; it is replaced by an idle gun ball, and
        // the chain keeps all 30 balls.
        below.y = -1000;
        shootAt(below);
        GameObject shot = game.objGunBall;
        waitFor(() -> game.objGunBall != shot);
        assertFalse(game.objGunBall.move);
        assertEquals(30, game.masBall.size);
    }

    @Test
    public void bonusAppearsAndStartsWhenCleared() {
        launch();
        startGame();
        game.bonusAppearTime = 100;
        waitFor(() -> game.bonusVisible);
        GameObject bonusBall = null;
        for (GameObject ball : game.masBall) {
            if (ball.bonus > 0) {
                bonusBall = ball;
            }
        }
        // A bonus ball is drawn from the imgBonus texture instead of the plain ball sheet.
        assertSame(game.imgBonus, ((TextureRegionDrawable) bonusBall.img.getDrawable()).getRegion().getTexture());
        int bonus = bonusBall.bonus;
        clearChain();
        waitFor(() -> game.bonusActive);
        assertEquals(bonus, game.bonusType);
        assertTrue(game.imgTitleBonus.hasParent());
    }

    @Test
    public void winShowsSplashAndNextSavesLevel() {
        launch();
        startGame();
        // Compared after NEXT, so loading the next level must leave the count of managed textures
        // as it was.
        int textures = Texture.getNumManagedTextures();
        clearChain();
        waitForSplash();
        assertLabels("LEVEL DONE", "Score: " + game.score, "NEXT");
        // The ad stub logs each interstitial it shows under this tag, so a win shows exactly one.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        tap("NEXT");
        assertEquals("game", game.status);
        assertEquals(2, game.level);
        assertEquals(2, game.prefs.getInteger("level"));
        assertEquals(textures, Texture.getNumManagedTextures());
        tap("MENU");
        tap("PLAY");
        assertLabels("1", "2");
    }

    @Test
    public void loseCostsLifeAndGameOverOpensScores() {
        launch();
        startGame();
        runChainToEnd();
        assertLabels("TRY AGAIN");
        // The first loss leaves 2 of 3 lives and restarts the level with a full chain of 30.
        tap("NEXT");
        assertEquals("game", game.status);
        assertEquals(2, game.lives);
        assertEquals(30, game.masBall.size);
        // With no lives left, the next loss ends the game, and NEXT then opens the scores, where
        // 4321 is first.
        game.lives = 0;
        game.score = 4321;
        runChainToEnd();
        assertLabels("GAME OVER");
        tap("NEXT");
        assertEquals("scores", game.status);
        assertEquals(4321, game.masScores.get(0).score);
        assertLabels("4321");
    }

    @Test
    public void pauseMusicAndSoundButtonsToggle() {
        launch();
        startGame();
        tap(game.btnPause);
        assertTrue(game.paused);
        assertFalse(game.music.isPlaying());
        // The pause button shows region 0 while paused and 64 while playing; the music and sound
        // buttons show 64 once turned off.
        assertEquals(0, regionX(game.btnPause), 0);
        float lead = game.masBall.peek().point;
        Start.run(200);
        // While paused, the chain's lead must not move at all.
        assertEquals(lead, game.masBall.peek().point, 0);
        tap(game.btnPause);
        assertFalse(game.paused);
        assertTrue(game.music.isPlaying());
        assertEquals(64, regionX(game.btnPause), 0);
        tap(game.btnMusic);
        assertFalse(game.musicPlay || game.music.isPlaying());
        assertEquals(64, regionX(game.btnMusic), 0);
        tap(game.btnSound);
        assertFalse(game.soundPlay);
        assertEquals(64, regionX(game.btnSound), 0);
    }

    @Test
    public void menuFromGameEntersScoreAndShowsBanner() {
        launch();
        startGame();
        // The banner is hidden during play and shown again in the menu.
        assertEquals(View.GONE, launcher.adMob.getVisibility());
        game.score = 250;
        tap("MENU");
        assertEquals("menu", game.status);
        // Leaving for the menu enters the score into the table, so 250 becomes the first saved
        // score.
        assertEquals(250, game.prefs.getInteger("scores1"));
        assertTrue(game.musicMenu.isPlaying() && !game.music.isPlaying());
        assertEquals(View.VISIBLE, launcher.adMob.getVisibility());
    }

    @Test
    public void scoresShowsTopTenFromPreferences() {
        // Seeded before launch() so the game reads the file named marblebubbles at start; the
        // empty places show 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("marblebubbles", 0).edit()
                .putInt("scores1", 900).putInt("scores2", 500).commit();
        launch();
        tap("SCORES");
        assertEquals("scores", game.status);
        assertLabels("1.", "10.", "Player", "900", "500", "0", "MENU");
    }

    @Test
    public void infoShowsHelpAndCredits() {
        launch();
        tap("INFO");
        assertLabels(game.StringHelp1, game.StringHelp2, game.StringHelp3, "Sample Author (c) 2014", "www.studio.example", "MENU");
    }

    @Test
    public void backKeyReturnsToMenu() {
        launch();
        tap("SCORES");
        // Back goes from scores to the menu, and from a game it swaps the game music for the menu
        // music.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals("menu", game.status);
        assertLabels("PLAY");
        startGame();
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.musicMenu.isPlaying() && !game.music.isPlaying());
    }

    @Test
    public void keysChangeLevelAndShowControlPoints() {
        launch();
        startGame();
        int textures = Texture.getNumManagedTextures();
        // MINUS moves up to level 2, which has 32 balls, and PLUS moves back down; V shows more
        // than controlPoint markers, and pressing it again removes them all.
        key(KeyEvent.KEYCODE_MINUS);
        assertEquals(2, game.level);
        assertEquals(32, game.masBall.size);
        key(KeyEvent.KEYCODE_PLUS);
        assertEquals(1, game.level);
        assertEquals(textures, Texture.getNumManagedTextures());
        key(KeyEvent.KEYCODE_V);
        assertTrue(game.grpPoints.getChildren().size > game.controlPoint);
        key(KeyEvent.KEYCODE_V);
        assertEquals(0, game.grpPoints.getChildren().size);
    }

    @Test
    public void adRequestsReachTheMainThread() {
        launch();
        launcher.showAds(false);
        // showAds reaches the banner only after the main looper runs.
        Start.run(50);
        assertEquals(View.GONE, launcher.adMob.getVisibility());
        launcher.showAds(true);
        launcher.showInter();
        Start.run(50);
        launcher.showInter();
        Start.run(50);
        assertEquals(View.VISIBLE, launcher.adMob.getVisibility());
        // Two logs mean the second showInter, 50 ms after the first, also found an ad loaded.
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void openUrlStartsViewer() {
        launch();
        launcher.openURL("https://www.studio.example");
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.studio.example", intent.getDataString());
    }

    @Test
    public void progressAndScoresStayAcrossLaunches() {
        launch();
        startGame();
        clearChain();
        waitForSplash();
        tap("NEXT");
        tap("MENU");
        int score = game.score;
        // A new activity on the same preferences must read back level 2 and the top score.
        controller.destroy();
        launch();
        assertEquals(2, game.levelSaved);
        assertEquals(score, game.masScores.get(0).score);
    }

    // The rules that the game rests on.

    @Test
    public void topTenTakesScoreAtFirstPlaceItEqualsOrBeats() {
        launch();
        GameObject first = game.masScores.get(0);
        game.score = 0;
        // A score of 0 leaves the first entry in place.
        game.SaveScores();
        assertSame(first, game.masScores.get(0));
        for (int n = 0; n < 10; n++) {
            game.masScores.get(n).score = 1000 - n * 100;
        }
        // In the list 1000, 900, ..., 100, a score of 800 goes in at the third place, next to the
        // old 800; 100 drops out, so the tenth is 200 and the size stays 10.
        game.score = 800;
        game.SaveScores();
        assertEquals(10, game.masScores.size);
        assertEquals(800, game.prefs.getInteger("scores3"));
        assertEquals(800, game.prefs.getInteger("scores4"));
        assertEquals(200, game.prefs.getInteger("scores10"));
    }

    @Test
    public void savedLevelOnlyRisesAndBadValuesReadAsOne() {
        launch();
        // Saved levels of 0 and 31 both read as 1.
        for (int bad : new int[] {0, 31}) {
            game.prefs.putInteger("level", bad).flush();
            game.LoadInfo();
            assertEquals(1, game.levelSaved);
        }
        game.prefs.putInteger("level", 7).flush();
        game.LoadInfo();
        assertEquals(7, game.level);
        // SaveInfo never lowers the saved level: 5 leaves 7 in place, and 9 raises it to 9.
        game.level = 5;
        game.SaveInfo();
        assertEquals(7, game.prefs.getInteger("level"));
        game.level = 9;
        game.SaveInfo();
        assertEquals(9, game.prefs.getInteger("level"));
    }

    @Test
    public void scoreGrowsWithSquareOfRunAndLifeComesPast10000() {
        launch();
        game.level = 2;
        // At level 2, a run of 5 scores (5 - 2)^2 * 10 * 2 = 180; 9900 + 180 = 10080 passes 10000,
        // so a life is added and scoreLife resets to 0, while 9820 + 180 = 10000 only reaches it
        // and adds none.
        game.scoreLife = 9900;
        game.AddScore(5);
        assertEquals(180, game.score);
        assertEquals(4, game.lives);
        assertEquals(0, game.scoreLife);
        game.scoreLife = 9820;
        game.AddScore(5);
        assertEquals(4, game.lives);
    }

    @Test
    public void runOfThreeIsRemovedWithRearmostBall() {
        launch();
        startGame();
        int textures = Texture.getNumManagedTextures();
        colour(0, 0, 0, 1, 1);
        // The ball at index 4 is of type 1, with only one like it beside it, so nothing is
        // removed.
        assertFalse(game.CheckMatch(4));
        assertEquals(30, game.masBall.size);
        // The run of three at 0 to 2 goes, scoring (3 - 2)^2 * 10 = 10, and the type 1 ball
        // becomes the first.
        assertTrue(game.CheckMatch(1));
        assertEquals(27, game.masBall.size);
        assertEquals(1, game.masBall.get(0).type);
        assertEquals(10, game.score);
        for (ParticleEffect effect : game.masPar) {
            // Each effect is moved on by 1 so it finishes; once all are gone, the texture count
            // must be back where it was.
            effect.update(1);
        }
        waitFor(() -> game.masPar.size == 0);
        assertEquals(textures, Texture.getNumManagedTextures());
    }

    @Test
    public void objectsHitWhereTheirBoundsOverlapOnBothAxes() {
        GameObject big = new GameObject();
        big.width = big.height = 10;
        GameObject small = new GameObject();
        small.width = small.height = 2;
        small.x = small.y = 5;
        assertTrue(big.hitTestObject(small) && small.hitTestObject(big));
        // Only y changes, and the hit is lost from both sides.
        small.y = -5;
        assertFalse(big.hitTestObject(small) || small.hitTestObject(big));
    }

    @Test
    public void bonusInRunStartsAfterRunIsScored() {
        launch();
        startGame();
        colour(1, 0, 0, 0);
        // The run at 1 to 3 holds bonus 5, which removes 6 balls beyond the 3 of the run and adds
        // 90 to the run's 10.
        game.masBall.get(2).bonus = 5;
        assertTrue(game.CheckMatch(2));
        assertTrue(game.bonusActive && game.imgTitleBonus.hasParent());
        assertEquals(5, game.bonusType);
        assertEquals(30 - 3 - 6, game.masBall.size);
        assertEquals(10 + 90, game.score);
    }

    @Test
    public void runClearingChainWithReverseBonusWinsLevel() {
        launch();
        startGame();
        colour(new int[game.masBall.size]);
        // A chain of one type with the bonus-3 ball inside it is cleared by one CheckMatch, and
        // the next BonusRun finds the chain empty and sets the result to win.
        game.masBall.get(5).bonus = 3;
        assertTrue(game.CheckMatch(5));
        game.BonusRun();
        assertEquals(0, game.masBall.size);
        assertEquals("win", game.gameResult);
    }

    @Test
    public void explosionClearsUpToThreeEachSideClampedAtBothEnds() {
        launch();
        startGame();
        // Up to three balls on each side plus the ball itself: index 1 in 30 clears 0 to 4 (5
        // balls); index 23 in 25 clears 20 to 24 (5); index 10 in 20 clears 7 to 13 (7).
        game.DeleteBalls(1);
        assertEquals(25, game.masBall.size);
        game.DeleteBalls(23);
        assertEquals(20, game.masBall.size);
        game.DeleteBalls(10);
        assertEquals(13, game.masBall.size);
    }

    @Test
    public void chainClosesUpAfterRunIsRemoved() {
        launch();
        startGame();
        float spacing = game.ballSize - game.ballShift;
        for (int n = 0; n < game.masBall.size; n++) {
            // Balls are laid one spacing apart, so the gap of three left by the run at 9 to 11 is
            // measured against that spacing.
            game.masBall.get(n).point = (n + 1) * spacing;
            game.masBall.get(n).move = true;
        }
        colour(1, 2, 3, 2, 3, 2, 3, 2, 3, 0, 0, 0);
        assertTrue(game.CheckMatch(10));
        // The gap has closed once the new ball 9 trails ball 8 by no more than one spacing plus
        // one step of backward and forward speed.
        waitFor(() -> game.masBall.get(9).point - game.masBall.get(8).point <= spacing + game.speedBack + game.speedBall);
    }

    @Test
    public void levelsUpToSavedOneAreOpen() {
        launch();
        game.levelSaved = 5;
        tap("PLAY");
        for (int n = 0; n < 30; n++) {
            // Actor names count from 0, so a saved level of 5 opens the actors named 0 to 4,
            // labelled 1 to 5.
            assertEquals(n < 5 ? Touchable.enabled : Touchable.disabled, game.grpGame.findActor(String.valueOf(n)).getTouchable());
        }
        assertFalse(labels().contains("6", false));
        tap("5");
        assertEquals(5, game.level);
    }

    @Test
    public void closingSplashFollowsResult() {
        launch();
        startGame();
        game.splashResult = "win";
        game.CloseSplash();
        // A win moves to the next level and saves it; a loss takes a life and goes back to play;
        // the end result opens the scores.
        assertEquals(2, game.level);
        assertEquals(2, game.prefs.getInteger("level"));
        game.splashResult = "lose";
        game.CloseSplash();
        assertEquals(2, game.lives);
        assertEquals("game", game.status);
        game.splashResult = "end";
        game.CloseSplash();
        assertEquals("scores", game.status);
        game.level = 30;
        game.splashResult = "win";
        game.CloseSplash();
        // A win on level 30 goes to the end screen and keeps the level at 30.
        assertEquals("end", game.status);
        assertEquals(30, game.level);
        assertLabels("MENU");
    }

    @Test
    public void bonusAppearsAfter100TicksAndTurnsBackAfter500() {
        launch();
        startGame();
        game.bonusAppearTime = 100;
        game.bonusAppearTimeCount = 0;
        for (int tick = 1; tick < 100; tick++) {
            game.BonusRun();
        }
        assertFalse(game.bonusVisible);
        game.BonusRun();
        // The bonus ball is moved to index 10 so that the run at 0 to 2 does not remove it.
        game.masBall.swap(game.itemBonus, 10);
        game.itemBonus = 10;
        GameObject ball = game.masBall.get(10);
        assertTrue(game.bonusVisible && ball.bonus >= 1 && ball.bonus <= 6);
        colour(0, 0, 0);
        assertTrue(game.CheckMatch(1));
        // Counting the call that showed the bonus as tick 1, the bonus stays through tick 499 and
        // turns back into a plain ball, drawn from imgBalls, on tick 500.
        for (int tick = 2; tick < 500; tick++) {
            game.BonusRun();
        }
        assertTrue(game.bonusVisible);
        game.BonusRun();
        assertFalse(game.bonusVisible);
        assertEquals(0, ball.bonus);
        assertSame(game.imgBalls, ((TextureRegionDrawable) ball.img.getDrawable()).getRegion().getTexture());
    }

    @Test
    public void bonusesChangeChainAndGunUntilTheyEnd() {
        launch();
        startGame();
        // Lets the chain move forward first, so one step back by speedBack shows exactly.
        Start.run(1000);
        float speed = game.speedBall;
        game.bonusActive = true;
        game.bonusType = 3;
        game.BonusInit(0);
        float lead = game.masBall.peek().point;
        game.BonusRun();
        // Bonus 3 moves the lead back by speedBack each tick; bonus 1 stops the chain, and bonus 2
        // slows it to 0.25 / ssm.
        assertEquals(lead - game.speedBack, game.masBall.peek().point, 0.001);
        game.bonusType = 1;
        game.BonusInit(0);
        assertEquals(0, game.speedBall, 0);
        game.bonusType = 2;
        game.BonusInit(0);
        assertEquals(0.25f / game.ssm, game.speedBall, 0);
        game.masBall.get(0).type = game.objGunBall.type;
        game.bonusType = 6;
        // Bonus 6 recolours the chain so that no ball matches the gun ball.
        game.BonusInit(0);
        for (GameObject ball : game.masBall) {
            assertTrue(ball.type != game.objGunBall.type);
        }
        game.bonusType = 4;
        game.BonusInit(0);
        // Bonus 4 doubles the gun ball's speed from 12 * ss to 24 * ss and shows the aim.
        assertEquals(24 * game.ss, game.speedGunBall, 0);
        assertTrue(game.aim.hasParent());
        game.bonusActiveTimeCount = 0;
        // The bonus holds through 499 ticks; on the 500th it ends, restoring the chain's speed
        // from before, the gun's speed, and removing the aim.
        for (int tick = 1; tick < 500; tick++) {
            game.BonusRun();
        }
        assertTrue(game.bonusActive);
        game.BonusRun();
        assertFalse(game.bonusActive || game.aim.hasParent());
        assertEquals(speed, game.speedBall, 0);
        assertEquals(12 * game.ss, game.speedGunBall, 0);
    }
}
