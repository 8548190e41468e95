/*
 * Runs an OpenGL ES 1.x game in which menu screens are drawn in Java and level play is handed to a
 * native library, while also managing music, sound effects, a wake lock and saved progress. Each
 * frame, renderFrame either routes touch input to the current GameScreen and draws it, or, when
 * the screen value is 7, calls the native drawFrame and acts on the bit flags it returns. All
 * screen changes go through setScreen, which releases the old screen's textures, pulls progress
 * from native code and saves it when leaving a level, and sets up GL state on entering one.
 * loadPreferences must run before any save, because it creates the editor and pushes stored
 * progress into native code.
 */
package com.dravavel.impossiblegamelevelpack;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import com.adroidzscpc.impossiblegamelevelpackaj.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Acts as the GLSurfaceView renderer, so the onSurface and onDrawFrame callbacks run on the GL
 * thread; the volatile input and settings fields are read there once per frame.
 */
final class ImpossibleGame implements GLSurfaceView.Renderer
{

//Viewport information.
	public ImpossibleGameActivity activity;
	/**
	 * A partial wake lock keeps the CPU running but not the screen; setScreen acquires it on
	 * entering a level and releases it on any other screen, and pauseGame releases it too.
	 */
	private PowerManager.WakeLock wakeLock;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Scales from a 480x320 layout to the display; scale takes the smaller axis so content fits
	 * both ways, e.g. 320x240 gives scaleX 0.667, scaleY 0.75, scale 0.667.
	 */
	public float scaleX;
	public float scaleY;
	public float scale;
	public float offsetX;
	public float offsetY;
	/**
	 * Same role as scaleX through offsetY, but measured against an 800x480 layout for the large
	 * assets.
	 */
	public float tabletScaleX;
	public float tabletScaleY;
	public float tabletScale;
	public float tabletOffsetX;
	public float tabletOffsetY;
	/**
	 * Holds four screen-corner vertices as x,y pairs in the order (0,0), (w,0), (0,h), (w,h) that
	 * a triangle strip needs; direct and in native byte order so GL can read it.
	 */
	public FloatBuffer vertexBuffer;
	public FloatBuffer texCoordBuffer;
	public FloatBuffer texCoordBuffer2;
	public boolean isTablet;

//Flags
	private boolean flags[] = new boolean[1];
	
//Screens
	private GameScreen screens[] = new GameScreen[7];
	/**
	 * Is -1 until the constructor's first setScreen; 0 to 6 index the screens array, and 7 means a
	 * native level is running.
	 */
	public volatile int screen = -1;
	/**
	 * Level index passed to initGame and used to pick a track from soundtrackIds.
	 */
	public int level;
	public boolean practiceMode = false;
	
//Settings/progress data.
	public boolean[] medalUnlocked = new boolean[10];
	/**
	 * Indexed by level 0 to 3; saved under keys with no suffix for level 0 and with suffixes 2 to
	 * 4 for the others.
	 */
	public int[] practiceProgress = new int[4];
	public int[] noFlagProgress = new int[4];
	/**
	 * Counts menu frames only; once it reaches 600, updateFps measures fps.
	 */
	private long frameCount = 0;
	/**
	 * Stays 0 until measured and is never recomputed once nonzero; a nonzero value turns on menu
	 * throttling and is passed to initGame.
	 */
	private float fps = 0;
	/**
	 * When set, onDrawFrame runs two updates per displayed frame.
	 */
	public volatile boolean doubleSpeed = false;
	
//Native method from game library.
	final native int drawFrame(boolean buttonDown, int touchX, int touchY, boolean touchHeld, int keyLeft, int keyRight, boolean keyJump, boolean keyRestart, boolean keyPause, boolean keyMenu, boolean keyAction, int quality, boolean drawingEnabled);
	final native void initGame(int level, boolean useVertexArrays, float fps, int backgroundTexture, int backgroundTexture4444);
	final native boolean getMedalUnlocked(int medal);
	final native int getProgress(int level, boolean practiceProgress);
	final native int getNumbJumps();
	final native int getNumbAttempts();
	/**
	 * These setters push values into native state and are called from loadPreferences;
	 * readNativeState reads them back through the getters above.
	 */
	final native void setMedalUnlocked(int medal, boolean unlocked);
	final native void setProgress(int level, boolean practiceProgress, int progress);
	final native void setNumbJumps(int jumps);
	final native void setNumbAttempts(int attempts);
	/**
	 * Called once from the constructor with the real pixel size, before any screen is built.
	 */
	final native void initLibrary(int width, int height);
	
//Touch and key input states.
	public volatile boolean touchDown;
	public volatile int touchX;
	public volatile int touchY;
	public volatile boolean touchHeld;
	public volatile int keyLeft;
	public volatile int keyRight;
	public volatile boolean keyJump;
	public volatile boolean keyRestart;
	public volatile boolean keyPause;
	public volatile boolean keyMenu;
	public volatile boolean backPressed;
	public volatile boolean keyAction;

//Sound and music settings.
	public volatile boolean musicOn;
	/**
	 * Holds the last musicOn value acted on; renderFrame compares the two each frame so music
	 * starts or stops once per change.
	 */
	private boolean prevMusicOn;
	public volatile boolean soundFxOn;
	/**
	 * Set by disableSound; while set, savePreferences leaves the stored music and sound settings
	 * unchanged.
	 */
	private boolean soundLocked;
	/**
	 * Recorded by playTrack even when music is off, so resumeGame can recreate the same track.
	 */
	private int currentTrack;

//Graphics quality setting;
	public volatile int quality;
	
//Sound resources.
	public int sndBoop;
	public int sndExplosion;
	public int sndFireworks;
	public int sndMedal;
	
//Menu objects.
	ImageButton menuBackground;
	ImageButton linkButton;
	ImageButton soundtrackButton;
	
//Other stuff.
	private int[] pendingInts = new int[10];
	private boolean levelActive;
	private SoundPool soundPool;
	private MediaPlayer mediaPlayer;
	/**
	 * pausePosition and wasPlayingOnPause are set by pauseGame and read by resumeGame to rebuild
	 * the player at the same position.
	 */
	private int pausePosition;
	private boolean wasPlayingOnPause;
	/**
	 * Set by resumeGame and handled on the next rendered frame, on the GL thread.
	 */
	private boolean resumePending;
	private int texResId;
	private int texResId4444;
	private int backgroundTexture;
	private int backgroundTexture4444;
	public int numbJumps;
	public int numbAttempts;
	public boolean useVertexArrays;
	private long lastFrameTime;
	private long firstFrameTime;
	private boolean skipDrawingFix;
	/**
	 * These static scratch arrays hold one call's data at a time, so loadTexture must not run on
	 * two threads at once.
	 */
	private static int[] textureIdBuf = new int[1];
	private static int[] textureCropRect = new int[4];
	private static int[] nameBuf = new int[1];
	private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	/**
	 * Created only in loadPreferences; savePreferences uses it, so every save path depends on
	 * loadPreferences having run first.
	 */
	private SharedPreferences.Editor prefsEditor;
	private boolean prevBackPressed;
	/**
	 * Track resources by level index; only indexes 2 and 3 are filled.
	 */
	private static int[] soundtrackIds = new int[4];
	/**
	 * Stored by renderFrame so that setScreen can issue GL calls; it stays null until the first
	 * frame.
	 */
	private GL10 gl;
	private long lastSleepTime = 0;
	private long lastDelay = 0;
	
