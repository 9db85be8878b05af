/*
 * A marble-shooter game: a chain of coloured balls travels along a spline path built per level,
 * and a gun at the bottom fires balls that join the chain, where runs of three or more equal
 * colours are removed for points. The string field status selects the screen; InitScreen throws
 * away and rebuilds all scene2d actors for that status, and render runs per-frame work chosen by
 * the same string. During play DrawScreenGame runs fixed ticks that move the chain (DrawBalls),
 * the shot (DrawBall), bonuses (BonusRun), particles and text. The path is built as masLevel to
 * LoadPath, then CreatePathPre (spline samples), then CreatePath (unit steps in masPath), and
 * every ball's point is an index into masPath. Many fields such as objBall, rect, btn, lbl and str
 * are scratch shared by all methods, so any call may overwrite what its caller set.
 */
package com.pelviza.marblebubbles;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Serves as both the libGDX application listener and the raw input processor; create registers
 * this object with Gdx input, and touch events reach the scene2d stage only because touchDown,
 * touchUp and touchDragged forward them.
 */
public class MarbleBubbles implements ApplicationListener, InputProcessor {
	
	Input.TextInputListener textListener;
	Array  <Integer> mas = new Array <Integer> ();
	/**
	 * The chain in path order: index 0 is the ball nearest the start and masBall.size-1 is the
	 * lead ball furthest along, which moves first and pulls the others after it.
	 */
	Array  <GameObject> masBall = new Array <GameObject> ();
	Array  <GameObject> masBlast = new Array <GameObject> ();
	Array  <GameObject> masControl = new Array <GameObject> ();
	Array  <GameObject> masLevels = new Array <GameObject> ();
	Array  <GameObject> masField = new Array <GameObject> ();
	Array  <GameObject> masFieldTemp = new Array <GameObject> ();
	Array  <GameObject> masItems = new Array <GameObject> ();

	Array  <GameObject> masDelete = new Array <GameObject>();
	/**
	 * Dense path points about one pixel apart, filled by CreatePath; a ball's point field indexes
	 * it, so speeds are in path pixels per tick.
	 */
	Array  <GameObject> masPath = new Array <GameObject>();
	/**
	 * Spline samples from CreatePathPre, spaced by timeStep; CreatePath resamples them into
	 * masPath.
	 */
	Array  <GameObject> masPathPre = new Array <GameObject>();
	/**
	 * High-score table of ten entries, read by LoadScores and kept at ten by SaveScores (insert,
	 * then pop).
	 */
	Array  <GameObject> masScores = new Array <GameObject>();
	Array  <GameObject> masTextScore = new Array <GameObject>();
	/**
	 * Live particle effects; DrawParticles disposes and drops finished ones, and InitScreenGame
	 * disposes all of them before a level starts.
	 */
	Array  <ParticleEffect> masPar = new Array <ParticleEffect>();
	Array  <String> masMenu = new Array <String> (6);

	GameObject objBall = new GameObject();
	GameObject objBall2 = new GameObject();
	GameObject objBallNew = new GameObject();
	GameObject objBallPre = new GameObject();
	GameObject objBallNext = new GameObject();
	GameObject objBallTemp = new GameObject();
	GameObject objBallTemp2 = new GameObject();
	GameObject objCursor = new GameObject();
	GameObject objControl = new GameObject();	
	GameObject objFon = new GameObject();
	GameObject objField = new GameObject ();	
	GameObject objFieldLeft = new GameObject ();	
	GameObject objFieldRight = new GameObject ();	
	GameObject objFieldAbove = new GameObject ();	
	GameObject objFieldBelow = new GameObject ();	
	GameObject objFieldTemp = new GameObject ();	
	GameObject objGun;
	GameObject objGunTrunk;
	GameObject objGunBall;
	GameObject objItem = new GameObject ();	
	GameObject objItem2 = new GameObject ();	
	GameObject objItem3 = new GameObject ();	
	GameObject objItemNew;
	GameObject objMenuItem;
	GameObject objMouse = new GameObject ();	
	GameObject objPath = new GameObject();
	GameObject objPath2 = new GameObject ();	
	GameObject objPathPre = new GameObject();
	GameObject objPathPre2 = new GameObject ();	

	GameObject obj;
	GameObject obj2;
	GameObject objTextScore;
	
	Preferences prefs;

	private IActivityRequestHandler myRequestHandler;
	Input input;
	InputProcessor inputProc;
	BitmapFont font, fontSmall, fontTitle;

	SpriteBatch batch;
	OrthographicCamera camera;
	Stage stage;
	FPSLogger fps = new FPSLogger();
	
	/**
	 * status is compared with == in render and some handlers; that matches because every value
	 * given to status, Lang and splashResult here is a string literal, and Java interns literals.
	 */
	String str, status, splashResult, StringBubbles, StringCredits, StringEnterName, StringExit, StringHelp, StringLevel, StringLevels, StringLives, StringMenu, StringNext, StringOptions, StringPlay, StringPlayer, StringScore, StringScores, StringHelp1, StringHelp2, StringHelp3, StringBonusSameColor, StringBonusExplosion, StringBonusAccuracy, StringBonusReverse, StringBonusSlowDown,  StringBonusFreeze, Lang;
	String[] masBonus;
	/**
	 * masLevel holds one row per level (count, then x,y pairs); masProgress holds the world-map
	 * nodes drawn by InitProgress.
	 */
	int[][] masLevel, masProgress;

	Sound SoundBallMoveBack, SoundBallStrike, SoundBlast, SoundBonusStart, SoundMenuEnter, SoundMenuSelect, SoundShot, SoundSplash;
	Music music, musicMenu;
	Vector2 gravity = new Vector2(0, -10), point = new Vector2(), posPre = new Vector2();
	Vector2[] points;
	
	Actor actBGStats, actor;
	Image aim, btn, btnMenu, btnSound, btnMusic, btnPause, btnShoot, img;
	Texture imgAim, imgBalls, imgBallsGun, imgBonus, imgBlast, imgGunBase, imgGunTrunk, imgTextEnd, imgTextResult, imgTextBonus, imgBLevelBG, imgBShoot, imgFlags, imgTitle, imgSplash, imgButtonBG, imgButtonPause, imgButtonSound, imgButtonMusic, imgPoint, imgPointStart, imgPointEnd, imgBGFlags, imgBGGame, imgBGMap, imgBGMenu, imgBGOptions, imgBGPath, imgBGSmall, imgBGStats, tex;
	Image imgTitleBonus, imgPath;
	Label lbl, lblBubbles, lblFPS, lblLevel, lblLives, lblScore;
	Label.LabelStyle lblStyle, lblStyleBig;
	TextureRegion rect, rect2;
	ParticleEffect parEffect, parEffect2;
	ParticleEmitter parEmitter;
	GL20 gl;
	Group grpGame, grpPoints, grpSplash, grpStats, grp;
	int n, k, WD, HD, W, H, xp, yp, xStart, yStart, levelStartX, levelStartY, levelSpaceX, levelSpaceY, levelX, levelY, BLevelWidth, BLevelHeight, buttonWidth, buttonHeight, bGameHeight, bGameWidth, countClick, cols, colsLevel, menuStartX, menuStartY, menuX, menuY, menuWidth, menuHeight, menuSpace, level, levelSaved, levelNum, levelNumPre, menuNum, menuNumPre, scoreLife, scoreLevel, camShiftX, camShiftY;
	int touchX, touchY, mouseX, mouseY, count, countMoveBack, countPoint, countReverse, countInputBlink, countMovePause, countPerTime, countTime,  countSec, countMin, countHour, numBalls, numTypes, numCols, numRows, numGoals, bonusActiveTime, bonusActiveTimeCount, bonusVisibleTime, bonusVisibleTimeCount, bonusAppearTime, bonusAppearTimeCount, controlPoint, pathPoint, pathPointPre, startPoint, posStart, posEnd, collectCount, collectAll, ballId, ballShift, ballSize, matchBack, matchNext, itemBonus, xGun, xGunPre, c, findDrop, countArea, countBonusText, countBubbles, countSplashUpdate, countTimerSlide, countSlide;
	int cell, cell1, cell2, cell3, cell4, cellNear, countItemsNear, countItems, countItemsPerLevel, countItemsLeft, bonusNum, bonusType, countMove, hits, id, idBlast, idBall, num, rnd, match, countCells, scoreCount, scoreHigh, score, wCell, hCell, countAngle, angleEndPoint, bonusRnd, countTextBonus, countTextResult, countBonusExplosion, curPoint, type;
	/**
	 * maxLevel is 30, equal to the number of rows in masLevel, and clamps saved progress in
	 * LoadInfo and level changes in CheckControls and CloseSplash.
	 */
	int maxLevel = 30, maxStage = 6, fw = 11, fh = 11, maxControl = 64, pathMax = maxControl * 100, maxBalls = 256;
	/**
	 * WC is the base width for the ss scale; WM,HM are the 1024x768 regions cut from background
	 * textures; WS,HS give the 4:3 ratio of the path image.
	 */
	int WC = 480, HC = 320, WM = 1024, HM = 768, WS = 640, HS = 480;
	int scorePlus = 10, colsLevels = 6, rowsLevels = 5, lives = 3, sx = 0, sy = 0, ballAnimSpeed = 12, ballType = 5, bonusMax = 6, countMoveMax = 20;
	float curFrame, curFrameTime, curFrameBomb, curFrameBomber, curFrameMissile, frameEnd, frameLoad, dt, x1, y1, x2, y2, xPos, yPos, xPos2, yPos2, xPos3, yPos3, xPos4, yPos4, gunAngle, gunAngleStart, cx, cy, ss, sr, srs, cellSize, angle, dist, distX, distY, ssh, ssm, timeStep, rotX, rotY, speedBack, speedBall, speedGunBall;
	float DEG2RAD = 0.017453292f, RAD2DEG = 57.29578f, ballRotSpeed = 0.05f;
	boolean bonusFound, showBonus;
	boolean found, rotate, controlVisible, firstMatch, drawDebug, lite, timerEnd, timerLoad, checkCollision, firstShoot, touched, drawBalls, scoreSaved, start, paused, splash, move, levelDone, mouseDown, buttonOver, bound, bonusActive, bonusTextActive, bonusVisible, endPointRotate, drop, gameOver;
	/**
	 * android gates every call into myRequestHandler; it starts true, so ads are requested on each
	 * screen change that checks it.
	 */
	boolean android = true, soundPlay = true, musicPlay = true, moveBalls = true;
	String gameResult, message;
	String gameFolder = "marblebubbles", playerName = "Player";

	/**
	 * The handler is kept for ad calls (showAds, showInter) made from menu, splash and
	 * end-of-level code.
	 */
	public MarbleBubbles(IActivityRequestHandler handler) {
		this.myRequestHandler = handler;
	}

	/**
	 * Builds everything once; the order matters because Init runs before the textures, InitAudio
	 * must come before InitScreen (the menu screen plays musicMenu), and LoadInfo needs prefs.
	 */
	public void create () {
		
		status = "menu";
		
		WD = Gdx.graphics.getWidth();
		HD = Gdx.graphics.getHeight();
			
		// The logical size is the device size, so W equals WD and H equals HD for all layout
		// below.
		H = HD;
		W = WD;
		
		// Scale factors for a 960x640 screen: ss = 960/480 = 2, ssm = 1024/960 ≈ 1.067, ssh =
		// 640/480 ≈ 1.333; design sizes given for a 1024-wide layout are divided by ssm.
		ss = ((float) W/ (float) WC);
		ssm = ((float) WM/ (float) W);
		ssh = ((float) H/ (float) HS);
		sr = ((float) W/(float) H);
		srs = ((float) WS/(float) HS);

		cx = ((float) WS/ (float) W);
		cy = ((float) HS/ (float) H);
		
		wCell=18;
		hCell=18;
		
		// With W equal to WD and H equal to HD both shifts come out 0, but the groups and mouse
		// maths still apply them.
		camShiftX = (WD - W)/2;
		camShiftY = (HD - H)/2;

		// round a positive shift up to a multiple of 10
		if (camShiftX > 0) {camShiftX = (camShiftX+9)/10*10;}
		if (camShiftY > 0) {camShiftY = (camShiftY+9)/10*10;}

		// Spacing of about 8 design pixels; at ssm ≈ 1.067 the int cast gives 7.
		levelSpaceX = (int) (8/ssm);
		levelSpaceY = (int) (8/ssm);

		bGameWidth = (int) (ss*32);
		bGameHeight = (int) (ss*32);

		buttonWidth = (int) (60*ss);
		buttonHeight = (int) (20*ss);

		BLevelWidth = (int) (ss*40);
		BLevelHeight = (int) (ss*40);

		menuWidth = (int) (100*ss);
		menuHeight = (int) (36*ss);
		menuSpace = (int) (8/ssm);

		level = 1;
		
		// The screen height is split into fh+1 = 12 rows; at H = 640 a cell is about 53.33 px,
		// which sets the ball size (cellSize/1.25) and the height of the bottom stats bar.
		cellSize = (float) H/(fh+1);
		
		// Margin left when 11 cells are centred in H: (640 - 586.67)/2 truncates to 26; touchDown
		// uses it to find a grid cell.
		sx = (int)((H-fh*cellSize)/2);
		sy = (int)((H-fh*cellSize)/2);
		
		gl = Gdx.graphics.getGL20();

		// The camera is centred on the logical screen; the stage and batch set their own
		// projections, so it is only updated here.
		camera = new OrthographicCamera(WD, HD);
		camera.position.set(W / 2, H / 2, 0);
		camera.update();
		
		input = Gdx.app.getInput();
		
		input.setInputProcessor(this);
		// Catching the back key lets keyDown handle BACK instead of the system closing the app.
		input.setCatchBackKey(true);
		
		prefs = Gdx.app.getPreferences(gameFolder);

		Init();
			
		// Three separate BitmapFont instances from one file, so each can keep its own scale.
		font = new BitmapFont(Gdx.files.internal("data/fnt/font.fnt"), false);
		fontSmall = new BitmapFont(Gdx.files.internal("data/fnt/font.fnt"), false);
		fontTitle = new BitmapFont(Gdx.files.internal("data/fnt/font.fnt"), false);

		font.getData().setScale(0.25f*ss);
		fontSmall.getData().setScale(0.2f*ss);
		fontTitle.getData().setScale(0.3f*ss);
		
		lblStyle = new Label.LabelStyle(font, font.getColor());
		lblStyleBig = new Label.LabelStyle(fontTitle, fontTitle.getColor());
		
		obj = new GameObject();

		// StretchViewport maps the WD x HD world onto the window, stretching if the aspect
		// changes.
		stage = new Stage(new StretchViewport(WD, HD));
		
		// grpGame holds backgrounds, balls and the gun, grpPoints the debug path dots, grpStats
		// the HUD and splash; InitScreen adds them in that order so the HUD draws on top.
		grpGame = new Group();
		grpGame.setX(camShiftX);
		grpGame.setY(camShiftY);
		
		grpPoints = new Group();
		grpPoints.setX(camShiftX);
		grpPoints.setY(camShiftY);

		grpStats = new Group();
		grpStats.setX(camShiftX);
		grpStats.setY(camShiftY);
		
		imgAim = LoadImage("aim.png");
		imgBalls = LoadImage("balls.png");
		imgBallsGun = LoadImage("ballsGun.png");
		imgBGFlags = LoadImage("bgFlags.png");
		imgBGGame = LoadImage("bg/1.jpg");
		imgBGMap = LoadImage("bgMap.jpg");
		imgBGMenu = LoadImage("bgMenu.jpg");
		imgBGOptions = LoadImage("bgOptions.jpg");
		imgBGPath = LoadImage("levels/01.png");
		imgBGSmall = LoadImage("bgSmall.jpg");
		imgBGStats = LoadImage("bgStats.jpg");
		imgBLevelBG = LoadImage("level.png");
		imgBlast = LoadImage("blast.png");
		imgBonus = LoadImage("bonus.png");
		imgBShoot = LoadImage("BShoot.png");
		imgButtonBG = LoadImage("buttonBG.png");
		imgButtonMusic = LoadImage("ButtonMusic.png");
		imgButtonPause = LoadImage("ButtonPause.png");
		imgButtonSound = LoadImage("ButtonSound.png");
		imgFlags = LoadImage("flags.jpg");
		imgGunBase = LoadImage("gunBase.png");
		imgGunTrunk = LoadImage("gunTrunk.png");
		imgPoint = LoadImage("point.png");
		imgPointEnd = LoadImage("pointEnd.png");
		imgPointStart = LoadImage("pointStart.png");
		imgSplash = LoadImage("splash.png");
		imgTextBonus = LoadImage("textBonus.png");
		imgTextEnd = LoadImage("textEnd.png");
		imgTextResult = LoadImage("textResult.png");
		imgTitle = LoadImage("title.png");

		// The batch draws only particles; everything else is drawn by the stage.
		batch = new SpriteBatch();
		
		InitAudio();
		LoadInfo();	
		
		InitLang();		
		InitScreen();			

	}
			