	static
	{
		// Loads the native library that backs every native method here; it runs when the class is
		// initialised, before any native call.
		System.loadLibrary("impossible");
	}
	
	public ImpossibleGame(ImpossibleGameActivity activity)
	{
		this.activity = activity;
		
// Create a wake lock that is held while a level is being played.
		PowerManager pm = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ImpossibleGame");
		
// Aspect ratio stuff.
		DisplayMetrics metrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		float actualWidth = screenWidth;
		float actualHeight = screenHeight;
		float adjustedOffsetX = 0;
		float adjustedOffsetY = 0;
		// Any display that is not both under 520 wide and under 360 high takes the tablet branch;
		// e.g. 1280x800 gets no shift, scale 2.5 and tabletScale 1.6.
		if(actualWidth<520&&actualHeight<360)
		{
			if(actualWidth==480&&actualHeight==320)
			{
				//Nothing to do. 3:2 aspect ratio.
			}
			else if(actualWidth>=480&&actualWidth<520&&actualHeight>=320&&actualHeight<360)
			{ //3:2 camera shift
				// Centres a slightly larger 3:2 layout: the excess fraction is halved per axis and
				// the size is clamped to 480x320; e.g. 500x340 gives adjustedOffsetX 20/480/2 and
				// adjustedOffsetY 20/320/2.
				float factor = (actualWidth-480)/480;
				adjustedOffsetX = factor/2;
				factor = (actualHeight-320)/320;
				adjustedOffsetY = factor/2;
				actualWidth = 480;
				actualHeight = 320;
			}
		}
		else
		{ //Tablet
			isTablet = true;
			if(actualWidth==800&&actualHeight==480)
			{
				//Nothing to do. 3:2 aspect ratio.
			}
			else if(actualWidth>=800&&actualWidth<900&&actualHeight>=480&&actualHeight<520)
			{ //3:2 camera shift
				// E.g. 854x480 gives adjustedOffsetX 54/800/2 = 0.03375 and adjustedOffsetY 0, and
				// the size is clamped to 800x480.
				float factor = (actualWidth-800)/800;
				adjustedOffsetX = factor/2;
				factor = (actualHeight-480)/480;
				adjustedOffsetY = factor/2;
				actualWidth = 800;
				actualHeight = 480;
			}
		}
		
		// For the clamped 854x480 case, scaleX is 800/480 = 1.667 and scaleY is 480/320 = 1.5, so
		// scale is 1.5.
		scaleX = actualWidth/480;
		scaleY = actualHeight/320;
		scale = Math.min(scaleX, scaleY);
		// Turns the offset fraction back into half of the excess pixels; e.g. 500x340 gives
		// round(0.0208*480) = 10 and round(0.03125*320) = 10.
		offsetX = Math.round(adjustedOffsetX*480);
		offsetY = Math.round(adjustedOffsetY*320);
		
		// For 854x480 this gives tabletScale 1, and tabletOffsetX is round(0.03375*800) = 27,
		// while offsetX above is round(16.2) = 16.
		tabletScaleX = actualWidth/800;
		tabletScaleY = actualHeight/480;
		tabletScale = Math.min(tabletScaleX, tabletScaleY);
		tabletOffsetX = Math.round(adjustedOffsetX*800);
		tabletOffsetY = Math.round(adjustedOffsetY*480);

//Initialize native library.
		initLibrary(screenWidth,screenHeight);
		
// The vertex buffer covers the whole screen.
		vertexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer(); //We only need 8 floats for 4 vertexes.
		vertexBuffer.put(0,0.0f);
		vertexBuffer.put(1,0.0f);
		vertexBuffer.put(2,screenWidth);
		vertexBuffer.put(3,0.0f);
		vertexBuffer.put(4,0.0f);
		vertexBuffer.put(5,screenHeight);
		vertexBuffer.put(6,screenWidth);
		vertexBuffer.put(7,screenHeight);
		// Both texture coordinate buffers are sized for four vertices but are left unfilled here.
		texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoordBuffer2 = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		
//Initialize menu objects.
		if(isTablet)
		{
			menuBackground = new ImageButton(this, R.drawable.menubackgroundl, 0, 400, 283, true);
			menuBackground.setLarge(true);
			linkButton = new ImageButton(this, R.drawable.menulinkbuttonl, R.drawable.menulinkbuttonpressedl, 400, 52, true);
			linkButton.setLarge(true);
			soundtrackButton = new ImageButton(this, R.drawable.menusoundtracksbuttonl, R.drawable.menusoundtracksbuttonpressedl, 400, 22, true);
			soundtrackButton.setLarge(true);
		}
		else
		{
			menuBackground = new ImageButton(this, R.drawable.menubackground, 0, 240, 160, true);
			linkButton = new ImageButton(this, R.drawable.linkbutton, R.drawable.linkbuttonpressed, 240, 35, true);
			soundtrackButton = new ImageButton(this, R.drawable.menusoundtracksbutton, R.drawable.menusoundtracksbuttonpressed, 240, 15, true);
		}
		
//Initialize screens.
		screens[0] = new TitleScreen(this);
		screens[1] = new LevelSelectScreen(this);
		screens[2] = new OptionsScreen(this);
		screens[3] = new HelpScreen(this);
		screens[4] = new CreditsScreen(this);
		screens[5] = new ScoreScreen(this);
		screens[6] = new AchievementScreen(this);

//Show the correct screen.
		setScreen(0);
		screens[0].update();
		
//Get resource IDs for game textures.
		texResId = R.drawable.gametextures;
		texResId4444 = R.drawable.gametextures4444;
		
//Initialize the sound pool (for short sound effects).
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sndBoop = soundPool.load(activity, R.raw.boop, 1);
		sndExplosion = soundPool.load(activity, R.raw.explosion, 1);
		sndFireworks = soundPool.load(activity, R.raw.fireworks, 1);
		sndMedal = soundPool.load(activity, R.raw.medal, 1);
		soundtrackIds[2] = R.raw.soundtrack2;
		soundtrackIds[3] = R.raw.soundtrack3;
	}
	