	/**
	 * Loads from data/img/ and turns on linear filtering for every image except the two named tile
	 * sheets; the texture is also left in the tex field.
	 */
	public Texture LoadImage (String str) {
		tex = new Texture(Gdx.files.internal("data/img/"+str));
		if (!str.equals("tiles.png") && !str.equals("tilesBG.png")) {tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);}
		return tex;
	}
	
	/**
	 * Releases the fonts, textures and audio made in create and InitAudio; imgBGGame and imgBGPath
	 * are the instances currently loaded, since InitBGGame and InitBGPath swap them.
	 */
	public void dispose () {
		font.dispose();
		fontSmall.dispose();
		fontTitle.dispose();	
		imgAim.dispose();
		imgBalls.dispose();
		imgBallsGun.dispose();
		imgBGFlags.dispose();
		imgBGGame.dispose();
		imgBGMap.dispose();
		imgBGMenu.dispose();
		imgBGOptions.dispose();
		imgBGPath.dispose();
		imgBGSmall.dispose();
		imgBGStats.dispose();
		imgBLevelBG.dispose();
		imgBlast.dispose();
		imgBonus.dispose();
		imgBShoot.dispose();
		imgButtonBG.dispose();
		imgButtonPause.dispose();
		imgButtonSound.dispose();
		imgButtonMusic.dispose();
		imgFlags.dispose();
		imgGunBase.dispose();
		imgGunTrunk.dispose();
		imgPoint.dispose();
		imgPointEnd.dispose();
		imgPointStart.dispose();
		imgSplash.dispose();
		imgTextBonus.dispose();
		imgTextEnd.dispose();
		imgTextResult.dispose();
		imgTitle.dispose();
		music.dispose();
		musicMenu.dispose();
		SoundBallMoveBack.dispose();
		SoundBallStrike.dispose();
		SoundBlast.dispose();
		SoundBonusStart.dispose();
		SoundMenuSelect.dispose();
		SoundMenuEnter.dispose();
		SoundShot.dispose();
		SoundSplash.dispose();
	}

	/**
	 * Fills the UI strings for Lang and rebuilds masMenu; Lang is set to "en" on entry, so the
	 * English strings are what gets loaded.
	 */
	public void InitLang () {
		
		levelDone = false;

		Lang = "en";

		if (Lang.equals("en")) {
		
			StringCredits = "CREDITS";
			StringEnterName = "enter your name";
			StringExit = "EXIT";
			StringHelp = "HELP";
			StringLevel = "Level";
			StringLevels = "LEVELS";
			StringLives = "Lives";
			StringMenu = "MENU";
			StringNext = "NEXT";
			StringOptions = "OPTIONS";
			StringBubbles = "Bubbles";
			StringPlay = "PLAY";
			StringPlayer = "Player";
			StringScore = "Score";
			StringScores = "SCORES";

			StringBonusFreeze = "Freeze";
			StringBonusSlowDown = "Slowdown";
			StringBonusReverse = "Reverse";
			StringBonusAccuracy = "Accuracy";
			StringBonusExplosion = "Explosion";
			StringBonusSameColor = "Same Color";
			
			StringHelp1 = "Play and enjoy a new marble bubble game.";
			StringHelp2 = "Shoot all bubbles before they reach the end point. ";
			StringHelp3 = "Use powerful bonuses to speed up the game.";

		}

		if (Lang.equals("ru")) {
			
			StringCredits = "АВТОРЫ";
			StringEnterName = "введите ваше имя";
			StringExit = "ВЫХОД";
			StringHelp = "ПОМОЩЬ";
			StringLevel = "Уровень";
			StringLevels = "УРОВНИ";
			StringLives = "Жизни";
			StringMenu = "МЕНЮ";
			StringNext = "ДАЛЬШЕ";
			StringOptions = "ОПЦИИ";
			StringPlay = "СТАРТ";
			StringPlayer = "Игрок";
			StringScore = "Очки";
			StringScores = "ОЧКИ";
			StringBubbles = "Жемчуг";

			StringBonusFreeze = "Остановка";
			StringBonusSlowDown = "Замедление";
			StringBonusReverse = "Обратно";
			StringBonusAccuracy = "Точность";
			StringBonusExplosion = "Взрыв";
			StringBonusSameColor = "Один цвет";
		
			StringHelp1 = "Откройте таинственный мир волшебных жемчужин!";
			StringHelp2 = "Соберите все жемчужины, пока они не исчезли.";
			StringHelp3 = "Используйте бонусы, чтобы ускорить игру.";

		}
		
		// The order PLAY, SCORES, INFO must match the names bMenu0..bMenu2 that the InitMenu click
		// handler tests.
		masMenu.clear();
		masMenu.add(StringPlay);
		masMenu.add(StringScores);
		masMenu.add("INFO");

	}
	
	/**
	 * Fills the bonus names and the level and map data; masBonus copies the String fields as they
	 * are at the time of the call.
	 */
	public void Init () {

		masBonus = new String[]{StringBonusFreeze, StringBonusSlowDown, StringBonusReverse, StringBonusAccuracy, StringBonusExplosion, StringBonusSameColor};

		// Eleven map nodes in the same 1024x768 design space as the paths; InitProgress draws a
		// segment between each node and the next.
		masProgress = new int[][]{{108, 218}, {207, 302}, {527, 193}, {846, 127}, {788, 213}, {926, 246}, {851, 380}, {957, 499}, {510, 324}, {260, 494}, {227, 702}};
				
		// Each row starts with the count N of control points followed by x,y pairs; LoadPath reads
		// exactly the first N pairs after the count, and row index is level-1.
		masLevel = new int[][] {//path points x,y         
															{ 11, 103, 119, 355, 76, 659, 70, 904, 118, 862, 340, 609, 333, 345, 258, 133, 316, 84, 505, 286, 576, 414, 431 },//1
															{ 15, 815, 116, 913, 294, 662, 254, 494, 71, 228, 92, 88, 263, 108, 468, 319, 479, 375, 349, 236, 306, 297, 186, 488, 277, 655, 436, 856, 432, 902, 626 },//2
															{ 10, 161, 526, 453, 389, 736, 405, 913, 287, 849, 108, 659, 167, 475, 284, 236, 362, 89, 287, 344, 139 },//3
															{ 18, 104, 525, 275, 593, 329, 450, 446, 405, 596, 401, 639, 275, 413, 268, 296, 272, 203, 281, 76, 277, 83, 97, 280, 75, 501, 89, 704, 88, 890, 99, 916, 284, 868, 487, 791, 617 },//4
															{ 20, 100, 119, 334, 79, 641, 74, 889, 131, 903, 353, 786, 492, 491, 509, 244, 494, 121, 384, 197, 189, 378, 146, 586, 144, 792, 225, 741, 400, 524, 412, 316, 381, 274, 278, 437, 228, 654, 226, 545, 334, 602, 239 },//5
															{ 18, 95, 121, 330, 127, 580, 116, 899, 117, 895, 242, 676, 237, 473, 253, 286, 242, 78, 259, 78, 401, 306, 396, 460, 393, 604, 391, 875, 386, 884, 553, 616, 550, 394, 558, 93, 564, 393, 428, 508, 421, 635, 415, 814, 425, 920, 470 },//6
															{ 22, 890, 283, 859, 393, 706, 388, 711, 222, 854, 167, 914, 76, 684, 46, 455, 70, 475, 257, 445, 390, 300, 353, 315, 204, 306, 54, 101, 59, 74, 302, 110, 439, 273, 585, 401, 498, 526, 442, 631, 469, 728, 597, 919, 500, 669, 404 },//7
															{ 17, 123, 508, 382, 516, 578, 420, 800, 518, 932, 370, 923, 223, 829, 117, 675, 89, 556, 230, 388, 318, 206, 344, 74, 230, 162, 136, 313, 80, 421, 144, 370, 240, 275, 196 },//8
															{ 17, 85, 107, 305, 111, 294, 229, 476, 228, 477, 96, 702, 92, 699, 252, 946, 252, 873, 440, 638, 432, 530, 316, 304, 334, 160, 272, 80, 339, 105, 484, 297, 493, 457, 425 },//9
															{ 22, 861, 114, 891, 246, 685, 221, 618, 109, 441, 83, 392, 234, 511, 358, 714, 385, 910, 367, 899, 530, 723, 522, 502, 486, 355, 360, 282, 164, 172, 84, 63, 184, 74, 325, 188, 432, 337, 464, 357, 561, 231, 611, 87, 497, 104, 468 },//10
															{ 11, 91, 121, 87, 284, 330, 291, 322, 108, 569, 90, 560, 292, 696, 296, 686, 76, 894, 73, 898, 300, 885, 551 },//11
															{ 18, 791, 89, 930, 233, 719, 425, 368, 530, 87, 474, 60, 256, 173, 91, 380, 53, 591, 78, 693, 208, 552, 385, 252, 408, 164, 267, 253, 174, 423, 149, 472, 264, 389, 351, 276, 288 },//12
															{ 18, 885, 561, 880, 358, 652, 335, 466, 418, 278, 511, 95, 462, 99, 357, 230, 323, 332, 351, 439, 294, 550, 253, 715, 204, 889, 216, 886, 59, 676, 83, 555, 119, 382, 165, 170, 131, 792, 73, 929, 62, 896, 220 },//13
															{ 14, 141, 558, 139, 363, 360, 345, 354, 195, 104, 208, 93, 76, 358, 68, 576, 69, 564, 310, 783, 324, 774, 69, 931, 66, 871, 352, 784, 522, 912, 573 },//14
															{ 18, 98, 119, 408, 82, 719, 88, 928, 79, 927, 305, 929, 496, 843, 599, 723, 471, 734, 372, 777, 284, 757, 186, 612, 154, 462, 167, 310, 179, 99, 231, 94, 379, 108, 516, 265, 512 },//15
															{ 19, 765, 260, 923, 146, 744, 68, 636, 152, 632, 298, 776, 347, 886, 411, 826, 510, 689, 447, 536, 353, 401, 148, 231, 86, 103, 129, 74, 225, 180, 334, 302, 401, 369, 542, 246, 601, 143, 486 },//16
															{ 19, 302, 561, 463, 488, 455, 382, 323, 356, 220, 435, 156, 508, 100, 399, 90, 300, 133, 220, 110, 71, 255, 51, 401, 104, 695, 56, 918, 176, 882, 343, 700, 375, 622, 232, 408, 243, 266, 236, 840, 64, 923, 176, 862, 297, 756, 229, 636, 202, 570, 350, 668, 457, 813, 405, 936, 471, 883, 602 },//17
															{ 24, 115, 112, 114, 327, 130, 522, 215, 609, 248, 522, 246, 338, 259, 202, 279, 82, 428, 73, 400, 199, 383, 345, 395, 454, 556, 469, 564, 380, 559, 239, 567, 73, 738, 61, 760, 198, 751, 310, 742, 446, 755, 603, 918, 608, 918, 384, 887, 94, 745, 247, 736, 420, 892, 538 },//18
															{ 17, 91, 129, 354, 108, 637, 81, 878, 102, 892, 242, 728, 237, 558, 203, 294, 249, 119, 250, 59, 398, 62, 589, 205, 582, 196, 406, 386, 329, 599, 352, 854, 355, 869, 601, 212, 257, 114, 355, 126, 522, 281, 494, 316, 352 },//19
															{ 15, 875, 209, 912, 75, 529, 70, 81, 75, 73, 269, 80, 456, 79, 633, 218, 632, 214, 440, 208, 157, 491, 142, 731, 140, 736, 355, 754, 609, 915, 479, 968, 462, 929, 618, 925, 416 },//20
															{ 18, 484, 98, 268, 97, 61, 101, 57, 225, 239, 230, 484, 243, 641, 249, 639, 91, 914, 88, 910, 284, 903, 462, 896, 603, 729, 608, 711, 452, 527, 385, 290, 380, 100, 380, 144, 562 },//21
															{ 16, 513, 346, 608, 331, 597, 249, 447, 213, 360, 337, 431, 479, 643, 477, 727, 273, 574, 102, 312, 122, 226, 309, 277, 500, 141, 565, 109, 382, 79, 162, 160, 84 },//22
															{ 17, 539, 317, 427, 525, 186, 477, 97, 320, 103, 103, 389, 44, 401, 186, 196, 205, 244, 391, 419, 310, 577, 161, 783, 93, 887, 243, 904, 461, 819, 607, 661, 476, 734, 254, 531, 322, 765, 293, 937, 312, 937, 497, 757, 453, 545, 444 },//23
															{ 13, 83, 119, 211, 280, 440, 269, 499, 93, 742, 81, 854, 290, 869, 530, 647, 546, 415, 415, 259, 381, 84, 449, 124, 627, 307, 559 },//24
															{ 17, 96, 346, 334, 347, 591, 337, 583, 233, 329, 231, 82, 228, 75, 104, 290, 91, 538, 95, 753, 100, 919, 107, 920, 371, 737, 376, 720, 478, 494, 467, 258, 487, 95, 501 },//25
															{ 20, 118, 505, 299, 587, 454, 433, 341, 285, 138, 317, 74, 168, 230, 76, 422, 89, 506, 196, 568, 355, 649, 509, 839, 626, 956, 470, 902, 293, 945, 211, 857, 71, 629, 63, 610, 258, 755, 339, 753, 177 },//26
															{ 19, 903, 68, 893, 221, 631, 225, 417, 98, 176, 98, 80, 280, 107, 456, 165, 630, 332, 549, 265, 337, 331, 183, 451, 217, 596, 320, 803, 352, 925, 353, 913, 493, 763, 489, 621, 423, 438, 361 },//27
															{ 18, 94, 116, 159, 248, 330, 251, 355, 82, 559, 67, 851, 81, 880, 310, 678, 309, 469, 301, 298, 406, 95, 455, 78, 639, 287, 612, 383, 477, 591, 395, 791, 401, 907, 522, 754, 625, 683, 567, 104, 636, 262, 630, 248, 489, 434, 442 },//28
															{ 18, 868, 103, 953, 306, 794, 428, 604, 388, 600, 197, 371, 115, 154, 157, 85, 349, 112, 536, 265, 612, 457, 547, 438, 426, 257, 391, 228, 268, 375, 220, 485, 346, 606, 589, 931, 517, 404, 328, 507, 429, 438, 519, 324, 437, 190, 456, 102, 491, 64, 617, 246, 614 },//29
															{ 20, 870, 612, 925, 371, 886, 91, 610, 75, 606, 205, 803, 200, 801, 454, 621, 452, 468, 292, 444, 82, 269, 75, 57, 70, 53, 251, 172, 239, 313, 241, 314, 397, 73, 398, 64, 558, 252, 558, 427, 464 }//30
															};

	}

	/**
	 * Rebuilds the current screen from scratch: the stage and all three groups are cleared first,
	 * so nothing from the previous screen survives, and the groups are re-added at the end.
	 */
	public void InitScreen () {
	
		stage.clear();
		grpGame.clear();
		grpPoints.clear();
		grpStats.clear();
				
		// The loading screen starts the timer that CountTimeLoad turns into a switch to the menu
		// after five seconds.
		if (status.equals("load")) {
			
			InitBG(imgBGOptions);
			
			str = "LOADING ...";
			lbl = new Label(str, lblStyleBig);
			lbl.setX((W-lbl.getWidth())/2);
			lbl.setY((H-lbl.getHeight())/2);
			
			grpGame.addActor(lbl);			
			
			timerLoad = true;
			
		} else
		
		if (status.equals("flags")) {
		
			InitBG(imgBGMenu);

			InitFlags();
			
		} else

		if (status.equals("menu")) {
		
			// Played each time the menu is rebuilt; for looping Music this resumes or keeps
			// playing.
			musicMenu.play();

			InitBG(imgBGMenu);

			InitTitle();
			InitMenu();
			
		} else
		
		if (status.equals("levels")) {

			InitBG(imgBGOptions);

			InitLevels();
			
		} else

		if (status.equals("map")) {
		
			InitBG(imgBGMap);
			
			InitProgress();
			InitButtonNext();
			
		} else

		if (status.equals("game")) {

			InitScreenGame();
			
		} else
			
		if (status.equals("end")) {

			InitBG(imgBGGame);
			
			InitTextEnd();
			
		} else {
			
			InitBG(imgBGOptions);
			
			if (status.equals("scores")) {
				InitTextScores();	
			}
			
			if (status.equals("info")) {
				InitTextInfo();	
			}
			
		}

		// Every screen except load, flags, menu and map gets the bottom-right MENU button.
		if (!status.equals("load") && !status.equals("flags") && !status.equals("menu") && !status.equals("map")) {InitButtonMenu();}

		stage.addActor(grpGame);
		stage.addActor(grpPoints);
		stage.addActor(grpStats);

	}
	
	/**
	 * Needs actBGStats from InitBGStats for the row height. With ss = 2 and offset 100, lives,
	 * bubbles and score sit 200, 380 and 600 px right of the level label.
	 */
	public void InitText () {

		int offset=100, dist=offset;
	
		lblLevel = new Label(StringLevel + ": ", lblStyle);
		lblLevel.setX(2*ss + 4/ssm);
		lblLevel.setY(actBGStats.getY()+(actBGStats.getHeight()-font.getLineHeight())/2);
		grpStats.addActor(lblLevel);

		lblLives = new Label(StringLives+": ", lblStyle);
		lblLives.setX(lblLevel.getX()+offset*ss);
		lblLives.setY(lblLevel.getY());
		grpStats.addActor(lblLives);

		lblBubbles = new Label(StringBubbles + ": ", lblStyle);
		lblBubbles.setX(lblLevel.getX()+1.9f*offset*ss);
		lblBubbles.setY(lblLevel.getY());
		grpStats.addActor(lblBubbles);

		lblScore = new Label(StringScore+": ", lblStyle);
		lblScore.setX(lblLevel.getX()+offset*ss+dist*2*ss);
		lblScore.setY(lblLevel.getY());
		grpStats.addActor(lblScore);
		
		// The FPS label is created and updated by DrawText but is not added to any group here.
		lblFPS = new Label("", lblStyle);
		lblFPS.setX(12*ss);
		lblFPS.setY(H-24*ss);

	}
	
	/**
	 * Stacks one button per masMenu entry, centred; menuY is measured from the top and flipped
	 * with H-menuY. With H = 640, three items, menuHeight 72 and menuSpace 7: menuStartY =
	 * (640-237+7)/2 = 205, so the first button's bottom is at 640-277 = 363.
	 */
	public void InitMenu () {
		
		n = 0;

		menuStartX = (W-menuWidth)/2;
		menuStartY = (H-(masMenu.size*(menuHeight+menuSpace))+menuSpace)/2;
				
		for (int item=0;item<masMenu.size;item++) {
		
			menuX = menuStartX;
			menuY = menuStartY + n*(menuHeight+menuSpace) + menuHeight;
		
			// Left half of the button sheet is the normal face; rect2 (right half) is built but
			// not used for these buttons.
			rect = new TextureRegion(imgButtonBG, 0, 0, imgButtonBG.getWidth()/2, imgButtonBG.getHeight());
			rect2 = new TextureRegion(imgButtonBG, imgButtonBG.getWidth()/2, 0, imgButtonBG.getWidth()/2, imgButtonBG.getHeight());

			btn = new Image(rect);
			btn.setName("bMenu"+item);
			btn.setWidth(menuWidth);
			btn.setHeight(menuHeight);
			btn.setX(menuX);
			btn.setY(H-menuY);
			
			btn.addListener(new ClickListener() {
				public void clicked(InputEvent e, float x, float y) {

					// Every button shares one listener body, so the actor name set above tells
					// which item was clicked.
					str = e.getTarget().getName();
					
					if (soundPlay) {SoundMenuSelect.play();}

					if (str.equals("bMenu0")) {
						status = "levels";
					} 
					
					if (str.equals("bMenu1")) {
						status = "scores";
					} 

					if (str.equals("bMenu2")) {
						status = "info";
					}

					// Ads are hidden before entering levels, scores or info.
					if (android) {
		        		myRequestHandler.showAds(false);
		        	}

		        	InitScreen();
					
				}
					
			});
			
			grpGame.addActor(btn);

			lbl = new Label(masMenu.get(item), lblStyle);
			lbl.setX(btn.getX()+(btn.getWidth()-lbl.getWidth())/2);
			lbl.setY(btn.getY()+(btn.getHeight()-lbl.getHeight())/2);
			// Labels are not touchable so a tap on the text falls through to the button beneath.
			lbl.setTouchable(Touchable.disabled);
			
			grpGame.addActor(lbl);
			
			n++;
			
		}
		
	}

	public void EndGame () {
		
		ShowScore();
		
	}
	
	/**
	 * scoreSaved makes the score enter the table only once per run; InitLevels resets it when a
	 * new run starts.
	 */
	public void ShowScore () {
		if (!scoreSaved) {
			scoreSaved = true;
			SaveScores();
			InitTextScores();
		}
		status = "scores";
		InitScreen();
	}
	/**
	 * Preferences return 0 for a missing key, which the range check turns into level 1; play then
	 * starts at the highest unlocked level.
	 */
	public void LoadInfo () {

		if (prefs != null) {
			levelSaved = prefs.getInteger("level");
			if (levelSaved <= 0 || levelSaved > maxLevel) {levelSaved=1;}
		}
		
		level = levelSaved;
		
		LoadScores();

		
	}

	/**
	 * Reads scores1..scores10; missing entries read as 0, so a fresh install shows ten zero rows.
	 */
	public void LoadScores () {
		masScores.clear();
		for (int n=0; n<10; n++) {
			obj = new GameObject();
			obj.score = prefs.getInteger("scores"+(n+1));
			obj.textPlace = Integer.toString(n+1);
			obj.textUser = "Player";
			obj.textScores = Integer.toString(obj.score);			
			masScores.add(obj);
		}	
	}
	
	/**
	 * Progress only ever rises: replaying a lower level does not lower levelSaved, while the flush
	 * runs every time.
	 */
	public void SaveInfo () {
		if (level > levelSaved) {
			levelSaved = level;
			prefs.putInteger("level", levelSaved);
		} 
		prefs.flush();
	}

	/**
	 * Inserts the score above the first entry it equals or beats, then pops the last to keep ten.
	 * Example: table [500, 300, 0, ...] and score 300 puts the new entry at index 1, pushing the
	 * old 300 down. A score of 0 is never inserted.
	 */
	public void SaveScores () {
		int n=0;
		while (n<masScores.size) {
			obj =  masScores.get(n);
			if (score > 0 && score >= obj.score) {
				obj2 = new GameObject();
				obj2.score = score;
				obj2.textPlace = Integer.toString(n+1);
				obj2.textUser = "Player";
				obj2.textScores = Integer.toString(score);			
				masScores.insert(n, obj2);
				masScores.pop();
				break;
			}
			n++;
		}

		// Keys are 1-based (scores1..scores10) to match LoadScores.
		for (n=1; n <= masScores.size; n++) {
			obj = masScores.get(n-1);
			prefs.putInteger("scores"+n, obj.score);
		}
		
		prefs.flush();
		
	}

	/**
	 * Ten rows centred vertically: row n sits at (H + 9·lh)/2 - n·lh, so row 0 is 4.5 line heights
	 * above the centre and row 9 is 4.5 below. Columns are design x 320, 430 and 640 divided by
	 * ssm; the place number comes from n, not from textPlace.
	 */
	public void InitTextScores () {
		for (int n=0; n<masScores.size; n++) {
			obj = masScores.get(n);
			
			lbl = new Label(Integer.toString(n+1)+".", lblStyleBig);
			lbl.setX(320/ssm);
			lbl.setY(((H+fontTitle.getLineHeight()*9)/2)-fontTitle.getLineHeight()*n);
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);

			lbl = new Label(obj.textUser, lblStyleBig);
			lbl.setX(430/ssm);
			lbl.setY(((H+fontTitle.getLineHeight()*9)/2)-fontTitle.getLineHeight()*n);
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);
			
			lbl = new Label(obj.textScores, lblStyleBig);
			lbl.setX(640/ssm);
			lbl.setY(((H+fontTitle.getLineHeight()*9)/2)-fontTitle.getLineHeight()*n);
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);

		}

	}

	/**
	 * Picks one 512x128 cell of the bonus-title sheet: column by language, row by bonusType-1, so
	 * bonusType must be 1..6 when this runs. DrawTextBonus then grows it and removes it.
	 */
	public void InitTextBonus () {

		countTextResult = 0;

		int n=0;

		if (Lang == "en") n = 0;
		if (Lang == "ru") n = 1;

		rect = new TextureRegion(imgTextBonus, n*512, (bonusType-1)*128, 512, 128);
		imgTitleBonus = new Image(rect);
		imgTitleBonus.setWidth(128/ssm);
		imgTitleBonus.setHeight(32/ssm);
		imgTitleBonus.setX((W-imgTitleBonus.getWidth())/2);
		imgTitleBonus.setY((H-imgTitleBonus.getHeight())/2);
		
		grpStats.addActor(imgTitleBonus);		
		
		showBonus = true;

	}


	
	/**
	 * Lays out six flag buttons in a 2x3 grid, each a flag over a slightly larger frame; the
	 * button named imgFlagN selects language N.
	 */
	public void InitFlags () {
	
		n = 0;

		levelStartX = (W-((BLevelWidth*2)+levelSpaceX)*3+levelSpaceX)/2;
		levelStartY = (H-((BLevelHeight+levelSpaceY)*0)-levelSpaceY)/2;
		
		for ( int row=0;row<2;row++) {
			for ( int col=0;col<3;col++) {
				
				id = colsLevels * row + col + 1;
				levelX = levelStartX + ((BLevelWidth*2)+levelSpaceX)*col;
				levelY = levelStartY + (BLevelHeight+levelSpaceY)*row;
				
				rect = new TextureRegion(imgBGFlags, 0, 0, 128, 64);
				img = new Image(rect);
				img.setName("imgBGFlag"+n);
				img.setWidth(BLevelWidth*2+4);
				img.setHeight(BLevelHeight+4);			
				img.setX(levelX-2);
				img.setY(H-levelY-2);
				
				grpGame.addActor(img);
					
				rect = new TextureRegion(imgFlags, n * 128, 0, 128, 64);			
				// rect2 is the same region as rect; both states use one image.
				rect2 = new TextureRegion(imgFlags, n * 128, 0, 128, 64);			
				
				btn = new Image(rect);			
				btn.setName("imgFlag"+n);
				btn.setWidth(BLevelWidth*2);
				btn.setHeight(BLevelHeight);
				btn.setX(levelX);
				btn.setY(H-levelY);
				
				btn.addListener(new ClickListener() {
					public void clicked(InputEvent e, float x, float y) {

						str = e.getTarget().getName();
						
						if (soundPlay) {SoundMenuSelect.play();}
										
						if (str.equals("imgFlag0")) {Lang = "en";}
						if (str.equals("imgFlag1")) {Lang = "fr";}
						if (str.equals("imgFlag2")) {Lang = "it";}
						if (str.equals("imgFlag3")) {Lang = "de";}
						if (str.equals("imgFlag4")) {Lang = "es";}
						if (str.equals("imgFlag5")) {Lang = "pt";}
						
						// After a flag is picked the menu is rebuilt with InitLang, Init and
						// InitScreen in that order, so the strings exist before the menu labels
						// are made.
						status = "menu";
							
						InitLang();
						Init();
						InitScreen();
						
					}
				});
				
				grpGame.addActor(btn);
							
				n++;
			}
		}

	}

	/**
	 * A 6x5 grid of 30 level buttons. Buttons above levelSaved use the left half of the sheet,
	 * take no touches and show no number; unlocked ones use the right half. With W = 960, width 80
	 * and spacing 7, levelStartX = (960-522+7)/2 = 222.
	 */
	public void InitLevels () {
		
		n = 0;

		levelStartX = (W-(BLevelWidth+levelSpaceX)*colsLevels+levelSpaceX)/2;
		levelStartY = (H-((BLevelHeight+levelSpaceY)*(rowsLevels-2))-levelSpaceY)/2;
		
		for ( int row=0;row<rowsLevels;row++) {
			for ( int col=0;col<colsLevels;col++) {
				
				id = colsLevels * row + col + 1;
				levelX = levelStartX + (BLevelWidth+levelSpaceX)*col;
				levelY = levelStartY + (BLevelHeight+levelSpaceY)*row;
				
				rect2 = new TextureRegion(imgBLevelBG, imgBLevelBG.getWidth()/2, 0, imgBLevelBG.getWidth()/2, imgBLevelBG.getHeight());

				if (id > levelSaved) {
					rect = new TextureRegion(imgBLevelBG, 0, 0, imgBLevelBG.getWidth()/2, imgBLevelBG.getHeight());
				} else {
					rect = rect2;
				}
				
				btn = new Image(rect);
				// The name holds the zero-based index, and the handler turns it back into level =
				// index + 1.
				btn.setName(String.valueOf(n));
				btn.setWidth(BLevelWidth);
				btn.setHeight(BLevelHeight);
				btn.setX(levelX);
				btn.setY(H-levelY);
	
				if (id > levelSaved) {btn.setTouchable(Touchable.disabled);}
				
				btn.addListener(new ClickListener() {
					public void clicked(InputEvent e, float x, float y) {

						str = e.getTarget().getName();
						
						if (soundPlay) {SoundMenuSelect.play();}
										
						// Choosing a level starts a fresh run: score 0, three lives, and the score
						// may be saved again; the map screen comes next.
						level = Integer.parseInt(str) +1;
						score = 0;
						lives = 3;
						scoreSaved = false;
						status = "map";
						InitScreen();
						
					}
				});
				
				grpGame.addActor(btn);
				
				if (id <= levelSaved) {
					str = Integer.toString(n+1);
				} else {
					str = "";
				}
				
				lbl = new Label(str, lblStyle);
				lbl.setX(btn.getX()+(btn.getWidth()-lbl.getWidth())/2);
				lbl.setY(btn.getY()+(btn.getHeight()-lbl.getHeight())/2);
				lbl.setTouchable(Touchable.disabled);

				grpGame.addActor(lbl);
				
				n++;
			}
		}

	}

	/**
	 * MENU button placed bottom right and centred vertically in the stats bar (height cellSize).
	 */
	public void InitButtonMenu () {
		
		rect = new TextureRegion(imgButtonBG, 0, 0, imgButtonBG.getWidth()/2, imgButtonBG.getHeight());
		rect2 = new TextureRegion(imgButtonBG, imgButtonBG.getWidth()/2, 0, imgButtonBG.getWidth()/2, imgButtonBG.getHeight());
		
		btn = new Image(rect);
		btn.setWidth(buttonWidth);
		btn.setHeight(buttonHeight);
		btn.setX(W-btn.getWidth()-8/ssm);
		btn.setY((cellSize-btn.getHeight())/2);
		
		btn.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				
				// Ignored while paused or while a splash is up, so the splash's own button must be
				// used first.
				if (!paused && !splash) {

					if (soundPlay) {SoundMenuSelect.play();}
					
					// Leaving mid-game still records the score reached so far.
					if (status.equals("game")) {
						 SaveScores();
					}
					
					music.stop();
					musicMenu.play();
					
					ExitToMenu();
				
				}
				
			}
		});

		grpStats.addActor(btn);
						
		lbl = new Label(StringMenu, lblStyle);
		lbl.setX(btn.getX()+(btn.getWidth()-lbl.getWidth())/2);
		lbl.setY(btn.getY()+(btn.getHeight()-lbl.getHeight())/2);
		lbl.setTouchable(Touchable.disabled);
		grpStats.addActor(lbl);

	}

	/**
	 * Clears pause and splash first so the next game does not start frozen, then shows the menu
	 * and asks for ads.
	 */
	public void ExitToMenu () {

		paused=false;
		splash=false;

		status = "menu";

		InitScreen();
		
		if (android) {
			myRequestHandler.showAds(true);
		}

	}

	/**
	 * NEXT button on the map screen; the handler only acts while status is still "map", swapping
	 * menu music for game music.
	 */
	public void InitButtonNext () {
		
		rect = new TextureRegion(imgButtonBG, 0, 0, imgButtonBG.getWidth()/2, imgButtonBG.getHeight());
		rect2 = new TextureRegion(imgButtonBG, imgButtonBG.getWidth()/2, 0, imgButtonBG.getWidth()/2, imgButtonBG.getHeight());
		
		btn = new Image(rect);
		btn.setWidth(buttonWidth);
		btn.setHeight(buttonHeight);
		btn.setX((W-btn.getWidth())/2);
		btn.setY(48/ssm);
		
		btn.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				
				if (soundPlay) {SoundMenuSelect.play();}
				
				if (status == "map") {
					musicMenu.stop();
					if (musicPlay) {music.play();}
					status = "game";
					InitScreen ();
				}
				
			}
		});

		grpGame.addActor(btn);
						
		str = StringNext;

		lbl = new Label(str, lblStyle);
		lbl.setX(btn.getX()+(btn.getWidth()-lbl.getWidth())/2);
		lbl.setY(btn.getY()+(btn.getHeight()-lbl.getHeight())/2);
		lbl.setTouchable(Touchable.disabled);

		grpGame.addActor(lbl);

	}

	/**
	 * Saves progress, rebuilds the current screen and redraws the debug dots for the new path.
	 */
	public void ChangeLevel () {
		SaveInfo ();
		InitScreen ();
		DrawControlPoints();
	}

	/**
	 * Top-left pause toggle. The sheet's left 64x64 cell shows while paused and the right cell
	 * while running; the click handler swaps the drawable instead of rebuilding.
	 */
	public void InitButtonPause () {
		
		if (paused) {
			rect = new TextureRegion(imgButtonPause, 0, 0, 64, 64);
		} else {
			rect = new TextureRegion(imgButtonPause, 64, 0, 64, 64);		
		}
		
		btnPause = new Image(rect);
		btnPause.setWidth(bGameWidth);
		btnPause.setHeight(bGameHeight);
		btnPause.setX(4*ss);
		btnPause.setY(H-bGameHeight-4*ss);
		
		grpStats.addActor(btnPause);
						
		btnPause.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				
				if (!splash) {

					if (soundPlay) {SoundMenuSelect.play();}
					
					// paused stops the game tick in DrawScreenGame; music pauses and resumes only
					// when music is enabled.
					paused = !paused;
					
					if (paused) {
						if (musicPlay) {music.pause();}
					} else {
						if (musicPlay) {music.play();}
					}
					
					if (paused) {	
						rect = new TextureRegion(imgButtonPause, 0, 0, 64, 64);
					} else {
						rect = new TextureRegion(imgButtonPause, 64, 0, 64, 64);		
					}
					btnPause.setDrawable(new TextureRegionDrawable(rect));

					
				}
				
			}
		});
		
	}

	/**
	 * Music toggle one button step below pause: with bGameWidth 64 and ss 2 the step is 64 + 8 =
	 * 72 px. Needs btnPause to exist already.
	 */
	public void InitButtonMusic () {
		
		if (musicPlay) {
			rect = new TextureRegion(imgButtonMusic, 0, 0, 64, 64);
		} else {
			rect = new TextureRegion(imgButtonMusic, 64, 0, 64, 64);		
		}
		
		btnMusic = new Image(rect);
		btnMusic.setWidth(bGameWidth);
		btnMusic.setHeight(bGameHeight);
		btnMusic.setX(btnPause.getX());
		btnMusic.setY(btnPause.getY()-(btnPause.getWidth()+4*ss));
		
		grpStats.addActor(btnMusic);
						
		btnMusic.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				
				// Ignored while paused, so music can't be toggled from the pause state.
				if (!splash && !paused) {

					if (soundPlay) {SoundMenuSelect.play();}
					
					musicPlay = !musicPlay;
					
					if (!musicPlay) {
						music.pause();
					} else {
						music.play();
					}
					
					if (musicPlay) {	
						rect = new TextureRegion(imgButtonMusic, 0, 0, 64, 64);
					} else {
						rect = new TextureRegion(imgButtonMusic, 64, 0, 64, 64);		
					}
					btnMusic.setDrawable(new TextureRegionDrawable(rect));
					
				}
				
			}
		});
		
	}

	/**
	 * Sound toggle two button steps below pause. The click sound plays before the flag flips, so
	 * switching sound off still clicks and switching it on is silent.
	 */
	public void InitButtonSound () {
		
		if (soundPlay) {
			rect = new TextureRegion(imgButtonSound, 0, 0, 64, 64);
		} else {
			rect = new TextureRegion(imgButtonSound, 64, 0, 64, 64);		
		}
		
		btnSound = new Image(rect);
		btnSound.setWidth(bGameWidth);
		btnSound.setHeight(bGameHeight);
		btnSound.setX(btnPause.getX());
		btnSound.setY(btnPause.getY()-2*(btnPause.getWidth()+4*ss));
		
		grpStats.addActor(btnSound);
		
		btnSound.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				
				if (!splash && !paused) {

					if (soundPlay) {SoundMenuSelect.play();}

					soundPlay = !soundPlay;
					
					if (soundPlay) {	
						rect = new TextureRegion(imgButtonSound, 0, 0, 64, 64);
					} else {
						rect = new TextureRegion(imgButtonSound, 64, 0, 64, 64);		
					}
					
					btnSound.setDrawable(new TextureRegionDrawable(rect));
					
				}
				
			}
		});
		
	}

	/**
	 * Both music tracks loop; sound files come from data/snd/ through NewSound, while music paths
	 * are given in full.
	 */
	public void InitAudio () {
		
		music = NewMusic("data/music.ogg");
		music.setLooping(true);

		musicMenu = NewMusic("data/music_menu.ogg");
		musicMenu.setLooping(true);
		
		SoundBallMoveBack = NewSound("ballMoveBack.wav");
		SoundBallStrike = NewSound("ballStrike.wav");
		SoundBlast = NewSound("blast.wav");
		SoundBonusStart = NewSound("bonusStart.wav");
		SoundMenuEnter = NewSound("menuEnter.wav");
		SoundMenuSelect = NewSound("menuSelect.wav");
		SoundShot = NewSound("shot.wav");
		SoundSplash = NewSound("splash.wav");

	}

	public Music NewMusic (String file) {

		return Gdx.audio.newMusic(Gdx.files.getFileHandle(file, Files.FileType.Internal));

	}

	public Sound NewSound (String file) {

		return Gdx.audio.newSound(Gdx.files.getFileHandle("data/snd/" + file, Files.FileType.Internal));

	}

	/**
	 * Builds a level; the order matters. SetUp sets timeStep, ballSize and speeds before LoadPath
	 * builds masPath; InitBGPath sets imgPath before InitBalls places balls; InitBGStats comes
	 * before InitGun and InitText, which read actBGStats; InitGun before InitAim; InitButtonPause
	 * before the music and sound buttons placed from it.
	 */
	public void InitScreenGame () {

		// Effects from the previous level are disposed here because their GPU resources outlive
		// the cleared groups.
		for (ParticleEffect effect : masPar) {effect.dispose();}
		masPar.clear();
		masBlast.clear();
		
		InitBGGame();
		InitBGStats();
	
		SetUp ();
		LoadPath();
		
		InitBGGame();
		InitBGPath ();
		InitBalls ();
		InitGun();

		InitPointStart();
		InitPointEnd();

		InitAim();
		InitText();
		InitButtonPause();
		InitButtonMusic();
		InitButtonSound();

		StartUp ();

	}

	public void StartUp () {

		idBlast = 0;
		
		hits = 0;

		gunAngle=0;

		// Gap-closing step in path pixels per tick: 3/1.067 ≈ 2.81 on a 960-wide screen.
		speedBack=3/ssm;

		start = false;

	}

	/**
	 * Takes the 1024x768 region from the top-left of the texture and stretches it to fill the
	 * screen.
	 */
	public void InitBG (Texture img) {

		rect = new TextureRegion(img, 0, 0, WM, HM);

		actor = new Image(rect);
		actor.setWidth(W);
		actor.setHeight(H);
		
		grpGame.addActor(actor);

	}

	/**
	 * Swaps the game background by level band of five: levels 1-5 use bg/1.jpg, 6-10 bg/2.jpg, up
	 * to 26-30 with bg/6.jpg. The old texture is disposed first.
	 */
	public void InitBGGame () {

		imgBGGame.dispose();

		if (level > 0 && level <=5) {
			imgBGGame = LoadImage("bg/1.jpg");
		} else if (level > 5 && level <=10) {
			imgBGGame = LoadImage("bg/2.jpg");
		} else if (level > 10 && level <=15) {
			imgBGGame = LoadImage("bg/3.jpg");
		} else if (level > 15 && level <=20) {
			imgBGGame = LoadImage("bg/4.jpg");
		} else if (level > 20 && level <=25) {
			imgBGGame = LoadImage("bg/5.jpg");
		} else if (level > 25 && level <=30) {
			imgBGGame = LoadImage("bg/6.jpg");
		}

		rect = new TextureRegion(imgBGGame, 0, 0, WM, HM);

		actor = new Image(rect);
		actor.setWidth(W);
		// Fills the screen above the stats bar, which occupies the bottom cellSize pixels.
		actor.setHeight(H-cellSize);
		actor.setY(cellSize);
		
		grpGame.addActor(actor);

	}

	public void InitBGStats () {

		actBGStats = new Image (imgBGStats);
		actBGStats.setWidth(W);
		actBGStats.setHeight(cellSize);
		actBGStats.setX(0);
		actBGStats.setY(0);
		
		grpStats.addActor(actBGStats);

	}

	/**
	 * Picks the 1024x128 title row by language and places it near the top at 90% of the screen
	 * width.
	 */
	public void InitTitle () {
		
		int n = 0;

		if (Lang == "en") n = 0;
		if (Lang == "ru") n = 1;
		
		rect = new TextureRegion(imgTitle, 0, n*128, 1024, 128);

		actor = new Image(rect);
		actor.setWidth(W*0.9f);
		actor.setHeight(128f/ssm);
		actor.setX((W-actor.getWidth())/2);
		actor.setY(H-actor.getHeight()*1.2f);
		
		grpGame.addActor(actor);
	
	}

	/**
	 * Keeps the texture's aspect against full W: a 512x128 image on a 960-wide screen gets height
	 * 128/(512/960) = 240.
	 */
	public void InitTextEnd () {
		
		rect = new TextureRegion(imgTextEnd, 0, 0, imgTextEnd.getWidth(), imgTextEnd.getHeight());

		actor = new Image(rect);
		actor.setWidth(W*0.9f);
		actor.setHeight(imgTextEnd.getHeight()/((float) imgTextEnd.getWidth()/W));
		actor.setX((W-actor.getWidth())/2);
		actor.setY((H-actor.getHeight())/2);
		
		grpGame.addActor(actor);
	
	}

	/**
	 * Draws the world map trail: area = level/5 + 1 segments, each split into five dashes, with
	 * the last segment drawing only level mod 5 dashes. Level 7 gives two segments with 5 and 2
	 * dashes; level 5 gives a second segment with none.
	 */
	public void InitProgress () {
		
		int area = level/5+1;
		int stageLevels = 5;
		int levelStage = level - (level/stageLevels)*stageLevels;
			
		for ( int k=0;k<area;k++) {
						
			xPos = masProgress[k][0];
			yPos = masProgress[k][1];
			
			// Same scaling as paths: /1.6 then ×ssh, so at H = 640 node (108, 218) becomes (90,
			// 181).
			xPos = (int) (xPos/1.6*ssh);
			yPos = (int) (yPos/1.6*ssh);
			
			xPos2 = masProgress[k+1][0];
			yPos2 = masProgress[k+1][1];

			xPos2 = (int) (xPos2/1.6*ssh);
			yPos2 = (int) (yPos2/1.6*ssh);			
			
			// Adding 90 degrees lets sin give the x step and minus cos the y step, since sin(θ+90)
			// = cos θ and -cos(θ+90) = sin θ; each dash then heads toward the next node in y-down
			// map coordinates.
			angle = FindAngle(xPos, yPos, xPos2, yPos2)+90;

			dist = (float) Math.sqrt((xPos2-xPos)*(xPos2-xPos) + (yPos2-yPos)*(yPos2-yPos));

			int moveStep = (int) (dist/stageLevels);
			
			int endPos;
			if (k<area-1) {endPos = stageLevels;} else {endPos = levelStage;}
			
			for (int i=0; i<endPos; i++) {

				xPos3 = (float) (xPos + i*moveStep*Math.sin(angle * DEG2RAD));
				yPos3 = (float) (yPos - i*moveStep*Math.cos(angle * DEG2RAD));

				xPos4 = (float) (xPos + (i+1)*moveStep*Math.sin(angle * DEG2RAD));
				yPos4 = (float) (yPos - (i+1)*moveStep*Math.cos(angle * DEG2RAD));
				
				dist = (float) Math.sqrt((xPos4-xPos3)*(xPos4-xPos3) + (yPos4-yPos3)*(yPos4-yPos3));
				
				aim = new Image (imgAim);
				aim.setWidth(6/ssm);
				aim.setHeight(dist);
				aim.setX(xPos3);
				aim.setY(H-yPos3);
				
				// The stage's y axis points up while the map's points down, so the rotation is
				// negated.
				aim.setRotation(-angle);
				grpGame.addActor(aim);
				
				img = new Image(imgPointStart);
				img.setWidth(8/ssm);
				img.setHeight(8/ssm);
				img.setX(xPos3-img.getWidth());
				img.setY(H-yPos3-img.getHeight());				
				grpGame.addActor(img);
				
			}

			// Marker at the end of the last dash drawn; xPos4/yPos4 keep the final loop values.
			img = new Image(imgPointStart);
			img.setWidth(8/ssm);
			img.setHeight(8/ssm);
			img.setX(xPos4-img.getWidth()/2);
			img.setY(H-yPos4-img.getHeight()/2);			
			grpGame.addActor(img);

			// Larger marker centred on the segment's starting node.
			img = new Image(imgPointStart);
			img.setWidth(16/ssm);
			img.setHeight(16/ssm);
			img.setX(xPos-img.getWidth()/2);
			img.setY(H-(yPos+img.getHeight()/2));
			grpGame.addActor(img);

		}

	}

	/**
	 * Loads data/img/levels/NN.png with a zero-padded number (level 7 gives 07.png, level 12 gives
	 * 12.png) and fits its 512x384 region to the screen height at 4:3. At 960x640 that is 853 px
	 * wide, starting at x ≈ 53.
	 */
	public void InitBGPath () {
		
		String Path = "data/img/levels/";

		if (level < 10) {Path = Path + "0";}

		Path = Path + level + ".png";
		
		imgBGPath.dispose();
		imgBGPath = new Texture(Gdx.files.internal(Path));

		rect = new TextureRegion(imgBGPath, 0, 0, 512, 384);

		imgPath = new Image(rect);
		imgPath.setWidth(H*srs);
		imgPath.setHeight(H);
		imgPath.setX((W-imgPath.getWidth())/2);
		imgPath.setY(0);
		
		grpGame.addActor(imgPath);

	}

	/**
	 * Start marker centred on the first control point; path y runs downward from the top, hence
	 * the flip with H.
	 */
	public void InitPointStart () {

		img = new Image (imgPointStart);
		img.setWidth(80/ssm);
		img.setHeight(80/ssm);
		img.setX((imgPath.getX()-img.getWidth()/2)+masControl.get(0).x);
		img.setY(H-((imgPath.getY()+img.getHeight()/2)+masControl.get(0).y));

		grpStats.addActor(img);

	}

	/**
	 * End marker centred on the last control point, index controlPoint-1.
	 */
	public void InitPointEnd () {

		img = new Image (imgPointEnd);
		img.setWidth(80/ssm);
		img.setHeight(80/ssm);
		img.setX((imgPath.getX()-img.getWidth()/2)+masControl.get(controlPoint-1).x);
		img.setY(H-((imgPath.getY()+img.getHeight()/2)+masControl.get(controlPoint-1).y));

		grpStats.addActor(img);

	}

	public void InitBGSmall () {



	}

	/**
	 * Rebuilds the gun after every shot or miss. InitBall runs first to make the new gun ball;
	 * named actors are removed before being re-added so repeated calls don't pile up; SetPosBall
	 * needs both gun parts set.
	 */
	public void InitGun () {

		InitBall();

		objGun = new GameObject();
		objGun.name = "imgGunBase";
		objGun.width = 96/ssm;
		objGun.height = 48/ssm;
		objGun.x = (W-objGun.width)/2;
		objGun.y = actBGStats.getHeight();
		// armor is what CheckEnd tests to end a round.
		objGun.armor = 100;
		objGun.angle = gunAngle;

		DeleteActorByName(objGun.name);
		
		rect = new TextureRegion(imgGunBase, 0, 0, 128, 64);			
		objGun.img = new Image(rect);
		objGun.img.setName(objGun.name);
		objGun.img.setWidth(objGun.width);
		objGun.img.setHeight(objGun.height);
		objGun.img.setX(objGun.x);
		objGun.img.setY(objGun.y);
		objGun.img.setOriginX(objGun.img.getWidth()/2);
		objGun.img.setOriginY(objGun.img.getWidth());
		
		objGunTrunk = new GameObject();
		objGunTrunk.name = "imgGunTrunk";
		objGunTrunk.width = 40/ssm;
		objGunTrunk.height = 40/ssm;
		objGunTrunk.x = (W-objGunTrunk.width)/2;
		objGunTrunk.y = objGun.y + objGun.height/1.2f;

		DeleteActorByName(objGunTrunk.name);
		
		rect = new TextureRegion(imgGunTrunk, 0, 0, 64, 64);			
		objGunTrunk.img = new Image(rect);
		objGunTrunk.img.setName(objGunTrunk.name);
		objGunTrunk.img.setWidth(objGunTrunk.width);
		objGunTrunk.img.setHeight(objGunTrunk.height);
		objGunTrunk.img.setX(objGunTrunk.x);
		objGunTrunk.img.setY(objGunTrunk.y);
		objGunTrunk.img.setOriginX(objGunTrunk.img.getWidth()/2);
		// The trunk pivots around a point one base height below itself, so rotating it swings it
		// around the base.
		objGunTrunk.img.setOriginY(-objGun.height);
		objGunTrunk.img.setRotation(-gunAngle);
		
		grpGame.addActor(objGunTrunk.img);
		grpGame.addActor(objGun.img);
		
		SetPosBall();
		
	}

	/**
	 * Advances one frame every animSpeed+1 calls and wraps after the last. With animSpeed 5 and 24
	 * frames the frame changes every sixth tick and returns to 0 after frame 23.
	 */
	public void Animate (GameObject obj, int animSpeed) {
		if (obj.countAni<animSpeed) {
			obj.countAni++;
		} else {
			obj.countAni = 0;
			if (obj.frame < obj.frames-1) {
				obj.frame++; 
			} else {
				obj.frame = 0;
			}
		}
	}

	/**
	 * Looks the actor up by name in grpGame, so only the first actor with that name is removed.
	 */
	public void DeleteActor (Actor actor) {
		if (grpGame.findActor(actor.getName()) != null) {
			grpGame.removeActor(grpGame.findActor(actor.getName()));
		}
	}

	public void DeleteActorByName (String actorName) {
		if (grpGame.findActor(actorName) != null) {
			grpGame.removeActor(grpGame.findActor(actorName));
		}
	}

	/**
	 * Running clock in seconds that wraps back to 0 after passing one second; it stands still
	 * while paused.
	 */
	public void CountTime () {
		if (!paused) {

			curFrameTime += dt;

			if (curFrameTime > 1) {
				curFrameTime=0;
			}

		}
	}

	/**
	 * Five seconds after the loading screen appears, it switches to the menu.
	 */
	public void CountTimeLoad () {
		if (timerLoad) {
			frameLoad += dt;
			if (frameLoad >= 5) {
				frameLoad = 0; 
				timerLoad = false;
				status = "menu";
				InitScreen();
			}
		}
	}

	/**
	 * One second after EndGame(result) sets timerEnd, the splash for that result is shown; this
	 * runs even while paused.
	 */
	public void CountTimeEnd () {
		if (timerEnd) {
			frameEnd += dt;
			if (frameEnd >= 1) {
				frameEnd = 0; 
				timerEnd = false;
				ShowSplash(gameResult);
			}
		}
	}

	
	public void CheckEnd () {

		boolean end=false;

		// Armor is set to 100 in InitGun and not lowered in the code shown, so this branch needs
		// armor changed elsewhere.
		if (objGun.armor <= 0) {
			end = true;
		}

		if (end) {
			if (lives == 0) {
				EndGame();
			} else {
				EndGame("lose");
			}

		}

	}

	/**
	 * Freezes the game tick and blocks the HUD buttons, then starts the one-second timer in
	 * CountTimeEnd that shows the splash.
	 */
	public void EndGame (String result) {

		gameResult = result;

		paused=true;
		splash=true;
		timerEnd=true;

		if (android) {
			myRequestHandler.showInter();
		}

	}

	
	/**
	 * Returns degrees in -180..180 from atan2; in the y-down path space positive angles turn
	 * clockwise on screen.
	 */
	public float FindAngle (float x1, float y1, float x2, float y2) {
	
		return ((float) (Math.atan2(y2 - y1, x2 - x1) * 180 / Math.PI));

	}

	/**
	 * Makes a new gun ball whose colour is copied from a random chain ball, so only colours still
	 * present are fired. Math.random()*(size-1) picks 0..size-2: with 10 balls, indices 0 to 8.
	 * With an empty chain the type is left as GameObject sets it.
	 */
	public void InitBall () {

		// Clearing bound re-arms Shoot and CheckCollision for the new ball.
		bound = false;
		
		objGunBall = new GameObject();
		objGunBall.name = "imgGunBall";
		objGunBall.size = cellSize/1.25f;
		objGunBall.width = cellSize/1.25f;
		objGunBall.height = cellSize/1.25f;
		
		if (masBall.size > 0) {		
			rnd = (int) (Math.random() * (masBall.size-1));
			objGunBall.type = masBall.get(rnd).type;
		}
		
		objGunBall.frame = 0;		
		objGunBall.frames = 24;		
		objGunBall.speed = speedGunBall;
	
		objGunBall.move = false;
		objGunBall.visible = true;
		
		DeleteActorByName(objGunBall.name);
		
		rect = new TextureRegion(imgBallsGun, objGunBall.type*64, 0, 64, 64);			
		objGunBall.img = new Image(rect);
		objGunBall.img.setName(objGunBall.name);
		objGunBall.img.setWidth(objGunBall.width);
		objGunBall.img.setHeight(objGunBall.height);

		grpGame.addActor(objGunBall.img);

	}

	/**
	 * Puts the gun ball two trunk heights out from the base along the gun direction. At gunAngle
	 * 0, cos(90°) = 0 and sin(90°) = 1, so the ball is centred horizontally and 2·trunk height
	 * above the base, less half a ball and 6/ssm.
	 */
	public void SetPosBall () {
		
		objGunBall.x = (float) (objGun.x + (objGun.width - objGunBall.size)/2 - objGunTrunk.height*2*Math.cos((gunAngle+90) * Math.PI / 180));
		objGunBall.y = (float) (objGun.y - (objGunBall.size/2) - 6/ssm + objGunTrunk.height*2*Math.sin((gunAngle+90) * Math.PI / 180));
		
		objGunBall.img.setX(objGunBall.x);
		objGunBall.img.setY(objGunBall.y);

	}
	
	/**
	 * Reads the level's N control points and scales them from the 1024x768 design to the screen:
	 * /1.6 gives 640x480, ×ssh fits H. At H = 640 the point (103, 119) becomes (85, 99) after
	 * truncation.
	 */
	public void LoadPath () {

		masControl.clear();
		
		// The first entry of a level row is the number of x,y pairs that follow.
		controlPoint=masLevel[level-1][0];

		for (int n=1; n<controlPoint*2; n+=2) {
			objControl = new GameObject();		
			objControl.x = masLevel[level-1][n];
			objControl.y = masLevel[level-1][n+1];
			objControl.x = (int) (objControl.x/1.6*ssh);
			objControl.y = (int) (objControl.y/1.6*ssh);
			masControl.add(objControl);
		}
		
		CreatePathPre();
		
	}
	
	//formula CatmullRomSplines
	public void CreatePathPre () {

		masPathPre.clear();		
		
		int x0, y0, x1, y1, x2, y2, x3, y3;
		float timePoint, h0, h1, h2, h3;
		
		pathPointPre=0;

		for (int i=-1; i<controlPoint-2; i++) {

			if (i==-1) {x0 = 0; y0 = 0;} else {x0 = (int) masControl.get(i).x; y0 = (int) masControl.get(i).y; 	} 
			x1 = (int) masControl.get(i+1).x;
			y1 = (int) masControl.get(i+1).y;
		
			x2 = (int) masControl.get(i+2).x;
			y2 = (int) masControl.get(i+2).y;
				
			if (i+3<controlPoint) {x3 = (int) masControl.get(i+3).x; y3 = (int) masControl.get(i+3).y; }  else {x3 = 0; y3 = 0;}
				
			// A neighbour outside the screen is replaced by 0 on that axis.
			if (x0 < 0 || x0 > W) {x0 = 0;}
			if (y0 < 0 || y0 > H) {y0 = 0;}
			
				
			// The sample step comes from the distance between the incoming neighbour and the
			// segment start. With distance 160 and timeStep 16 the step in t is 0.1, about 10
			// samples. A distance of 0 makes the float step infinite, leaving one sample at t = 0.
			dist = (int) Math.sqrt((x1-x0)*(x1-x0)+(y1-y0)*(y1-y0));
			
			timePoint = timeStep/dist;
				
			for (float t=0; t<1; t+=timePoint) {
				
				// Catmull-Rom weights with tension 0.5: at t = 0 only h1 is 1, giving P1, and as t
				// nears 1, h2 goes to 1, giving P2; t stays below 1, so each segment's end comes
				// from the next segment's first sample.
				h0 = (float) (0.5f*(Math.pow(-1*t, 3)+2*Math.pow(t, 2) - 1*t));
				h1 = (float) (0.5f*(3*Math.pow(t, 3)-5*Math.pow(t, 2)+2));
				h2 = (float) (0.5f*(-3*Math.pow(t, 3)+4*Math.pow(t, 2)+ 1*t));
				h3 = (float) (0.5f*(Math.pow(t, 3)-Math.pow(t, 2)));
				
				objPathPre = new GameObject();
				objPathPre.x = h0*x0 + h1*x1 + h2*x2 + h3*x3;
				objPathPre.y = h0*y0 + h1*y1 + h2*y2 + h3*y3;
				
				masPathPre.add(objPathPre);

				pathPointPre++;

			}

		}

		CreatePath();

	}
		

	/**
	 * Resamples the spline into steps of one pixel: between each pair of samples it steps
	 * ceil(dist) times along the unit direction. A gap of 3.4 px gives 4 points, ending 0.6 px
	 * past the next sample; each pair restarts from its own sample, so the overshoot does not
	 * build up.
	 */
	public void CreatePath () {

		masPath.clear();

		pathPoint = 0;
		
		countPoint = 0;
		
		for (int i=0; i<pathPointPre-1; i++) {
			
			objPathPre = masPathPre.get(i);
			objPathPre2 = masPathPre.get(i+1);

			float x0 = objPathPre.x;
			float y0 = objPathPre.y;
			float x1 = objPathPre2.x;
			float y1 = objPathPre2.y;
				
			dist = (float) Math.sqrt((x1-x0)*(x1-x0)+(y1-y0)*(y1-y0));
	
			// As in InitProgress, the +90 makes angSin equal cos θ and -angCos equal sin θ, so x0
			// and y0 step toward the next sample.
			angle = FindAngle(x0, y0, x1, y1)+90;
				
			float angCos = (float) Math.cos(angle * DEG2RAD);
			float angSin = (float) Math.sin(angle * DEG2RAD);
							
			for (int k=0; k<dist; k++) {
						
				x0+=angSin;
				y0-=angCos;
						
				objPath = new GameObject();
				objPath.x = x0;
				objPath.y = y0;
						
				masPath.add(objPath);
						
				pathPoint++;

			}

		}

	}

	/**
	 * Creates numBalls balls, all at path index 0 and positioned on the first path point. Only the
	 * lead ball (last index) starts moving; DrawBalls releases each follower once the ball ahead
	 * is a spacing away. Requires numBalls ≥ 1, which SetUp gives.
	 */
	public void InitBalls () {
	
		startPoint = 1*ballSize;

		masBall.clear();

		// Colour count by level band: 1-7 use 4, 8-14 use 5, 15-21 use 6, 22-30 use 7.
		if (level >= 1 && level <= 7) {numTypes = 4;}
		if (level > 7 && level <= 14) {numTypes = 5;}
		if (level > 14 && level <= 21) {numTypes = 6;}
		if (level > 21 && level <= 30) {numTypes = 7;}

		for (int n=0; n<numBalls; n++) {

			objBall= new GameObject();
			objBall.name = "imgBall"+idBall;
			objBall.type = (int) (Math.random() * numTypes);
			objBall.size = cellSize/1.25f;
			objBall.width = cellSize/1.25f;
			objBall.height = cellSize/1.25f;
			objBall.point = 0;
			objBall.speed = speedBall;
			objBall.angle = 0;
			objBall.rotation = 0;
			objBall.bonus = 0;
			objBall.frame = 0;
			objBall.frames = 24;
			objBall.active = true;
			objBall.moveBack = false;
			objBall.x = imgPath.getX()+masPath.get((int) objBall.point).x-ballSize/2;
			objBall.y = H-(imgPath.getY()+masPath.get((int) objBall.point).y+ballSize/2);
			
			rect = new TextureRegion(imgBalls, objBall.frame*64, objBall.type*64, 64, 64);			
			objBall.img = new Image(rect);
			objBall.img.setName(objBall.name);
			objBall.img.setWidth(objBall.width);
			objBall.img.setHeight(objBall.height);
			objBall.img.setX(objBall.x);
			objBall.img.setY(objBall.y);
			objBall.img.setOriginX(objBall.img.getWidth()/2);
			objBall.img.setOriginY(objBall.img.getHeight()/2);
			objBall.img.setRotation(objBall.angle);

			grpGame.addActor(objBall.img);
			
			masBall.add(objBall);
			
			idBall++;

		}
	
		// The Reverse bonus keeps its tick counter on whichever ball is at index 0.
		masBall.get(0).reverse=0;
		masBall.get(numBalls-1).move = true;

	}

	/**
	 * Starting from path index curPoint, looks ahead k, k+1, ... points until the straight
	 * distance reaches ballSize-ballShift, then advances curPoint and returns it. At 960x640 that
	 * is 42-6 = 36 px, about 36 steps on a straight stretch. At index 0 or near the path end
	 * curPoint comes back unchanged; each step adds a recursion level.
	 */
	public int SetBallPos (int k) {
	
		if (curPoint > 0 && curPoint+k < pathPoint) {

			xPos = masPath.get(curPoint).x;
			yPos = masPath.get(curPoint).y;
			xPos2 = masPath.get(curPoint+k).x;
			yPos2 = masPath.get(curPoint+k).y;
			dist = (float) Math.sqrt((xPos2-xPos)*(xPos2-xPos)+(yPos2-yPos)*(yPos2-yPos));

			if (dist < ballSize-ballShift) {
				return SetBallPos(k+1);	
			} else {
				curPoint+=k;
				return curPoint;
			}
			
		} else {
		
			return curPoint;

		}

	}

	/**
	 * A thin line as long as the screen width, anchored at the gun centre; BonusInit adds it to
	 * grpGame only for the Accuracy bonus, and RotateGun turns it with the trunk.
	 */
	public void InitAim () {

		aim = new Image (imgAim);
		aim.setWidth(4/ssm);
		aim.setHeight(W);
		aim.setX(objGun.x+objGun.width/2);
		aim.setY(objGun.y);
		
	}

	/**
	 * Per-level settings. numBalls = 30 + 2·(level-1): level 1 has 30, level 30 has 88. Bonus
	 * timings count game ticks of at least 0.02 s: appear after 100, stay visible 500, stay active
	 * 500.
	 */
	public void SetUp () {

		numBalls=(level-1)*2+30;
		idBall=0;

		timeStep = 16;
		
		speedGunBall = 12*ss;
		
		// At cellSize 53.33 the ball is 42 px and ballShift is 6, so neighbours sit 36 path px
		// apart, slightly overlapping.
		ballSize = (int) (cellSize/1.25f);
		ballShift = (int) (7/ssm);
		
		gunAngle = 0;
		bonusType = 0;
		bonusAppearTime = 100;
		bonusVisibleTime = 500;
		bonusActiveTime = 500;
		checkCollision = false;
		bound = false;
		firstShoot = false;
		firstMatch = false;
		drop = false;
		endPointRotate = false;
		bonusVisible = false;
		bonusActive = false;		
				
		SetSpeedBalls();

	}
	
	/**
	 * Debug view toggled by the V key: a small dot on every path point and a larger one on each
	 * control point.
	 */
	public void DrawControlPoints () {
		
		grpPoints.clear();

		if (controlVisible) {
			for (int i=0; i<pathPoint; i++) {
				img = new Image(imgPoint);
				img.setWidth(2/ssm);
				img.setHeight(2/ssm);
				img.setX(imgPath.getX()+masPath.get(i).x);
				img.setY(H-masPath.get(i).y);
				grpPoints.addActor(img);
			}
			
			for (int i=0; i<controlPoint; i++) {
				img = new Image(imgPoint);
				img.setWidth(8/ssm);
				img.setHeight(8/ssm);
				img.setX(imgPath.getX()+masControl.get(i).x-img.getWidth()/2);
				img.setY(H-(masControl.get(i).y+img.getHeight()/2));
				grpPoints.addActor(img);
			}
		}


	}

	/**
	 * Sets ball n moving once the ball ahead (index n+1) is at least one spacing further along.
	 */
	public void CheckBallMove (int n) {
		objBall = masBall.get(n);
		objBallNext = masBall.get(n+1);
		if (objBallNext.point - objBall.point >= ballSize-ballShift) {
			objBall.move = true;
		}
	}

	/**
	 * After a match, pulls ball n back toward ball n-1 by speedBack per tick while the gap exceeds
	 * spacing plus speedBack; at 960x640 that is 36 + 2.81 ≈ 38.8 px. moveBack stays set while it
	 * is closing, which keeps CheckBallsStop false.
	 */
	public void CheckBallMoveBack (int n) {
		objBall = masBall.get(n);
		objBallPre = masBall.get(n-1);
		if (objBall.point-ballSize+ballShift-speedBack > objBallPre.point) {
			countMoveBack++;
			objBall.moveBack = true;
			if (objBall.point>speedBack) {
				objBall.point-=speedBack;
				objBall.x = masPath.get((int) objBall.point).x-ballSize/2;
				objBall.y = masPath.get((int) objBall.point).y-ballSize/2;				
			}
		} else {
			objBall.moveBack = false;
		}
	}

	public void StopBalls () {
		for (int n=0; n<masBall.size; n++) {
			objBall = masBall.get(n);
			objBall.move = false;
		}
	}

	/**
	 * Only balls that have left index 0, plus the lead ball, are restarted, so balls still waiting
	 * at the start stay queued.
	 */
	public void StartBalls () {
		for (int n=0; n<masBall.size; n++) {
			objBall = masBall.get(n);
			if (n == masBall.size-1 || objBall.point > 0 ) {
				objBall.move = true;
			}
		}
	}

	/**
	 * Explosion bonus: removes the balls from id-3 to id+3, clipped to the chain. With id 1 that
	 * is indices 0 to 4; match becomes posEnd-posStart, so 4 there and 6 for a full seven-ball
	 * blast.
	 */
	public void DeleteBalls (int id) {

		match=0;

		StopBalls();
	
		if (id >= 3) {posStart=id-3;} else {posStart=0;}
		if (id < masBall.size-3) {posEnd=id+3;} else {posEnd=masBall.size-1;}

		int i=posEnd;
		
		// Removing from the high end down keeps the lower indices still to be visited valid.
		while (i >= posStart) {

			objBall = masBall.get(i);
 
			DeleteActor(objBall.img);
			masBall.removeIndex(i);
			
			i--;			
			
		}

		match = posEnd-posStart;
		
		firstMatch = true;

		AddScore (match);

		if (soundPlay) {SoundBlast.play();}

		if (masBall.size == 0) {
			EndGame ("win");
		}

		StartBalls ();

	}

	/**
	 * Points are (m-2)²·10·level: three balls on level 2 give 20, five on level 1 give 90.
	 * scoreLife collects the same points and grants a life once it passes 10000, then resets to 0,
	 * dropping the excess.
	 */
	public void AddScore (int matchCount) {
	
		scoreCount = (int) (Math.pow(matchCount-2, 2)*10*level);

		score += scoreCount;

		scoreLife += scoreCount;

		if (scoreLife > 10000) {
			lives++;
			scoreLife=0;
		}

	}

	/**
	 * Same Color bonus: removes every ball of the gun ball's colour. It runs from CheckMatch
	 * before InitGun, so objGunBall is still the ball just fired. The loop runs backwards so
	 * removeIndex doesn't skip any ball.
	 */
	public void DeleteSameColor (int id) {

		StopBalls();

		match=0;

		type=objGunBall.type;
		
		int i=masBall.size-1;
		
		while (i >= 0) {

			objBall = masBall.get(i);
 
			if (objBall.type == type) {
				match++;				
				DeleteActor(objBall.img);
				masBall.removeIndex(i);
			}
			
			i--;			
			
		}

		firstMatch = true;

		AddScore (match);

		if (soundPlay) {SoundBlast.play();}

		if (masBall.size == 0) {
			EndGame ("win");
		}

		StartBalls ();

	}

	/**
	 * Ends the active bonus: removes the aim line if Accuracy was active, restores shot and chain
	 * speed and restarts the chain. Needs a non-empty chain because of get(0) and the last index.
	 */
	public void BonusDeactivate () {

		if (bonusType == 4) {
			grpGame.removeActor(aim);
		}

		bonusActive = false;
		bonusActiveTimeCount=0;
		bonusType = 0;

		speedGunBall = 12 * ss;
		
		SetSpeedBalls();
		
		masBall.get(0).reverse = 0;
		masBall.get(masBall.size-1).move = true;

		StartBalls ();

	}

	/**
	 * Chain speed in path px per tick rises linearly with level: (0.5 + level/60)/ssm, so about
	 * 0.48 on level 1 and 0.94 on level 30 at ssm 1.067.
	 */
	public void SetSpeedBalls () {
		speedBall = (0.5f+(float) level/(maxLevel*2))/ssm;
	}

	/**
	 * Applies bonus 1..6 in masBonus order: Freeze stops the chain, Slowdown sets 0.25/ssm,
	 * Reverse flags every ball to move back, Accuracy doubles the shot speed and shows the aim
	 * line, Explosion and Same Color remove balls around or matching id at once.
	 */
	public void BonusInit (int id) { 

		if (bonusType == 1) {
			speedBall = 0;
		}
		
		if (bonusType == 2) {
			speedBall=0.25f/ssm;
		}
		
		if (bonusType == 3) {
			for (int n=0; n<masBall.size; n++) {
				masBall.get(n).moveBack = true;
			}
		}

		if (bonusType == 4) {
			speedGunBall = 24*ss;
			grpGame.addActor(aim);
		}

		if (bonusType == 5) {
			DeleteBalls (id);
		}

		if (bonusType == 6) {
			DeleteSameColor (id);
		}

	}

	/**
	 * Bonus lifecycle in three phases. Idle: after bonusAppearTime ticks a random ball gets a
	 * bonus 1..6 and a bonus icon. Visible: after bonusVisibleTime ticks the icon is cleared.
	 * Active (set by CheckMatch): counts to bonusActiveTime, then BonusDeactivate.
	 */
	public void BonusRun () {
	
		if (!bonusVisible && !bonusActive) {
		
			bonusAppearTimeCount++;
			
			if (bonusAppearTimeCount >= bonusAppearTime) {
				
				// With six or fewer balls the counter stays past the threshold, so a bonus is
				// tried again every tick until the chain grows.
				if (masBall.size > 6) {
					itemBonus = (int) (Math.random()*(masBall.size));
					
					objBall = masBall.get(itemBonus);

					objBall.bonus = (int) (Math.random()*bonusMax)+1;
					bonusAppearTimeCount=0;
					bonusVisible = true;

					// DrawBalls only animates and redraws balls whose bonus is 0, so this icon
					// stays put while the ball moves.
					rect = new TextureRegion(imgBonus, (objBall.bonus-1)*64, 0, 64, 64);			
					objBall.img.setDrawable(new TextureRegionDrawable(rect));
				}

			}
			
		}

		if (bonusVisible) {
		
			bonusVisibleTimeCount++;

			// Runs removed and balls shot in behind the bonus ball move it, so its index is found
			// again by its mark.
			for (int n=0; n<masBall.size; n++) {
				if (masBall.get(n).bonus > 0) {itemBonus = n;}
			}

			// The size check keeps the found index inside the chain.
			if (bonusVisibleTimeCount >= bonusVisibleTime && itemBonus < masBall.size) {
			
				objBall = masBall.get(itemBonus);
				objBall.bonus = 0;
				bonusType=0;
				bonusVisibleTimeCount=0;
				bonusVisible = false;

				rect = new TextureRegion(imgBalls, objBall.frame*64, objBall.type*64, 64, 64);			
				objBall.img.setDrawable(new TextureRegionDrawable(rect));
				
			}

		}
		
		// An emptied chain has ended the level in this tick; SetUp resets the bonus when play resumes.
		if (bonusActive && masBall.size > 0) {

			bonusActiveTimeCount++;

			if (bonusActiveTimeCount >= bonusActiveTime) {

				BonusDeactivate ();

			} else {

				// Reverse runs up to 180 ticks, pushing every ball back speedBack per tick; balls
				// that reach the start stop at index 0.
				if (bonusType == 3) {
				
					if (masBall.get(0).reverse < 180) {
					
						masBall.get(0).reverse++;

						for (int n=0; n<masBall.size; n++) {
						
							objBall = masBall.get(n);
							objBall.move=false;
							objBall.moveBack=true;

							if (objBall.point>speedBack) {
								objBall.point-=speedBack;
								objBall.x = imgPath.getX()+masPath.get((int) objBall.point).x-ballSize/2;
								objBall.y = H-(imgPath.getY()+masPath.get((int) objBall.point).y+ballSize/2);
								objBall.img.setX(objBall.x);
								objBall.img.setY(objBall.y);
							} else {
								objBall.point = 0;
								objBall.move = false;
								objBall.moveBack=false;
							}

						}

					} else {
						BonusDeactivate();
					}			

				}

			}
		
		}

	}
	
	/**
	 * Counts the run of equal colours around currentItem: FindPre walks back and FindNext forward,
	 * comparing each ball with its neighbour, so match = 1 + matchBack + matchNext. For types
	 * [2,1,1,1,3] and currentItem 2 both walks find one, giving match 3 over indices 1..3. A run
	 * of 3 or more is removed, may trigger a bonus and may end the level.
	 */
	public boolean CheckMatch (int currentItem) {
	
		boolean result = false;

		match = 0;
		matchBack = 0;
		matchNext = 0;
		
		if (currentItem-1 >= 0) {

			FindPre(currentItem-1);

		}

		match++;

		if (currentItem+1 < masBall.size) {

			FindNext(currentItem+1);
	
		}


		if (match >= 3) {
				
			result = true;
	
			posStart = currentItem - matchBack;
			posEnd = matchNext + currentItem;

			if (soundPlay) {SoundBlast.play();}
			
			// The extra sound plays only when balls remain on both sides of the removed run.
			if (posStart > 0 && posEnd < masBall.size && soundPlay) {
				SoundBallMoveBack.play();
			}

			bonusFound = false;
			
			// Walking from the lead end backwards, the first bonus met decides bonusType if a run
			// holds more than one.
			for (int i=posEnd; i>=posStart; i--) {
				objBall = masBall.get(i);
				
				InitPar(objBall.x+objBall.size/2, objBall.y+objBall.size/2);
				
				if (!bonusFound && objBall.bonus>0) {
					bonusFound=true;
					bonusType=objBall.bonus;
				}
				
			}
			
			// Scored before removal, from the run length.
			AddScore (match);

			// posStart is left holding the index where the two sides now meet, which DrawBalls
			// re-checks once gaps close.
			k=posEnd;
			
			while (k >= posStart) {

				objBall = masBall.get(k);

				grpGame.removeActor(objBall.img);
				masBall.removeIndex(k);
				
				k--;			
				
			}

			if (bonusFound) {

				if (soundPlay) {SoundBonusStart.play();}

				int n=currentItem;
				// After removal currentItem can lie past the end, so it is clamped for the bonus
				// index.
				if (n >= masBall.size) {n=masBall.size-1;}

				bonusVisible=false;
				bonusActive=true;
				bonusTextActive=true;
				
				InitTextBonus();
		
				BonusInit (n);
				
				showBonus=true;
				
			}

			// Turns on gap closing in DrawBalls.
			firstMatch = true;

			if (masBall.size == 0) {
				splashResult="win";
				EndGame (splashResult);
			}

		}


		return result;


	}

	/**
	 * Loads the effect from data/par for each removed ball and starts it at the ball centre;
	 * DrawParticles draws it with the batch and disposes it when complete.
	 */
	public void InitPar (float x, float y) {
		
		parEffect = new ParticleEffect ();
		
		parEffect.load (Gdx.files.internal ("data/par/par1"), Gdx.files.internal ("data/par"));
		parEffect.setDuration(100);
		parEffect.setPosition(x, y);
		parEffect.start();
		masPar.add(parEffect);

	}

	/**
	 * Extends the run backwards while ball k equals ball k+1; recursion depth grows with the run
	 * length.
	 */
	public void FindPre (int k) {
		if (k+1 < masBall.size && masBall.get(k).type == masBall.get(k+1).type) {
			match++;
			matchBack++;
			if (k > 0) {
				FindPre(k-1);
			}
		}
	}

	/**
	 * Extends the run forwards while ball k equals ball k-1.
	 */
	public void FindNext (int k) {
		if (k-1 >= 0 && masBall.get(k).type == masBall.get(k-1).type) {
			match++;
			matchNext++;
			if (k < masBall.size-1) {
				FindNext(k+1);
			}
		}
	}

	/**
	 * Works on the ball held in objBall: the first pass seeds curPoint from its point, and each
	 * later pass moves that ball one spacing on through SetBallPos.
	 */
	public void CorrectBalls () {
		
		for (int n=0; n<masBall.size; n++) {
			if (n==0) {
				curPoint = (int) objBall.point;
			} else {
				objBall.point = SetBallPos(1);
			}		
		}
	
	}

	/**
	 * Moves the ball in objBall to the first path index at least one spacing past its current
	 * point.
	 */
	public void CorrectBall (int n) {
	
		curPoint = (int) objBall.point;
		objBall.point = SetBallPos(1);
	
	}


	/**
	 * One chain step per tick: moves each active ball along masPath, releases the ball behind it,
	 * turns and animates it, checks it against the shot and closes gaps after matches. Then
	 * handles balls reaching the end and re-checks the join after a shot.
	 */
	public void DrawBalls () {

		if (moveBalls) {

			findDrop=0;
			countMoveBack=0;
			
			for (int n=0; n< masBall.size; n++) {
		
				objBall = masBall.get(n);
				
				if (n>0) {objBallPre = masBall.get(n-1);}
				
				if (objBall.active) {
					if (objBall.move) {
						
						// Once the lead ball has reached the end (drop), every ball runs 16 times
						// faster toward the end.
						if (!drop) {
							if (objBall.point+speedBall < pathPoint) {
								objBall.point += speedBall;
							} else {
								objBall.point =  pathPoint-1;
							}
						} else {
							if (objBall.point+(speedBall*16) < pathPoint) {
								objBall.point += (speedBall*16);
							} else {
								objBall.point =  pathPoint-1;
							}
						}

						if (objBall.point < masPath.size) {
							objBall.x = imgPath.getX()+masPath.get((int) objBall.point).x-ballSize/2;
							objBall.y = H-(imgPath.getY()+masPath.get((int) objBall.point).y+ballSize/2);
						}
						
						objBall.img.setX(objBall.x);
						objBall.img.setY(objBall.y);
							
						// The ball behind starts once this one is 42 - 5.6 ≈ 36.4 px ahead at
						// 960x640.
						if (objBall.point - objBallPre.point >= ballSize-6/ssm) {
							objBallPre.move = true;
						}
						
						x1 = masPath.get((int) objBall.point).x;
						y1 = masPath.get((int) objBall.point).y;
						
						// The facing angle points at the path spot one ball length ahead; near the
						// end x2 and y2 keep their previous values.
						if (objBall.point+ballSize < pathPoint) {
							x2 = masPath.get((int) objBall.point+ballSize).x;
							y2 = masPath.get((int) objBall.point+ballSize).y;
						}
				
						if (objBall.bonus == 0) {
							
							objBall.angle = FindAngle(x1, y1, x2, y2);
								
							objBall.img.setRotation(-objBall.angle);
							
							Animate(objBall, 5);

							rect = new TextureRegion(imgBalls, objBall.frame*64, objBall.type*64, 64, 64);			
							objBall.img.setDrawable(new TextureRegionDrawable(rect));
							
				
						}
		
					}

					// Balls within two ball sizes of the start are not tested, so the queue still
					// at index 0 can't be hit.
					if (objGunBall.move && objBall.point > ballSize*2) {
						
						CheckCollision(n);

					}


					if (firstMatch) {
						if (n>0 && n< masBall.size) {
							CheckBallMoveBack(n);
						}
					}

				}

				// The lead ball within 500 path px of the end sets endPointRotate; reaching the
				// last index sets drop.
				if (n == masBall.size-1) {
					if (objBall.point >= pathPoint-500) {
						endPointRotate = true;
					}
					
					if (objBall.point == pathPoint-1) {
						drop = true;
					}
				}

				// pop removes the last element, which is the lead ball that reaches the end first.
				if (objBall.point == pathPoint-1) {
					masBall.pop();
				}


			}
			
			// If the chain drained through the end, the round is lost: "lose" while lives remain,
			// else "end".
			if (drop && masBall.size==0) {
				if (lives >0) {
					splashResult = "lose";
					EndGame(splashResult);
				} else {
					splashResult = "end";
					EndGame(splashResult);
				}
			}


			if (firstShoot) {
			
				if (checkCollision) {
					checkCollision=false;
				}
				
				// Once no ball is moving back, the join at posStart is checked again, so closing a
				// gap can set off a chain reaction. Example: after removing 5..7, old ball 8 is
				// now at index 5 next to ball 4.
				if (CheckBallsStop()) {
					CheckMatch(posStart);
				}
			}

		}

		
	}

	/**
	 * True when no ball is flagged moveBack, meaning gap closing is done; during Reverse it stays
	 * false.
	 */
	public boolean CheckBallsStop () {
		boolean result = true;
		for (int n=0; n< masBall.size; n++) {
			objBall = masBall.get(n);	
			if (objBall.moveBack) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Handles the shot hitting ball n once per shot (bound blocks repeats until InitBall). A new
	 * ball is appended one spacing ahead of the lead ball, then colours shift toward the lead so
	 * the shot colour lands next to the hit ball. Example: [A,B,C] hit at n = 1 with X gives
	 * [A,B,X,C]; a hit at n = 0 gives [X,A,B,C].
	 */
	public void CheckCollision(int n) {
		
		objBall = masBall.get(n);
		
		if (objGunBall.hitTestObject(objBall) && !bound) {

			if (soundPlay) {SoundBallStrike.play();}

			objGunBall.move = false;
			objGunBall.visible = false;
			
			DeleteActor(objGunBall.img);
			
			checkCollision = true;
			bound = true;

			StopBalls();

			objBallNew = new GameObject();
			objBallNew.name = "imgBall"+idBall;
			objBallNew.speed = speedBall;
			objBallNew.size = cellSize/1.25f;
			objBallNew.width = cellSize/1.25f;
			objBallNew.height = cellSize/1.25f;
			objBallNew.bonus = 0;
			objBallNew.type = objGunBall.type;
			objBallNew.reverse=0;
			objBallNew.active = true;
			objBallNew.move = false;
			objBallNew.moveBack = false;
			objBallNew.frame = 0;		
			objBallNew.frames = 24;		
			// The appended ball joins one spacing beyond the current lead ball.
			objBallNew.point = masBall.get(masBall.size-1).point + ballSize-ballShift;

			rect = new TextureRegion(imgBalls, objBallNew.frame*64, objBallNew.type*64, 64, 64);			
			objBallNew.img = new Image(rect);
			objBallNew.img.setName(objBallNew.name);
			objBallNew.img.setWidth(objBallNew.width);
			objBallNew.img.setHeight(objBallNew.height);
			objBallNew.img.setX(objBallNew.x);
			objBallNew.img.setY(objBallNew.y);
			objBallNew.img.setOriginX(objBallNew.img.getWidth()/2);
			objBallNew.img.setOriginY(objBallNew.img.getHeight()/2);
			objBallNew.img.setRotation(objBallNew.angle);
			
			grpGame.addActor(objBallNew.img);
			
			masBall.add(objBallNew);
			idBall++;

			// shift the ball types one place toward the tail to insert the shot ball
			int i=masBall.size-1;
			
			while (i >= n) {
			
				objBallTemp = masBall.get(i);

				if (i > n) {
					objBallTemp2 = masBall.get(i-1);
				}

				objBallTemp.type = objBallTemp2.type;

				if (n>0 && i==n+1) {
					objBallTemp.type = objGunBall.type;
				}
				
				if (n==0 && i==0) {
					objBallTemp.type = objGunBall.type;
				}
				
				rect = new TextureRegion(imgBalls, objBallTemp.frame*64, objBallTemp.type*64, 64, 64);
				objBallTemp.img.setDrawable(new TextureRegionDrawable(rect));

				i--;
				
			}
				
			// n now points at the ball that took the shot colour, which CheckMatch tests.
			if (n != 0) {n+=1;}

			firstShoot = true;

			if (masBall.size>=3) {
				CheckMatch(n);
			}
		
			// Reloads the gun before the chain restarts, so Same Color in CheckMatch above still
			// reads the fired ball's colour.
			InitGun();

			StartBalls ();

		}

	}

	/**
	 * Moves the fired ball in a straight line. The angle is gun angle - 90, so at gunAngle 0 it is
	 * -90 and y grows by speed each tick, straight up in stage space. Leaving the screen by more
	 * than a ball size reloads the gun, losing the shot.
	 */
	public void DrawBall () {
	
		if (objGunBall.move) {
			
			objGunBall.x += objGunBall.speed * Math.cos(objGunBall.angle * DEG2RAD);
			objGunBall.y -= objGunBall.speed * Math.sin(objGunBall.angle * DEG2RAD);
			objGunBall.img.setX(objGunBall.x);
			objGunBall.img.setY(objGunBall.y);

			if (objGunBall.x < -ballSize || objGunBall.x > W+ballSize|| objGunBall.y < -ballSize || objGunBall.y > H+ballSize ) {
				InitGun();
			}

		}
		
	}

	
	/**
	 * The index advances only when nothing is removed, so removeIndex does not skip the next
	 * effect.
	 */
	public void DrawParticles () {
		int k=0;
		
		while (k<masPar.size) {
			parEffect = masPar.get(k); 
			if (parEffect.isComplete()) {
				parEffect.dispose();
				masPar.removeIndex(k);
			} else {
				parEffect.draw(batch, dt);
				k++;
			}
		}
		
		
	}

	
	/**
	 * Grows the bonus title 5% per tick for 50 ticks, about 1.05⁵⁰ ≈ 11.5 times, keeping it
	 * centred, then removes it; InitTextBonus resets the counter.
	 */
	public void DrawTextBonus () {

		if (showBonus) {
		
			countTextResult++;

			imgTitleBonus.setScaleX(imgTitleBonus.getScaleX()*1.05f);
			imgTitleBonus.setScaleY(imgTitleBonus.getScaleY()*1.05f);
			
			imgTitleBonus.setX((W-imgTitleBonus.getWidth()*imgTitleBonus.getScaleX())/2);
			imgTitleBonus.setY((H-imgTitleBonus.getHeight()*imgTitleBonus.getScaleY())/2);

			if (countTextResult == 50) {
				
				countTextResult = 0;
				
				showBonus=false;
				
				grpStats.removeActor(imgTitleBonus);
				
			}
			
		}
		
	}


	/**
	 * Per frame: the stage acts with dt capped at 1/30 s and draws first, then the batch draws on
	 * top for the active screen, where only the game screen draws particles.
	 */
	public void render () {

		dt = Gdx.graphics.getDeltaTime();
		curFrame += dt;

		// Mouse coordinates are window pixels with y down, shifted by the camera offsets (0 here).
		mouseX = input.getX()-camShiftX;
		mouseY = input.getY()-camShiftY;

		gl = Gdx.graphics.getGL20();

		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		stage.act(Math.min(dt, 1 / 30f));
		stage.draw();

		batch.begin();
		batch.setColor(Color.WHITE);			

		if (status == "load") { 
			CountTimeLoad ();
		} else if (status == "menu") { 
			DrawScreenMenu();
		} else if (status == "levels") {
			DrawScreenLevels();
		} else if (status == "game") {
			DrawScreenGame();
		} else if (status == "scores") {
			DrawScreenScore();
		} else if (status == "options") { 
			DrawScreenOptions();
		} else if (status == "help") {
			DrawScreenHelp();
		} else if (status == "credits") {
			DrawScreenCredits();
		} 
		
		batch.end(); 

	}

	
	public void DrawScreenMenu () {



	}
	
	public void DrawScreenLevels () {

		

	}

	
	/**
	 * Controls and the end timer run every frame even while paused. The simulation step runs when
	 * not paused and at least 0.02 s have built up; curFrame resets to 0, so at most one step runs
	 * per frame and low frame rates slow the game.
	 */
	public void DrawScreenGame () {

		CheckControls ();

		CountTimeEnd ();

		if (!paused) {

			if (curFrame >= 0.02f) {
				curFrame = 0;
				CountTime();
				DrawBalls ();
				DrawBall ();
				BonusRun();
				DrawParticles ();
				DrawText ();
				DrawTextBonus ();
			}

		}

	}

	/**
	 * Refreshes the HUD each game tick; the bubble count is the live chain length.
	 */
	public void DrawText () {
	
		lblLevel.setText(StringLevel+": "+Integer.toString(level));
		lblLives.setText(StringLives+": "+Integer.toString(lives));
		lblBubbles.setText(StringBubbles+": "+Integer.toString(masBall.size));
		lblScore.setText(StringScore+": "+Integer.toString(score));

		lblFPS.setText(Integer.toString(Gdx.graphics.getFramesPerSecond()));
		
	}

	public void DrawScreenScore () {
	
		
	
	}

	
	public void DrawScreenOptions () {
	
	
	
	}

	public void DrawScreenHelp () {
	
	
	
	}

	public void DrawScreenCredits () {

	}


	/**
	 * Three help lines centred horizontally and spaced one font line height apart around
	 * mid-screen, followed by the credits near the bottom.
	 */
	public void InitTextInfo () {
		
		Array <String> masHelp = new Array <String> ();
		
			masHelp.add(StringHelp1);
			masHelp.add(StringHelp2);
			masHelp.add(StringHelp3);
			
			for (int k=0; k<masHelp.size; k++) {

				str = masHelp.get(k);
				
				yStart = (int) (masHelp.size*font.getLineHeight()/2);
		
				lbl = new Label(str, lblStyleBig);
				lbl.setX((W-lbl.getWidth())/2);
				lbl.setY(yStart+((H-lbl.getHeight()-k*font.getLineHeight()*2)/2));
				lbl.setTouchable(Touchable.disabled);
				grpGame.addActor(lbl);
	
			}
			
		InitTextCredits();	
		
	}
	
	/**
	 * Stacks lines upward from the bottom: with two lines of height h, the first sits at 2h and
	 * the second at h.
	 */
	public void InitTextCredits () {
		
		Array <String> masCredits = new Array <String> ();
		
		masCredits.add("Sample Author (c) 2014");
		masCredits.add("www.studio.example");
		
		for (int k=0; k<masCredits.size; k++) {

			str = masCredits.get(k);
			
			lbl = new Label(str, lblStyleBig);
			lbl.setX((W-lbl.getWidth())/2);
			lbl.setY((masCredits.size*lbl.getHeight())-k*lbl.getHeight());
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);

		}
		
	}

	
	/**
	 * Reads keys and touch during play. MINUS moves to the next level and PLUS to the previous
	 * one. A touch starts aiming, dragging turns the gun and releasing fires. A tap on the gun
	 * base reloads it.
	 */
	public void CheckControls () {

		if (input.isKeyJustPressed(Input.Keys.MINUS) && level < maxLevel) {
			level++;
			InitScreen ();
		}

		if (input.isKeyJustPressed(Input.Keys.PLUS) && level > 1) {
			level--;
			InitScreen ();
		}
		
		if (input.isKeyJustPressed(Input.Keys.V)) {
			controlVisible = !controlVisible;
			DrawControlPoints();
		}
		
		if (input.justTouched()) {
		
			// mouseY is measured from the top, so this excludes the bottom stats strip: at H = 640
			// only touches with y below 576 start aiming.
			if (mouseY < H-cellSize*1.2f) {				
				touched = true;		
				posPre.x = mouseX;
				posPre.y = mouseY;
			}

			// The gun base is in stage coordinates with y up, so the touch y is flipped with H
			// first.
			if (mouseX > objGun.x && mouseX < objGun.x+objGun.width && H-mouseY > objGun.y && H-mouseY < objGun.y + objGun.height) {
				InitGun();
			}
			
		}
		
		if (input.isTouched()) {
		
			if (touched) {
			
				if (!paused) {
					
					touchX = mouseX;
					touchY = mouseY;			
					
					RotateGun ();
		
				}
			
			} 
			
		} else {		

			// Releasing fires only if the touch began outside the stats strip; touched then clears
			// until the next touch.
			gunAngleStart = gunAngle;
			
			if (touched) {			
				Shoot ();
				touched = false;
			}
		
		}
		
	}


	/**
	 * Turns the gun by one degree per pixel of horizontal drag since the last frame, with no
	 * limit: a 30 px drag to the right adds 30 degrees. The gun ball follows only while it is
	 * still loaded.
	 */
	public void RotateGun () {
	
		distX = (int)(mouseX-posPre.x);

		gunAngle += distX;

		objGun.angle = gunAngle;
		
		objGunTrunk.img.setRotation(-gunAngle);
		aim.setRotation(objGunTrunk.img.getRotation());
		
		if (!objGunBall.move) {SetPosBall ();}

		posPre.x = mouseX;

	}

	/**
	 * Fires only a loaded ball that hasn't just hit the chain; the flight angle is gun angle minus
	 * 90.
	 */
	public void Shoot () {

		if (!objGunBall.move && !bound) {
			objGunBall.move = true;
			objGunBall.angle = objGun.angle-90;
			if (soundPlay) {SoundShot.play();}
		}

	}

	/**
	 * Builds the result panel in its own group inside grpStats: image, localized title, score on a
	 * win, and a NEXT button that calls CloseSplash. It also sets paused and splash so the game
	 * and HUD buttons stay idle.
	 */
	public void ShowSplash (String result) {

		splashResult = result;

		if (soundPlay) {SoundSplash.play();}
		
		grpSplash = new Group();
		
		paused=true;
		splash=true;

		img = new Image(imgSplash);
		img.setWidth(256*ss);
		img.setHeight(128*ss);
		img.setX((W-img.getWidth())/2);
		img.setY((H-img.getHeight())/2);
		
		grpSplash.addActor(img);

		if (Lang.equals("en")) {
			if (result == "win") {str = "LEVEL DONE";}
			if (result == "lose") {str = "TRY AGAIN";}
			if (result == "end") {str = "GAME OVER";}
		}

		if (Lang.equals("ru")) {
			if (result == "win") {str = "Уровень пройден!";}
			if (result == "lose") {str = "Попробуйте еще раз!";}
			if (result == "end") {str = "Игра окончена!";}
		}

		lbl = new Label(str, lblStyleBig);
		lbl.setX(img.getX()+(img.getWidth()-lbl.getWidth())/2);
		// Title above the middle of the screen; the score line sits just below the middle.
		lbl.setY(H/2 + lbl.getHeight());
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);

		if (result == "win") {
			str = StringScore+": "+score;
			lbl = new Label(str, lblStyleBig);
			lbl.setX(img.getX()+(img.getWidth()-lbl.getWidth())/2);
			lbl.setY(H/2 - lbl.getHeight()/2);
			lbl.setTouchable(Touchable.disabled);
			grpSplash.addActor(lbl);
		}

		rect = new TextureRegion(imgButtonBG, 0, 0, imgButtonBG.getWidth()/2, imgButtonBG.getHeight());
		rect2 = new TextureRegion(imgButtonBG, imgButtonBG.getWidth()/2, 0, imgButtonBG.getWidth()/2, imgButtonBG.getHeight());
		
		btn = new Image(rect);
		btn.setWidth(buttonWidth);
		btn.setHeight(buttonHeight);
		btn.setX(img.getX()+(img.getWidth()-btn.getWidth())/2);
		btn.setY(H/2 - btn.getHeight()*2.5f);
		
		btn.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {

				if (soundPlay) {SoundMenuSelect.play();}
				
				CloseSplash ();
				
			}
		});
		
		grpSplash.addActor(btn);
						
		str = StringNext;

		lbl = new Label(str, lblStyle);
		lbl.setX(btn.getX()+(btn.getWidth()-lbl.getWidth())/2);
		lbl.setY(btn.getY()+(btn.getHeight()-lbl.getHeight())/2);
		lbl.setTouchable(Touchable.disabled);

		grpSplash.addActor(lbl);

		grpStats.addActor(grpSplash);
			
		if (android) {
			myRequestHandler.showAds(true);
		}


	}

	/**
	 * Unfreezes the game, applies the result of the finished round and rebuilds the screen through
	 * InitScreen, which also removes the splash group.
	 */
	public void CloseSplash () {

		paused=false;
		splash=false;

		grpGame.removeActor(grpSplash);
		
		// A win moves to the next level and stores progress; winning the last level switches to
		// the end screen. Otherwise status is unchanged and InitScreen rebuilds the same screen. A
		// loss costs one life, and the end of the game enters the score and opens the scores.
		if (splashResult == "win") {
			if (level < maxLevel) {
				level++;
				SaveInfo ();
			} else {
				status = "end";
			}
		}
		
		if (splashResult == "lose") {
			lives--;
		}

		if (splashResult == "end") {
			EndGame();
		}
		
		if (android) {
			myRequestHandler.showAds(false);
		}
		InitScreen();

	}

	/**
	 * Passes the touch to the stage. When the stage handles it, the mouse position is turned into
	 * an 11-wide grid cell: at 960x640 with margin 26 and cell 53.33, (200, 150) gives column 3,
	 * row 2, cell 25. Returns false so the event is never marked consumed.
	 */
	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {

		if (stage.touchDown(x, y, pointer, button)) {

			objMouse.x = mouseX;
			objMouse.y = mouseY;
		
			objMouse.xp = (int) ((objMouse.x-sx-camShiftX)/cellSize);
			objMouse.yp = (int) ((objMouse.y-sy-camShiftY)/cellSize);
			objMouse.cell = objMouse.yp*fw+objMouse.xp;

		}

		return false;

	}

		
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		stage.touchUp(x, y, pointer, button);
	
		return false;
	}

	
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		stage.touchDragged(x, y, pointer);

		return false;
	}


	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
	
	/**
	 * Only the particle batch's projection follows the window size; the stage keeps its own
	 * viewport.
	 */
	public void resize (int width, int height) {
		batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
	}

	@Override
	public void pause () {
		
	}

	@Override
	public void resume () {
	}
	
	/**
	 * Log helpers with an empty tag.
	 */
	public void log (int input) {
		Gdx.app.log("", Integer.toString(input));
	}
	
	public void log (float input) {
		Gdx.app.log("", Float.toString(input));
	}

	public void log (String input) {
		Gdx.app.log("", input);
	}

	/**
	 * BACK on any screen other than load or menu stops game music and returns to the menu; BACK on
	 * the menu ends the process.
	 */
	@Override
	public boolean keyDown(int key) {

		if (key == Input.Keys.BACK && !status.equals("load")) {
			if (!status.equals("menu")) {
				music.stop();
				ExitToMenu ();
				return false;
			} else {
				System.exit(0);
			}
		}

		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}
	
}