	/**
	 * Creates a GL texture from a drawable resource in the given bitmap config and returns its
	 * name, or -1 if the context or GL object is null; it leaves that texture bound on the current
	 * GL context.
	 */
	private static int loadTexture(Context context, GL10 gl, final int resourceId, int screenHeight, Bitmap.Config config)
	{
		if(context==null||gl==null) return -1;
		
//Create a texture handle.
		gl.glGenTextures(1, textureIdBuf, 0);
		int textureId = textureIdBuf[0];
		
//Bind the texture to the handle.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		
//Set filtering.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		// Uses nearest magnification only at the 320-pixel height, where no scaling is needed;
		// other heights get linear filtering so the stretch looks smooth.
		if(screenHeight==320)
		{
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		}
		else
		{
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		}
		
//Set wrapping wrt texture coordinates.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		
//Set texture blending mode.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		
//Load and decode texture image via android.graphics pkg.
		InputStream is = context.getResources().openRawResource(resourceId);
		Bitmap bitmap;
		try
		{
			// inPreferredConfig is only a hint to the decoder, which is why the 4444 case is
			// converted explicitly below.
			decodeOptions.inPreferredConfig = config;
			bitmap = BitmapFactory.decodeStream(is, null, decodeOptions);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch(IOException e)
			{
				//Not much we can do.
			}
		}
		
//Convert to Config.ARGB_4444 by drawing into a new bitmap.
		if(config==Bitmap.Config.ARGB_4444)
		{
			Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
			Canvas canvas = new Canvas(convertedBitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);
			bitmap.recycle();
			bitmap = convertedBitmap;
		}
		
		Log.d("ImpossibleGame","Bitmap config: "+bitmap.getConfig());
		
//Transfer texture from Bitmap object to GL texture.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

//Free memory used by Bitmap object.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The crop rect (0, height, width, -height) samples from the top row downward, so
		// draw_texture output comes out upright despite GL's bottom-up texture origin.
		textureCropRect[0] = 0;
		textureCropRect[1] = height;
		textureCropRect[2] = width;
		textureCropRect[3] = -height;
		bitmap.recycle();
		
// Set crop rect field for a GL_OES_draw_texture extension.
		((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, textureCropRect, 0);
		
//Check for GL errors.
		int error = gl.glGetError();
		if(error!=GL10.GL_NO_ERROR)
		{
			Log.e("ImpossibleGame", "Texture Load GLError: "+error);
		}
		return textureId;
	}
	
	@Override
	public final void onDrawFrame(GL10 gl)
	{
		// The first renderFrame advances the game without drawing; the second starts no earlier
		// than 15 ms after the first began. On menu screens both calls draw, since allowDrawing
		// only reaches drawFrame.
		if(doubleSpeed)
		{ //If double speed, run two updates per frame, only the second one drawing the game.
			long time = SystemClock.uptimeMillis();
			renderFrame(gl, false);
			while(true)
			{
				// E.g. if the first update took 4 ms, the loop sleeps 11 ms; it repeats whenever a
				// sleep is interrupted or ends early.
				long sleepTime = 15-(SystemClock.uptimeMillis()-time);
				if(sleepTime<=0) break;
				try{Thread.sleep(sleepTime);} catch (InterruptedException e) {}
			}
			renderFrame(gl, true);
		}
		else
		{
			renderFrame(gl, true);
		}
	}
	
	private void renderFrame(GL10 gl, boolean allowDrawing)
	{
		this.gl = gl; //Makes the GL object available to setScreen, etc...
		
		// Resuming mid-level sends the player to the options screen instead of straight back into
		// play.
		if(resumePending)
		{
			if(screen==7) setScreen(2);
			resumePending = false;
		}
		
		boolean back = backPressed;
		// Acts only on the press edge, so holding back triggers one action: level to options,
		// options back to level, any other menu to the title; the title screen ignores it.
		if(back!=prevBackPressed)
		{
			if(back&&!prevBackPressed)
			{
				if(screen==7)
				{
					playSoundEffect(sndBoop);
					setScreen(2);
				}
				else if(screen==2)
				{
					setScreen(7);
				}
				else if(screen!=0)
				{
					playSoundEffect(sndBoop);
					setScreen(0);
				}
			}
			prevBackPressed = back;
		}
		
		// Turning music on picks the track for the current screen, and the options screen starts
		// none; turning it off stops and releases the player so playTrack will create a fresh one.
		if(musicOn!=prevMusicOn)
		{
			prevMusicOn = musicOn;
			if(prevMusicOn)
			{
				if(screen==7)
				{
					if(practiceMode)
					{
						playTrack(R.raw.practicetrack, true);
					}
					else
					{
					playTrack(soundtrackIds[level], true);
					}
				}
				else if(screen!=2)
				{
					playTrack(R.raw.menutrack, true);
				}
			}
			else if(mediaPlayer!=null)
			{
				if(mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// Settings are not saved from inside a level; that screen's save happens in setScreen
			// and pauseGame.
			if(screen!=7) savePreferences();
		}
		
		// Menu path: input is handled and the screen drawn in Java, and the native game is not
		// called.
		if(screen!=7)
		{
		//Calculate framerate.
			long time = SystemClock.uptimeMillis();
			// E.g. 600 menu frames measured over 10000 ms gives fps 60.
			if(frameCount==0)
			{
				firstFrameTime = time;
			}
			else if(frameCount>=600)
			{
				updateFps();
			}
			lastFrameTime = time;
			
			screens[screen].handleTouch(touchDown, touchX, touchY);
			// handleTouch can call startLevel, which sets the screen to 7. The check is repeated
			// so the menu draw is skipped and this same frame goes on into the native game.
			if(screen!=7)
			{
				screens[screen].render(gl);
				if(fps!=0)
				{
					// Runs only after fps has been measured.
					screens[screen].throttle();
				}
				frameCount++;
				return;
			}
			//A level was started during input handling, so fall through to the game.
		}
		
		//Call native method.
		int result = drawFrame(touchDown, touchX, touchY, touchHeld, keyLeft, keyRight, keyJump, keyRestart, keyPause, keyMenu, keyAction, quality, allowDrawing);
		// Bit 8 ends the active level and restarts the level track, unless bit 1 also switches to
		// practice below.
		if((result&8)!=0)
		{
			levelActive = false;
			if((result&1)==0)
			{
				playTrack(soundtrackIds[level], true);
			}
		}
		// Bit 2 sends the player to the options screen; bit 4 sends them to the achievements
		// screen.
		if((result&2)!=0)
		{
			levelActive = false;
			playSoundEffect(sndBoop);
			setScreen(2);
		}
		if((result&4)!=0)
		{
			levelActive = false;
			setScreen(6);
		}
		// Bit 1 enters practice mode once and switches to the practice track.
		if(!practiceMode&&(result&1)!=0)
		{
			practiceMode = true;
			playTrack(R.raw.practicetrack, true);
		}
		// At most one sound plays per frame, in this order of priority: fireworks, explosion,
		// medal.
		if((result&0x100)!=0)
		{
			playSoundEffect(sndFireworks);
		}
		else if((result&0x200)!=0)
		{
			playSoundEffect(sndExplosion);
			if(!practiceMode)
			{
				// The music is muted after an explosion outside practice; playTrack later resets
				// the volume to 1.
				setMusicVolume(0);
			}
		}
		else if((result&0x400)!=0)
		{
			playSoundEffect(sndMedal);
		}
	}
	
	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Sets up a pixel-unit orthographic projection with the origin at the bottom left, so
		// drawing coordinates match the screen size.
		gl.glViewport(0,0,width,height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0,width,0,height,0,1);
		gl.glShadeModel(GL10.GL_FLAT);

		gl.glEnable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_BLEND);
		// Source colour at full weight plus destination scaled by one minus source alpha, the
		// blend for premultiplied-alpha images.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// glColor4x takes 16.16 fixed-point values, so 0x10000 is 1.0: opaque white.
		gl.glColor4x(0x10000,0x10000,0x10000,0x10000);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	
	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Runs on each new GL context; textures from the old context are gone, so every cached
		// texture is dropped and the background textures are loaded again.
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_FOG);
		
		final String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		final String version = gl.glGetString(GL10.GL_VERSION);
		final String renderer = gl.glGetString(GL10.GL_RENDERER);
		// Each string may be null, so every check tests for null before searching.
		final boolean usingPixelFlinger = renderer!=null&&renderer.contains("PixelFlinger");
		final boolean usingOpenGl1_0 = version!=null&&version.contains("1.0");
		final boolean hasDrawTexture = extensions!=null&&extensions.contains("draw_texture");
		
		if(!usingPixelFlinger&&usingOpenGl1_0)
		{
			extensions.contains("vertex_buffer_object"); //Result is currently unused.
		}
		
		if(Build.PRODUCT.contains("morrison"))
		{
			skipDrawingFix = false;
		}

// Always use vertex arrays if native GL doesn't support the draw_texture extension.
			if(hasDrawTexture){
			useVertexArrays = false;
		}
		else{
			useVertexArrays = true;
		}
		
//	Rebuild everything that must be rebuilt after a context change.
		menuBackground.releaseTexture(null);
		linkButton.releaseTexture(null);
		soundtrackButton.releaseTexture(null);
		for(int i=0; i<7; i++)
		{
			screens[i].releaseTextures(null);
		}

//This clears the textures names before they are loaded again.
		backgroundTexture = 0;
		backgroundTexture4444 = 0;
		// A resource ID of 0 leaves its texture name at 0.
		if(texResId!=0)
		{
			backgroundTexture = loadTexture(activity, gl, texResId, screenHeight, Bitmap.Config.ARGB_8888);
		}
		if(texResId4444!=0)
		{
			backgroundTexture4444 = loadTexture(activity, gl, texResId4444, screenHeight, Bitmap.Config.ARGB_4444);
		}
		
		try
		{
			// Raises the GL thread priority; any exception from this is ignored.
			Thread.currentThread().setPriority(8);
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Measures fps only once: the average from the first menu frame to now; it is also called on
	 * entering a level, where a frameCount of 0 leaves fps at 0.
	 */
	private void updateFps()
	{
		if(fps==0)
		{
			long time = (SystemClock.uptimeMillis()-firstFrameTime);
			// Dividing by 1000.0f keeps the seconds fractional, e.g. 600 frames over 9500 ms gives
			// about 63.2.
			fps = frameCount/(time/1000.0f);
		}
	}
	
	/**
	 * Copies progress counters, medals and per-level progress from native state into the Java
	 * fields that savePreferences writes.
	 */
	private void readNativeState()
	{
		numbJumps = getNumbJumps();
		numbAttempts = getNumbAttempts();
		for(int i=0; i<10; i++)
		{
			medalUnlocked[i] = getMedalUnlocked(i);
		}
		for(int j = 0; j < 4; j++)
		{
			practiceProgress[j] = getProgress(j, true);
			noFlagProgress[j] = getProgress(j, false);
		}
	}
	
	/**
	 * Key names must stay in step with loadPreferences, including the unsuffixed keys for level 0.
	 */
	private void savePreferences()
	{
		prefsEditor.putInt("numbJumps", numbJumps);
		prefsEditor.putInt("numbAttempts", numbAttempts);
		prefsEditor.putBoolean("medal1Unlocked", medalUnlocked[0]);
		prefsEditor.putBoolean("medal2Unlocked", medalUnlocked[1]);
		prefsEditor.putBoolean("medal3Unlocked", medalUnlocked[2]);
		prefsEditor.putBoolean("medal4Unlocked", medalUnlocked[3]);
		prefsEditor.putBoolean("medal5Unlocked", medalUnlocked[4]);
		prefsEditor.putBoolean("medal6Unlocked", medalUnlocked[5]);
		prefsEditor.putBoolean("medal7Unlocked", medalUnlocked[6]);
		prefsEditor.putBoolean("medal8Unlocked", medalUnlocked[7]);
		prefsEditor.putBoolean("medal9Unlocked", medalUnlocked[8]);
		prefsEditor.putBoolean("medal10Unlocked", medalUnlocked[9]);
		prefsEditor.putInt("practiceProgress", practiceProgress[0]);
		prefsEditor.putInt("noFlagProgress", noFlagProgress[0]);
		prefsEditor.putInt("practiceProgress2", practiceProgress[1]);
		prefsEditor.putInt("noFlagProgress2", noFlagProgress[1]);
		prefsEditor.putInt("practiceProgress3", practiceProgress[2]);
		prefsEditor.putInt("noFlagProgress3", noFlagProgress[2]);
		prefsEditor.putInt("practiceProgress4", practiceProgress[3]);
		prefsEditor.putInt("noFlagProgress4", noFlagProgress[3]);
		if(!soundLocked)
		{
			prefsEditor.putBoolean("music", musicOn);
			prefsEditor.putBoolean("soundfx", soundFxOn);
		}

		prefsEditor.putInt("quality", quality);
		prefsEditor.putBoolean("doubleSpeed", doubleSpeed);
		// commit writes to storage synchronously on the calling thread.
		prefsEditor.commit();
	}
	
	/**
	 * Stops and releases the music while remembering its position, saves progress if a level is
	 * running, and drops the wake lock.
	 */
	final void pauseGame()
	{
		wasPlayingOnPause = false;
		if(mediaPlayer!=null)
		{
			wasPlayingOnPause = true;
			pausePosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(screen==7)
		{
			readNativeState();
			savePreferences();
		}
		if(wakeLock!=null&&wakeLock.isHeld())
		{
			wakeLock.release();
		}
	}
	
	final void setMusicVolume(float vol)
	{
		if(mediaPlayer!=null)
		{
			mediaPlayer.setVolume(vol, vol);
		}
	}
	
	/**
	 * Performs every screen change; newScreen is 0 to 6 for a menu or 7 for the native level, and
	 * entering 7 needs gl to be set.
	 */
	final void setScreen(int newScreen)
	{
		final int prev = screen;
		// The field is updated before the side effects run, so code called below already sees the
		// new screen.
		screen = newScreen;
		// Only menu screens own textures here; values -1 and 7 are skipped.
		if(prev>=0&&prev<7) screens[prev].releaseTextures(gl);
		// Leaving a level to the title restarts the menu track; other exits pause the music so it
		// can resume later; either way progress is pulled from native code and saved.
		if(prev==7)
		{
			if(newScreen==0)
			{
				playTrack(R.raw.menutrack, true);
			}
			else if(mediaPlayer!=null&&mediaPlayer.isPlaying()) mediaPlayer.pause();
			readNativeState(); //Retrieve level progress.
			savePreferences(); //Save level progress to prefs.
		}
		// Returning from options to a menu, or leaving achievements, restarts the menu track.
		if((prev==2&&newScreen!=7)||prev==6)
		{
			playTrack(R.raw.menutrack, true);
		}
		if(newScreen==7)
		{
			updateFps();
			if((prev==2&&(practiceMode||currentTrack!=R.raw.practicetrack))&&mediaPlayer!=null) mediaPlayer.start(); //Resume when coming from the options screen, unless the practice track is loaded outside practice mode.
			// Restores the full-screen projection and the GL state the native game draws with,
			// since menu screens may have changed it.
			gl.glViewport(0,0,screenWidth,screenHeight);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glOrthof(0,screenWidth,0,screenHeight,0,1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glEnable(GL10.GL_TEXTURE_2D);
			// The background texture bound here is the one drawFrame draws with.
			if(quality==0)
			{
				gl.glBindTexture(GL10.GL_TEXTURE_2D, backgroundTexture);
			}
			else
			{
				gl.glBindTexture(GL10.GL_TEXTURE_2D, backgroundTexture4444);
			}
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glClearColor(0.15f, 0.47f, 0.47f, 1.0f);
			if(useVertexArrays)
			{
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			else
			{
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			
			if(wakeLock!=null&&!wakeLock.isHeld())
			{
				wakeLock.acquire();
			}
		}
		else
		{
			if(wakeLock!=null&&wakeLock.isHeld())
			{
				wakeLock.release();
			}
			// Each menu screen is told which screen it came from.
			screens[newScreen].onEnter(prev);
		}
	}
	
	/**
	 * Loads a raw resource into the shared MediaPlayer, reusing it when it exists, and starts it
	 * if autoStart is set; with music off it only records the track.
	 */
	final void playTrack(final int track, final boolean autoStart)
	{
		currentTrack = track;
		if(musicOn)
		{
			if(mediaPlayer==null)
			{
				mediaPlayer = MediaPlayer.create(activity, track);
			}
			else
			{
				// Reusing the player needs reset, then a data source, then prepare before it can
				// start.
				mediaPlayer.reset();
				AssetFileDescriptor afd = activity.getResources().openRawResourceFd(track);
				if(afd==null) return;
				try
				{
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					mediaPlayer.prepare();
				}
				catch(Exception e)
				{
					// On failure the player is left reset and without a source.
					return;
				}
			}
			// Full volume undoes any mute from setMusicVolume.
			mediaPlayer.setVolume(1, 1);
			// Only the menu and practice tracks loop; a level soundtrack plays once.
			mediaPlayer.setLooping(track==R.raw.menutrack||track==R.raw.practicetrack);
			if(autoStart)
			{
				mediaPlayer.start();
			}
		}
	}
	
	/**
	 * Reads saved progress and settings with defaults for a first run, creates the editor, then
	 * pushes progress into native state so a level starts from the saved values.
	 */
	final void loadPreferences(SharedPreferences prefs)
	{
		numbJumps = prefs.getInt("numbJumps", 0);
		numbAttempts = prefs.getInt("numbAttempts", 0);
		medalUnlocked[0] = prefs.getBoolean("medal1Unlocked", false);
		medalUnlocked[1] = prefs.getBoolean("medal2Unlocked", false);
		medalUnlocked[2] = prefs.getBoolean("medal3Unlocked", false);
		medalUnlocked[3] = prefs.getBoolean("medal4Unlocked", false);
		medalUnlocked[4] = prefs.getBoolean("medal5Unlocked", false);
		medalUnlocked[5] = prefs.getBoolean("medal6Unlocked", false);
		medalUnlocked[6] = prefs.getBoolean("medal7Unlocked", false);
		medalUnlocked[7] = prefs.getBoolean("medal8Unlocked", false);
		medalUnlocked[8] = prefs.getBoolean("medal9Unlocked", false);
		medalUnlocked[9] = prefs.getBoolean("medal10Unlocked", false);
		practiceProgress[0] = prefs.getInt("practiceProgress", 0);
		noFlagProgress[0] = prefs.getInt("noFlagProgress", 0);
		practiceProgress[1] = prefs.getInt("practiceProgress2", 0);
		noFlagProgress[1] = prefs.getInt("noFlagProgress2", 0);
		practiceProgress[2] = prefs.getInt("practiceProgress3", 0);
		noFlagProgress[2] = prefs.getInt("noFlagProgress3", 0);
		practiceProgress[3] = prefs.getInt("practiceProgress4", 0);
		noFlagProgress[3] = prefs.getInt("noFlagProgress4", 0);

	//Music defaults to on; prevMusicOn starts in sync with it.
		prevMusicOn = musicOn = prefs.getBoolean("music", true);
		soundFxOn = prefs.getBoolean("soundfx", true);

		quality = prefs.getInt("quality", 0);
		doubleSpeed = prefs.getBoolean("doubleSpeed", false);
		prefsEditor = prefs.edit();
		setNumbJumps(numbJumps);
		setNumbAttempts(numbAttempts);
		for(int i = 0; i < 10; i++)
		{
			setMedalUnlocked(i, medalUnlocked[i]);
		}
		for(int j = 0; j < 4; j++)
		{
			setProgress(j, true, practiceProgress[j]);
			setProgress(j, false, noFlagProgress[j]);
		}
	}
	
	/**
	 * Sets up the music again after pauseGame released it; on a level or options screen it is left
	 * paused at the saved position, to be started on a later screen change.
	 */
	final void resumeGame()
	{
//Music is in the stopped state while the app is paused. It needs to be restarted.
		resumePending = true;
		if(wasPlayingOnPause)
		{
			playTrack(currentTrack, false);
			if(mediaPlayer!=null)
			{
				mediaPlayer.seekTo(pausePosition);
				if(screen!=2&&screen!=7) mediaPlayer.start();
			}
		}
	}
	
	/**
	 * setScreen(7) runs first so the GL state and wake lock are in place before initGame receives
	 * the textures and the measured fps.
	 */
	final void startLevel(int level)
	{
		this.level = level;
		practiceMode = false;
		setScreen(7);
		initGame(this.level, useVertexArrays, fps, backgroundTexture, backgroundTexture4444);
	}
	
	/**
	 * Turns music and effects off without saving that choice, since soundLocked blocks those keys
	 * in savePreferences.
	 */
	final void disableSound()
	{
		soundLocked = true;
		musicOn = false;
		soundFxOn = false;
	}
	
	/**
	 * Plays at full volume, priority 1, no loop and normal rate, and only while sound effects are
	 * on.
	 */
	final void playSoundEffect(final int soundId)
	{
		if(soundFxOn)
		{
			soundPool.play(soundId, 1, 1, 1, 0, 1);
		}
	}
}
