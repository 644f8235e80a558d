/*
 * Runs a vibration app on a 320-pixel-wide virtual canvas, where each call to Run is one cycle.
 * Run executes the current state's logic before and after painting, sleeps out the rest of the
 * cycle, then applies pending key or touch input. Input handlers on the UI thread only record
 * keys, touch regions and coordinates in shared fields. myProcessKey turns these into menu
 * choices, slider moves or the pending game key tecla_pulsada. changeStatus only sets new_status,
 * which Run copies into status at the end of the cycle. In the game state one step of the chosen
 * vibration pattern plays per cycle, scaled by the intensity slider, and settings persist through
 * saveConfig and loadConfig.
 */
package org.syrorel.massager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

/**
 * Acts as its own surface callback and touch listener; most state is static, so its values are
 * shared by every instance of the view.
 */
public class Sview extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
	/**
	 * Worker started by init or doResume; doStop exits it and sets it to null so the next doResume
	 * builds a fresh one.
	 */
	public mThread thread;
	private Handler mhandler;
	/**
	 * While true the menu neither draws nor reacts to input; myProcessKey sets it when asking the
	 * activity for the help dialog.
	 */
	public boolean dialogActive;
	/**
	 * Used as the height of each soft key touch box, whose bottom sits 5 pixels above the virtual
	 * bottom edge.
	 */
	private static final int AD_HEIGHT = 52;

	//visible area of the screen
	Rect recVirtual = new Rect(0, 0, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
	/**
	 * Target rectangle of the whole view; repaint stretches recVirtual onto it when the sizes
	 * differ.
	 */
	Rect recReal = new Rect();
	/**
	 * Last touch point in virtual coordinates; -1,-1 means nothing is pending, which Run detects
	 * as the sum -2.
	 */
	private int touchMoveX = -1, touchMoveY = -1;
	private static final String TAG = "Sview";
	/**
	 * Written by onKeyDown on the UI thread and cleared by myProcessKey or changeStatus; -1 means
	 * no key.
	 */
	protected static int keypressed = -1;
	/**
	 * Id of the touch box hit on the last ACTION_DOWN (a tTOUCH_ value), or -1 when none.
	 */
	protected static int regionPressed = -1;
	/**
	 * True while a finger is inside the game's slider band, y 290 to 350 in virtual pixels;
	 * ACTION_UP clears it.
	 */
	static boolean sliderPressed = false;
	static Random rnd = new Random(System.currentTimeMillis());
	//****** TOUCH *****
	static final int TL_BARRA = 0,
			TL_RADIO = 1,
			TL_BOTON = 2,
			TL_BUBBLES = 3,
			TL_LAST = 6,
			TL_PADLOCK = 5;
	/**
	 * Status value of the soft key row, which onTouch checks in every state once the soft label
	 * transition is over.
	 */
	static final int tSTAT_SOFTKEYS = 0;
	final static int tTOUCH_SOFTKEY1 = 1001,
			tTOUCH_SOFTKEY2 = 1002,
			tTOUCH_BUTTON = 1003;
	// each row: status, then groups of (id, left, top, right, bottom)
	static final int[][] TouchRegions = {
			{tSTAT_SOFTKEYS, tTOUCH_SOFTKEY1, 5, 375, 125, 427, tTOUCH_SOFTKEY2,
					195, 375, 315, 427},
			{Sview.STAT_GAME, tTOUCH_BUTTON, 0, 320 - 145, 320, 320 - 95},

	};
	//********************************************************************
	private static final int VIRTUAL_WIDTH = 320;
	/**
	 * Not final: onSizeChanged recomputes it from the view height divided by Main.scale, so only
	 * the width stays fixed at 320.
	 */
	private static int VIRTUAL_HEIGHT = 480;
	static Bitmap imgaux;
	static Bitmap imgaux2;
	static Bitmap imgaux3;
	static Bitmap tiles[];
	Bitmap img;
	/**
	 * Off-screen canvas drawing into img at virtual size; each frame is painted here first and
	 * then copied to the surface.
	 */
	Canvas gr;
	/**
	 * Shared decode options; init turns density scaling off so bitmaps keep their pixel size on
	 * the fixed virtual canvas.
	 */
	private static BitmapFactory.Options bfOpt = new BitmapFactory.Options();

	/* CAMBIA ESTADOS ******************************************************************************************************************/
	static final int STAT_EULA = 0,
			STAT_SETUP = 1,
			STAT_SOUNDASK = 2,
			STAT_SPLASH = 3,
			STAT_MENU = 4,
			STAT_OPTIONS = 5,
			STAT_END = 6,
			STAT_INIGAME = 7,
			STAT_INILEVEL = 8,
			STAT_HELP = 9,
			STAT_SCORES = 10,
			STAT_GAME = 11,
			STAT_PAUSE = 12,
			STAT_WINNER = 13,
			STAT_GAMEOVER = 14;

	/* CONTROL DE TECLAS ******************************************************************************************************************/
	static final int KEY_SELECT = 1,
			KEY_UP = 2,
			KEY_DOWN = 3,
			KEY_LEFT = 4,
			KEY_RIGHT = 5,
			KEY_SOFT1 = 6,
			KEY_SOFT2 = 7,
			KEY_BACK = 8,
			KEY_0 = 48,
			KEY_1 = 49,
			KEY_2 = 50,
			KEY_3 = 51,
			KEY_4 = 52,
			KEY_5 = 53,
			KEY_6 = 54,
			KEY_7 = 55,
			KEY_8 = 56,
			KEY_9 = 57;
	private static int canvasWidth;
	private static int canvasHeight;

	/**
	 * new_status is the requested state, status the one running this cycle and old_status the
	 * previous one; Run moves new_status into status after input handling.
	 */
	static int new_status;
	static int old_status;
	static int status;
	static Paint color;
	static final boolean DOBLEBUFFER = true;
	static final int TIME_INTERVAL = 50;//number of millisecs that lasts each cycle
	/**
	 * Milliseconds the current cycle should last; each state sets it in ejecutaLogica and Run
	 * subtracts the time already spent.
	 */
	static int canvasSleep;
	static long canvasMilis;
	static long ticks;
	/**
	 * Set by Run and menu_proccessKey before repaint; paint draws only while it is true and then
	 * clears it.
	 */
	private static boolean canvasPaint = false;
	/**
	 * Bit flags for drawImage: TOP and LEFT add no shift, HCENTER and VCENTER shift by half the
	 * image, RIGHT and BOTTOM by its full size.
	 */
	public static final int TOP = 16,
			HCENTER = 1,
			BOTTOM = 32,
			VCENTER = 2,
			BASELINE = 64,
			LEFT = 4,
			RIGHT = 8;
	public static final int SOUND_CLICK = R.raw.snd_click;
	public static final int SOUND_LOADING = R.raw.snd_inicio;
	Paint pguia;
	Paint pcenter;
	Paint paintGray;
	/**
	 * True when the real width differs from 320; touches are then scaled down and frames scaled
	 * up.
	 */
	boolean isWindowsScaled;
	MediaPlayer mpMusic, mpEffect;
	static int countTrans;
	private static Activity main;
	private SurfaceHolder mHolder;
	static boolean onlyDrawGR = false;
	static boolean show_noise = true;
	static int noise_idx = 0;
	static int[] noise_ticks = {15, 1, 5, 2, 5, 1, 3, 5, 1, 2, 1, 1, 2, 2, 1, 3, 3, 20, 2, 30};
	//Bubble's section
	static final int bubbleNum = 8;
	int[] bubbleSpr;
	float[] bubbleX, bubbleY, bubbleA, bubbleV, bubbleR;
	//Music config
	static boolean conf_music = true,
			conf_vibration = true;
	/**
	 * Dialog progress in the EULA state: 0 means the dialog must be requested, 1 that the request
	 * was sent, 2 lets ejecutaLogica move on. It is saved in the config file.
	 */
	public static int EULAstate = 0;
	final int countSplashMax = 10;
	final int countInitGameMax = 15;
	final int countGameMax = 8;
	/**
	 * Toggled by KEY_SELECT in the game; while false no vibration is issued and the caption shows
	 * the off text.
	 */
	static boolean vibraOn = true;
	/**
	 * time_vibra is the intensity from 0 to 200 and also the knob's x offset; vibra_current is the
	 * chosen program, vibra_idx the pattern actually playing and offset the step within it.
	 */
	static int time_vibra = 120,
			vibra_idx = 0,
			vibra_current = 0,
			offset = 0;
	/**
	 * When true, game input other than soft key 1 is ignored, the screen is dimmed and the soft
	 * labels are hidden.
	 */
	static boolean padlock = false;
	//Program section
	static final int[][] vibra_prog = {
			{50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 0, 0, 0, 0, 0},
			{75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 0, 0, 0, 0, 0},
			{100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 0, 0, 0, 0, 0},

			{50, 50, 50, 50, 50, 0, 0, 0, 50, 50, 50, 50, 50, 0, 0, 0, 50, 50, 50, 50, 50, 0, 0, 0},
			{75, 75, 75, 75, 75, 0, 0, 0, 75, 75, 75, 75, 75, 0, 0, 0, 75, 75, 75, 75, 75, 0, 0, 0},
			{100, 100, 100, 100, 100, 0, 0, 0, 100, 100, 100, 100, 100, 0, 0, 0, 100, 100, 100, 100, 100, 0, 0, 0},

			{1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 15, 17, 20, 23, 25, 27, 30, 32, 35, 37, 40, 42, 45, 47, 50, 55, 60, 65,
					70, 75, 77, 79, 82, 84, 86, 88, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 99, 100, 95, 90, 85, 80, 75,
					70, 65, 60, 55, 50, 45, 40, 35, 30, 25, 20, 15, 10, 5, 0, 0, 0, 0},
			{1, 2, 4, 6, 8, 10, 15, 20, 25, 30, 35, 40, 45, 50, 60, 70, 77, 82, 86, 90, 92, 94, 96, 98, 100, 95, 90, 85, 80, 70, 60, 50, 30, 20, 10, 0},
			{5, 10, 15, 20, 25, 30, 40, 50, 70, 80, 85, 90, 95, 97, 99, 100, 90, 80, 70, 50, 30, 10},
			{10, 30, 50, 70, 80, 100, 80, 50, 10, 0, 10, 30, 50, 70, 80, 100, 80, 50, 10, 0},
			// last program: pattern picked at random each cycle
			{0},
	};
	/**
	 * Index into mg_txt, mg_img and mg_links of the entry shown as menu item 4; inicializaMainMenu
	 * picks it at random and case 4 opens the matching link.
	 */
	private static int mg_num = 0;
	private static int[] mg_txt = {
			R.string.kMG_SUDOKU,
			R.string.kMG_MINES,
			R.string.kMG_EBOOKOPT,
			R.string.kMG_FISHING,
			R.string.kMG_HUNTER,
			R.string.kMG_MOREGAMES
	};
	private static int[] mg_img = {
			R.drawable.menumg_sudoku,
			R.drawable.menumg_mines,
			R.drawable.menumoregames,
			R.drawable.menumoregames,
			R.drawable.menumoregames,
			R.drawable.menumoregames
	};
	private static String[] mg_links = {
			"market://details?id=com.example.sudoku",
			"market://details?id=com.example.mines",
			"market://details?id=com.example.ebookoptimizer",
			"market://details?id=com.example.fishing",
			"market://details?id=com.example.hunter",
			"market://search?q=pub:ExamplePublisher",
	};
	/**
	 * Slot numbers for setSoftLabel: 1 is the left label, 2 the right one.
	 */
	private static int SOFT_KEY_1 = 1, SOFT_KEY_2 = 2;
	/**
	 * Length in cycles of a soft label change; taps on soft keys count only once softLabelTicks
	 * exceeds it.
	 */
	private static final int softLabelMaxTicks = 6;
	public static final int menu_MAXOPC = 15;
	public static int[] menu_idx;
	/**
	 * For each entry, the index of the text currently shown among its alternatives.
	 */
	public static int[] menu_subopc;
	public static int menu_num;
	public static int menu_sel;
	public static Bitmap menu_img, menu_imgGray;
	public static int menu_img_h;
	public static String[][] menu_opc;
	public static Bitmap[][] menu_opcImg;
	public static boolean menu_selection = true;
	/**
	 * Touch boxes (left, top, right, bottom) of the menu entries, filled by menu_paint only once
	 * the slide-in animation is over.
	 */
	public static int[][] menuRegions;
	public static int menu_incY = 10;
	public static int menuTxtIncY;
	/**
	 * True while the menu entries slide in; menu_proccessKey ignores all keys until it ends.
	 */
	public static boolean animationOn;
	public static int animationTick;
	public static Paint pmenu;

	/**
	 * Index 0 is shown when vibration is off and index n+1 names program n, so this list has one
	 * more entry than vibra_prog.
	 */
	int[] textos = {R.string.kOFF, R.string.kPROGRAM0, R.string.kPROGRAM1, R.string.kPROGRAM2,
			R.string.kPROGRAM3, R.string.kPROGRAM4, R.string.kPROGRAM5, R.string.kPROGRAM6, R.string.kPROGRAM7,
			R.string.kPROGRAM8, R.string.kPROGRAM9, R.string.kPROGRAM10};

	/**
	 * The context must be an Activity that also implements Handler.Callback, or the casts throw;
	 * messages sent to mhandler reach that activity.
	 */
	public Sview(Context context, AttributeSet attr) {
		super(context, attr);
		main = (Activity) context;
		mhandler = new Handler((Handler.Callback) main);
	}

	public Sview(Context context) {
		super(context);
		main = (Activity) context;
		mhandler = new Handler((Handler.Callback) main);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		realWidth = w;
		realHeight = h + 1;
		// The virtual height follows the screen's aspect, e.g. h 800 with Main.scale 1.5 gives 533
		// - 1 = 532.
		VIRTUAL_HEIGHT = (int) (h / Main.scale) - 1;
		isWindowsScaled = (realWidth != VIRTUAL_WIDTH);
		recReal.set(0, 0, realWidth, realHeight);
		recVirtual.set(0, 0, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		canvasWidth = VIRTUAL_WIDTH;
		canvasHeight = VIRTUAL_HEIGHT;
		//prepare touch references
		TouchRegions[0][3] = VIRTUAL_HEIGHT - 5 - AD_HEIGHT;
		TouchRegions[0][5] = VIRTUAL_HEIGHT - 5;
		TouchRegions[0][8] = VIRTUAL_HEIGHT - 5 - AD_HEIGHT;
		TouchRegions[0][10] = VIRTUAL_HEIGHT - 5;
		// A zero-sized layout pass skips init, since creating the frame bitmap with a zero
		// dimension would throw.
		if (w > 0 && h > 0) {
			init();
		}
	}

	private static int realWidth;
	private static int realHeight;
	float roffset;

	/**
	 * Runs on every positive size change, so it rebuilds the frame buffer and paints and resets
	 * the state machine to STAT_EULA each time; the thread is created only when none exists.
	 */
	public void init() {
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);

		bfOpt.inScaled = false;

		img = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		gr = new Canvas(img);
		gr.setDensity(DisplayMetrics.DENSITY_MEDIUM);
		setOnTouchListener(this);
		setFocusableInTouchMode(true);
		this.setFocusable(true);

		/* SOUNDS ***************************************************************/
		soundVolume(100);

		//Paint to draw images gray
		paintGray = new Paint();
		// Saturation 0 turns every pixel gray; menu_reset draws through paintGray to make the
		// background of unselected entries.
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorFilter f = new ColorMatrixColorFilter(cm);
		paintGray.setColorFilter(f);
		// Paint to draw guides
		pguia = new Paint();
		pguia.setColor(Color.BLACK);
		pguia.setAlpha(80);
		color = new Paint();
		color.setColor(Color.WHITE);
		color.setTextSize(16);
		color.setFakeBoldText(true);
		color.setAntiAlias(true);
		pcenter = new Paint();
		pcenter.setTextAlign(Paint.Align.CENTER);
		pcenter.setTextSize(16);
		pcenter.setFakeBoldText(true);
		pcenter.setAntiAlias(true);
		//init variables
		new_status = STAT_EULA;
		status = STAT_EULA;
		if (thread == null) {
			thread = new mThread(this, mHolder);
			thread.getThreadGroup().setMaxPriority(Thread.MAX_PRIORITY);
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}

	//********************************************************************
	//*****           SURFACE VIEW
	//********************************************************************
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Log.v(TAG, "surfaceChanged start");
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.v(TAG, "surfaceCreated start");
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.v(TAG, "surfaceDestroyed start");
	}

	//********************************************************************
	//*****             MAIN THREAD
	//********************************************************************
	protected void doPause() {
		Log.v(TAG, "doPause start");
		// Stops the cycle and pauses music; the thread object is kept so doResume can unpause it.
		thread.pause();
		soundPause();
	}

	protected void doResume() {
		Log.d(TAG, "doResume start");
		// A dialog request still pending goes back to 0, so the EULA state asks for it again after
		// a resume.
		if (EULAstate == 1) {
			EULAstate = 0;
		}
		soundResume();
		// doStop leaves thread null, so a resume after a stop starts a new worker.
		if (thread != null) {
			thread.unpause();
		} else {
			thread = new mThread(this, mHolder);
			thread.getThreadGroup().setMaxPriority(Thread.MAX_PRIORITY);
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}

	protected void doStart() {
		Log.v(TAG, "doStart start");
	}

	protected void doStop() {
		Log.v(TAG, "doStop start");
		soundStop();
		thread.exit();
		// Dropping the reference lets doResume create a replacement.
		thread = null;
	}

	protected void doRestart() {
		Log.v(TAG, "doRestart start");
	}

	public void doExit() {
		Log.v(TAG, "doExit start");
		// STAT_WINNER has no case in ejecutaLogica, so a cycle that still runs after this does no
		// state logic.
		changeStatus(STAT_WINNER);
		thread.exit();

		soundStop();
		// RESULT_OK goes back to whatever started the activity before it closes.
		main.setResult(Activity.RESULT_OK);
		main.finish();
	}

	//********************************************************************
	//*****             KEYBOARD
	//********************************************************************
	public boolean onKeyDown(int key, KeyEvent e) {
		// Only key-down actions are mapped; mapped keys are consumed, and all others go back to
		// the framework by returning false.
		if (e.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		switch (key) {
			// Maps hardware keys to the KEY_ codes read by myProcessKey; digits keep their
			// character values 48 to 57.
			case KeyEvent.KEYCODE_DPAD_CENTER:
				keypressed = KEY_SELECT;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				keypressed = KEY_UP;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				keypressed = KEY_DOWN;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				keypressed = KEY_LEFT;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				keypressed = KEY_RIGHT;
				break;
			case KeyEvent.KEYCODE_SEARCH:
				keypressed = KEY_SOFT2;
				break;
			case KeyEvent.KEYCODE_0:
				keypressed = KEY_0;
				break;
			case KeyEvent.KEYCODE_1:
				keypressed = KEY_1;
				break;
			case KeyEvent.KEYCODE_2:
				keypressed = KEY_2;
				break;
			case KeyEvent.KEYCODE_3:
				keypressed = KEY_3;
				break;
			case KeyEvent.KEYCODE_4:
				keypressed = KEY_4;
				break;
			case KeyEvent.KEYCODE_5:
				keypressed = KEY_5;
				break;
			case KeyEvent.KEYCODE_6:
				keypressed = KEY_6;
				break;
			case KeyEvent.KEYCODE_7:
				keypressed = KEY_7;
				break;
			case KeyEvent.KEYCODE_8:
				keypressed = KEY_8;
				break;
			case KeyEvent.KEYCODE_9:
				keypressed = KEY_9;
				break;
			case KeyEvent.KEYCODE_HOME:
				keypressed = KEY_SOFT1;
				break;
			default:
				return false;
		}
		return true;
	}

	//********************************************************************
	//*****             TOUCH
	//********************************************************************
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw pixels become virtual ones, e.g. x 480 on a 480-wide view gives 480*320/480
				// = 320.
				touchMoveX = (int) event.getX();
				touchMoveY = (int) event.getY();
				if (isWindowsScaled) {
					touchMoveX = touchMoveX * VIRTUAL_WIDTH / realWidth;
					touchMoveY = touchMoveY * VIRTUAL_HEIGHT / realHeight;
				}
				int x = touchMoveX, y = touchMoveY;
				// A row applies when it belongs to the current state, or is the soft key row and
				// the label transition has ended. Each group of five after the status holds id,
				// left, top, right and bottom, tested with half-open bounds. Example in STAT_GAME:
				// (160, 200) lies in 0..320 by 175..225 and sets tTOUCH_BUTTON.
				for (int pos, i = 0; i < TouchRegions.length; i++) {
					if (TouchRegions[i][0] == status || (TouchRegions[i][0] == tSTAT_SOFTKEYS && softLabelTicks > softLabelMaxTicks)) {
						for (pos = 1; pos < TouchRegions[i].length; pos += 5) {
							if (x >= TouchRegions[i][pos + 1] && x < TouchRegions[i][pos + 3] && y >= TouchRegions[i][pos + 2] && y < TouchRegions[i][pos + 4]) {
								regionPressed = TouchRegions[i][pos];
								// Outside the game the point is cleared, so menu_proccessKey does
								// not also treat a soft key tap as an entry tap; in the game it is
								// kept for the slider.
								if (status != STAT_GAME) {
									touchMoveX = -1;
									touchMoveY = -1;
								}
								return true;
							}
						}
						//han pulsado fuera de un boton ...
						if (status == STAT_GAME && touchMoveY >= 290 && touchMoveY <= 350) {
							sliderPressed = true;
							return true;
						}
						// Only a miss in the soft key row, which is row 0, goes on to the rows of
						// the current state; a miss in a state row ends the search.
						if (i != 0) {
							return false;
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				touchMoveX = (int) event.getX();
				touchMoveY = (int) event.getY();
				if (isWindowsScaled) {
					touchMoveX = touchMoveX * VIRTUAL_WIDTH / realWidth;
					touchMoveY = touchMoveY * VIRTUAL_HEIGHT / realHeight;
				}
				if (status == STAT_GAME && touchMoveY >= 290 && touchMoveY <= 350) {
					sliderPressed = true;
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// The coordinates stay set, so the next Run still calls myProcessKey, which clears
				// them.
				sliderPressed = false;
				break;
		}
		return false;
	}

	//Cada ciclo de canvas
	public void Run() {
		canvasMilis = System.currentTimeMillis();
		// ejecutaLogica runs twice per cycle, with false before the frame is painted and true
		// after, so a state can load resources in one pass and switch state in the other.
		ejecutaLogica(false);
		softLabelTick();
		canvasPaint = true;
		repaint();
		ejecutaLogica(true);
		//espera hasta que acabe el ciclo.
		canvasSleep -= (int) (System.currentTimeMillis() - canvasMilis);
		if (canvasSleep > 0) {
			mySleep(canvasSleep);
		}
		// Input is handled after both logic passes and the sleep, so a game key stored in
		// tecla_pulsada acts in the next cycle's first pass.
		if (keypressed != -1 || regionPressed != -1 || (touchMoveX + touchMoveY != -2 || sliderPressed)) {
			myProcessKey(keypressed);
		}
		// A changeStatus request takes effect only here, so the whole cycle sees a single state.
		old_status = status;
		status = new_status;
	}

	private void repaint() {
		// mHolder is set by init, so nothing is drawn before the first positive size.
		if (mHolder != null) {
			paint(gr);
			Canvas canvas = mHolder.lockCanvas();
			if (canvas != null) {
				// Without scaling the 320-wide buffer is copied 1:1; otherwise drawBitmap
				// stretches recVirtual onto recReal.
				if (!isWindowsScaled) {
					canvas.drawBitmap(img, 0, 0, null);
				} else {
					canvas.drawBitmap(img, recVirtual, recReal, null);
				}
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	private void paint(Canvas gr) {
		// Draws only on request; a repaint without a new request posts the off-screen frame
		// unchanged.
		if (canvasPaint) {
			if (!onlyDrawGR) {
				switch (status) {
					case STAT_SETUP:
						// STAT_SETUP and STAT_END show imgaux centered on black; STAT_END loads
						// the logo into imgaux during its first logic pass.
						gr.drawRGB(0, 0, 0);
						gr.drawBitmap(imgaux, (canvasWidth - imgaux.getWidth()) / 2, (canvasHeight - imgaux.getHeight()) / 2, null);
						break;
					case STAT_END:
						gr.drawRGB(0, 0, 0);
						gr.drawBitmap(imgaux, (canvasWidth - imgaux.getWidth()) / 2, (canvasHeight - imgaux.getHeight()) / 2, null);
						break;
					case STAT_MENU:
						// While a dialog is up the menu frame is left as last drawn.
						if (!dialogActive) {
							drawImage(gr, imgaux, canvasWidth / 2, 0, HCENTER | TOP);
							drawTitle();
							menu_paint(gr);
						}
						break;
					case STAT_GAMEOVER:
						return;
					case STAT_GAME: {
						drawImage(gr, imgaux, canvasWidth / 2, 0, HCENTER | TOP);
						drawTitle();
						int despY = 200, slider_y = 320, slider_size = 40;
						int prog;
						// prog selects the caption in textos: 0 while off, otherwise the program
						// number plus one.
						if (vibraOn) {
							prog = vibra_current + 1;
						} else {
							prog = 0;
						}
						drawImage(gr, imgaux3, canvasWidth / 2, despY, VCENTER | HCENTER);

						color.setTextAlign(Paint.Align.CENTER);
						color.setColor(Color.BLACK);
						// Each caption is drawn twice, black one pixel down and right and then
						// white, to give a shadow.
						gr.drawText(getText(textos[prog]), canvasWidth / 2, despY + 9, color);
						color.setColor(Color.WHITE);
						gr.drawText(getText(textos[prog]), canvasWidth / 2 - 1, despY + 8, color);
						color.setTextAlign(Paint.Align.LEFT);
						color.setColor(Color.YELLOW);
						gr.drawText(getText(R.string.kM_PATTERN), (canvasWidth - imgaux3.getWidth()) / 2 + 2, despY - 30, color);

						despY = 60;
						// despY is reused as the slider's left reference: the knob is drawn at x =
						// 60 + time_vibra, so intensity 0..200 spans x 60..260, the same mapping
						// myProcessKey uses while dragging.
						drawImage(gr, tiles[TL_BARRA], canvasWidth / 2, slider_y, VCENTER | HCENTER);
						//rango
						color.setTextAlign(Paint.Align.RIGHT);
						color.setColor(Color.BLACK);
						gr.drawText(getText(R.string.kM_INTENSIDAD), canvasWidth - despY + 10 + 1, slider_y + slider_size + 1, color);
						color.setColor(Color.YELLOW);
						gr.drawText(getText(R.string.kM_INTENSIDAD), canvasWidth - despY + 10, slider_y + slider_size, color);
						color.setAlpha(127);
						// The translucent bar runs from 18 pixels left of the track start to the
						// knob, showing the current intensity.
						gr.drawRect(despY - 18, slider_y - 6, despY + time_vibra, slider_y + 6, color);
						color.setAlpha(256);
						drawImage(gr, tiles[TL_RADIO], despY + time_vibra, slider_y, VCENTER | HCENTER);

						// The dim layer is drawn before the padlock icon, so the icon stays bright
						// while the rest is darkened.
						if (padlock) {
							gr.drawARGB(130, 0, 0, 0);
						}
						gr.drawBitmap(tiles[TL_PADLOCK], 8, canvasHeight - 55, null);
					}
					break;
				}
				// Soft labels are hidden while locked, but soft key 1 still toggles the lock.
				if (!padlock) {
					softLabelDraw(gr);
				}
			}
			canvasPaint = false;
		}
	}

	/**
	 * paint is false for the pass before painting and true for the pass after; each case picks the
	 * pass that does its work and sets canvasSleep for the cycle.
	 */
	public void ejecutaLogica(boolean paint) {
		switch (status) {
			case STAT_EULA:
				// EULAstate is compared with status constants, so 0 here means the dialog is still
				// to be requested and 2 means it was dealt with. The config is read first, so a
				// saved 2 skips the dialog.
				if (EULAstate == STAT_EULA) {
					loadConfig();
				}
				if (EULAstate == STAT_EULA) {
					EULAstate++;
					// Message 1 goes to the activity's Handler.Callback; moving EULAstate to 1
					// keeps it from being sent every cycle.
					mhandler.sendEmptyMessage(1); //Muestra el dialogo
				}
				if (EULAstate == STAT_SOUNDASK) {
					changeStatus(STAT_SOUNDASK);
				}
				break;
			case STAT_SETUP:
				if (!paint) {
					// Images are loaded only on the first pass, and the loading sound is started
					// and paused at once.
					if (imgaux == null) {
						imgaux = LoadImage(R.drawable.nglogo);
						imgaux2 = LoadImage(R.drawable.noise);
						soundPlay(SOUND_LOADING, 0, 50);
						soundPause();
					}
				} else {
					changeStatus(STAT_SOUNDASK);
				}
				// A 2000 ms cycle keeps the logo on screen before the post-paint pass moves on.
				canvasSleep = 2000;
				break;
			case STAT_SOUNDASK:
				if (!paint) {
					// A 500 ms pause comes first, then loading padded to at least 500 ms: loading
					// that took 120 ms sleeps 380 more.
					mySleep(500);
					long timeWait = System.currentTimeMillis();
					loadConfig();
					// The splash images are dropped before the tiles are decoded.
					disposeImageAux();
					initializeAppli();
					//espera hasta que acabe
					timeWait = System.currentTimeMillis() - timeWait;
					if (timeWait < 500) {
						mySleep(500 - timeWait);
					}
					changeStatus(STAT_SPLASH);
				}
				canvasSleep = 0;
				break;
			case STAT_SPLASH:
				// Work happens after the first frame in this state is painted: menu images are
				// loaded, the config is saved and the menu is built with empty soft labels. Loop
				// argument 0 makes the music repeat.
				if (paint) {
					imgaux = LoadImage(R.drawable.bgrnd);
					imgaux2 = LoadImage(R.drawable.titulo);
					imgaux3 = LoadImage(R.drawable.menubg);

					saveConfig();
					setSoftLabel(SOFT_KEY_1, 0);
					setSoftLabel(SOFT_KEY_2, 0);
					//INITIALIZE MAIN MENU
					inicializaMainMenu();
					soundPlay(R.raw.chillout, 0);
					changeStatus(STAT_MENU);
				}
				canvasSleep = 60;
				break;
			case STAT_MENU:
				canvasSleep = 60;
				break;
			case STAT_END:
				if (!paint) {
					soundStop();
					mySleep(250);
					// The Now fields are set directly, skipping the label slide, so no button
					// shows on the exit screen.
					softLabelLeftNow = " ";
					softLabelRightNow = " ";
					imgaux = LoadImage(R.drawable.nglogo);
					canvasSleep = 0;
				} else {
					saveConfig();
					// The logo stays for two seconds before the activity closes.
					mySleep(2000);
					status = STAT_EULA;
					doExit();
				}
				break;
			case STAT_GAME:
				if (!paint) {
					// KEY_SELECT to KEY_RIGHT toggle vibration, step the intensity by 20 within
					// 0..200, or move to the previous or next program, wrapping around. A new
					// program restarts at offset 0.
					ticks++;
					// tecla_pulsada was stored by myProcessKey in the previous cycle; it is reset
					// below so each press acts once.
					if (tecla_pulsada != -1) {
						soundPlayEffect(SOUND_CLICK, 50);
						if (tecla_pulsada == KEY_SELECT) {
							vibraOn = !vibraOn;
						} else if (tecla_pulsada == KEY_UP) {
							if ((time_vibra += 20) > 200) {
								time_vibra = 200;
							}
						} else if (tecla_pulsada == KEY_DOWN) {
							if ((time_vibra -= 20) < 0) {
								time_vibra = 0;
							}
						} else if (tecla_pulsada == KEY_LEFT) {
							if (--vibra_current < 0) {
								vibra_current = vibra_prog.length - 1;
							}
							vibra_idx = vibra_current;
							offset = 0;
						} else if (tecla_pulsada == KEY_RIGHT) {
							if (++vibra_current == vibra_prog.length) {
								vibra_current = 0;
							}
							vibra_idx = vibra_current;
							offset = 0;
						}
					}
					tecla_pulsada = -1;
				} else {
					// One pattern step per cycle: offset advances and wraps at the pattern's end.
					// For the last program, a new pattern index is then drawn at random from all
					// rows, including that last one-step row.
					if (vibraOn) {
						offset++;
						if (offset >= vibra_prog[vibra_idx].length) {
							offset = 0;
							if (vibra_current == vibra_prog.length - 1) {
								vibra_idx = rnd.nextInt(vibra_prog.length);
							}
						}
						// Duration in ms, e.g. time_vibra 120 with step 100 gives 120*100/200 =
						// 60, then 50*60/100 = 30 ms, inside the 50 ms cycle. A step of 0 gives no
						// vibration.
						int time = time_vibra * vibra_prog[vibra_idx][offset] / 200;
						time = 50 * time / 100;
						if (time > 50) {
							time = 50;
						}
						vibraInit(time);
					}
					canvasSleep = TIME_INTERVAL;
				}
				break;

		}
    }

	/**
	 * Game key waiting for the next pre-paint pass of STAT_GAME; -1 when none.
	 */
	int tecla_pulsada = -1;

	/**
	 * The parameter is Run's copy of the static keypressed, which is cleared at once. Input is
	 * handled only when no state change is pending, and only then are the region and touch point
	 * cleared.
	 */
	public void myProcessKey(int keypressed) {
		this.keypressed = -1;
		if (status == new_status) {
			int key = keypressed;
			switch (status) {
				case STAT_MENU:
					if (dialogActive || animationOn) {
						return;
					}
					// A tap without a key passes the region id; menu_proccessKey may replace it
					// with KEY_SELECT when the tap lands on an entry.
					if (key == -1) {
						key = regionPressed;
					}
					// Soft key 2 acts as select on the highlighted entry.
					if (key == tTOUCH_SOFTKEY2) {
						key = KEY_SELECT;
					}
					// KEY_BACK bypasses menu_proccessKey and becomes KEY_RIGHT, whose value 5 is
					// the exit entry's id, so back leads to STAT_END.
					if (key == KEY_BACK) {
						key = KEY_RIGHT;
					} else {
						key = menu_proccessKey(key);
					}
					// The cases are entry ids from inicializaMainMenu: 1 play, 2 send, 3 help, 4
					// the promoted entry, 5 exit.
					switch (key) {
						case KEY_SELECT:
							soundStop();
							countTrans = 0;
							setSoftLabel(SOFT_KEY_2, R.string.kMSG_BACK);
							changeStatus(STAT_GAME);
							break;
						case 2:
							// Opens a chooser for an email draft, then closes this activity.
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.EMAIL_TEXT));
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.EMAIL_SUBJECT));
							sendIntent.setType("message/rfc822");
							main.startActivity(Intent.createChooser(sendIntent, "eMail"));
							doExit();
							break;
						case 3:
							dialogActive = true;
							mhandler.sendEmptyMessage(Main.MSG_SHOWHELPDIALOG); //Muestra un mensaje de ayuda
							break;
						case 4:
							// Opens the link matching the promoted entry built this time, then
							// closes.
							main.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(mg_links[mg_num])));
							doExit();
							break;
						case 5:
							changeStatus(STAT_END);
							break;
					}
					break;
				case STAT_GAME:
					// In the game, tTOUCH_BUTTON and the soft keys arrive through regionPressed.
					if (key == -1) {
						key = regionPressed;
					}
					if (padlock == false) {
						switch (key) {
							case KEY_SELECT:
							case KEY_UP:
							case KEY_DOWN:
							case KEY_LEFT:
							case KEY_RIGHT:
								// Arrow and select keys are only recorded; ejecutaLogica applies
								// them in the next cycle.
								tecla_pulsada = key;
								break;
							case KEY_BACK:
							case tTOUCH_SOFTKEY2:
								soundPlayEffect(SOUND_CLICK, 50);
								setSoftLabel(KEY_SOFT2, 0);
								// STAT_SPLASH rebuilds the menu, restarts the music and then
								// enters STAT_MENU.
								changeStatus(STAT_SPLASH);
								break;
							// The on-screen button acts like KEY_RIGHT and steps to the next
							// program.
							case tTOUCH_BUTTON:
								tecla_pulsada = KEY_RIGHT;
								break;
							default:
								break;
						}
						if (sliderPressed) {
							// Inverse of the knob position in paint: x 160 gives intensity 100,
							// and positions outside 60..260 leave it unchanged.
							int i = touchMoveX - 60;
							if (i >= 0 && i <= 200) {
								time_vibra = i;
							}
						}
					}
					// Soft key 1 is checked outside the padlock test, so it can always unlock.
					if (key == tTOUCH_SOFTKEY1) {
						soundPlayEffect(SOUND_CLICK, 50);
						padlock = !padlock;
					}
					break;
			}
			regionPressed = -1;
			touchMoveX = -1;
			touchMoveY = -1;
		}
	}

	public void initializeAppli() {
		// Fills tiles in order: six images in TL_LAST (6) slots, so each index matches its TL_
		// constant and slot 4 holds the second bubble.
		int t = 0;
		tiles = new Bitmap[TL_LAST];
		tiles[t++] = LoadImage(R.drawable.barra);
		tiles[t++] = LoadImage(R.drawable.radio);
		tiles[t++] = LoadImage(R.drawable.boton);
		tiles[t++] = LoadImage(R.drawable.bubble1);
		tiles[t++] = LoadImage(R.drawable.bubble2);
		tiles[t++] = LoadImage(R.drawable.padlock);
		System.gc();
	}

	//*******************************************************************
	//****                 DIBUJADO DE BURBUJAS
	//*******************************************************************
	public void drawTitle() {
		// The arrays start zeroed, so every bubble is idle until it spawns.
		if (bubbleX == null) {
			bubbleSpr = new int[bubbleNum];
			bubbleX = new float[bubbleNum];
			bubbleY = new float[bubbleNum];
			bubbleV = new float[bubbleNum];
			bubbleA = new float[bubbleNum];
			bubbleR = new float[bubbleNum];
		}
		for (int i = 0; i < bubbleNum; i++) {
			if (bubbleY[i] <= 0) {
				// An idle bubble gets a 10% chance per frame to start at y 600 with a speed of 2
				// to 12 pixels per frame and a sway radius of twice its speed; bubbles slower than
				// 5 use the second bubble image.
				if (rnd.nextInt(100) >= 90) {
					bubbleX[i] = rnd.nextFloat() * VIRTUAL_WIDTH;
					bubbleY[i] = 600;
					bubbleV[i] = rnd.nextFloat() * 10 + 2;
					bubbleA[i] = rnd.nextFloat() * (float) Math.PI * 2;
					bubbleR[i] = bubbleV[i] * 2;
					bubbleSpr[i] = (bubbleV[i] < 5) ? TL_BUBBLES + 1 : TL_BUBBLES;
				}
			} else {
				// x swings by radius*cos(angle) while the bubble rises by its speed and its angle
				// grows by speed/50.
				float offset = bubbleX[i] + bubbleR[i] * (float) Math.cos(bubbleA[i]);
				drawImage(gr, tiles[bubbleSpr[i]], offset, bubbleY[i], VCENTER | HCENTER);
				bubbleY[i] -= bubbleV[i];
				bubbleA[i] += bubbleV[i] / 50;
			}
		}
		// The title bobs 8 pixels up and down, and one full swing takes 72 frames.
		roffset = 8 * (float) Math.cos(rangle);
		rangle += rangleInc;
		drawImage(gr, imgaux2, canvasWidth / 2, 15 + roffset, HCENTER | TOP);
	}

	// title swing angle; increment of 5 degrees per frame
	float rangle = 0, rangleInc = 0.08726647F;

	//********************************************************************
	//*****             CONFIG
	//********************************************************************
	public static void saveConfig() {
		try {
			// The write order must match loadConfig exactly. Errors are dropped.
			FileOutputStream fo = main.openFileOutput("config.bin", Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fo);
			dos.writeBoolean(conf_music);
			dos.writeBoolean(conf_vibration);
			dos.writeInt(time_vibra);
			dos.writeInt(vibra_current);
			dos.writeInt(EULAstate);
			dos.close();
			fo.flush();
			fo.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads fields in saveConfig's order. A missing file resets the two flags and writes a new
	 * file. A read error keeps the fields read so far, e.g. a file holding only the flags leaves
	 * the old intensity and program.
	 */
	public void loadConfig() {
		FileInputStream fi = null;
		try {
			fi = main.openFileInput("config.bin");
		} catch (Exception e) {
			try {
				conf_music = conf_vibration = true;
				saveConfig();
			} catch (Exception ee) {
			}

			return;
		}
		try {
			DataInputStream dis = new DataInputStream(fi);
			conf_music = dis.readBoolean();
			conf_vibration = dis.readBoolean();
			time_vibra = dis.readInt();
			// vibra_idx follows the program, so playback starts on the saved pattern.
			vibra_idx = vibra_current = dis.readInt();
			EULAstate = dis.readInt();
			dis.close();
		} catch (Exception e) {
			try {
				fi.close();
			} catch (Exception ee) {
			}
		}
	}

	//********************************************************************
	//*****             FUNCIONES
	//********************************************************************

	public static void mySleep(long milis) {
		// Interruptions are swallowed, so the sleep may end early without notice.
		try {
			Thread.sleep(milis);
		} catch (Exception e) {
		}
	}

	public static void changeStatus(int newstatus) {
		// Pending key and region are dropped so input meant for the old state is not handled by
		// the new one; the state itself changes at the end of Run.
		keypressed = regionPressed = -1;
		new_status = newstatus;
	}

	private static void disposeImageAux() {
		// Drops the references to the splash images so their memory can be reclaimed.
		imgaux = imgaux2 = imgaux3 = null;
		System.gc();
	}

	/**
	 * A single space marks an empty label, which softLabelDraw skips; the plain fields are
	 * targets, the Now fields are shown and the Old fields fade out.
	 */
	String softLabelLeft = " ", softLabelRight = " ";
	String softLabelLeftNow = " ", softLabelRightNow = " ";
	String softLabelLeftOld = " ", softLabelRightOld = " ";

	/**
	 * str 0 hides the label; any other value is a string resource id.
	 */
	public void setSoftLabel(int pos, int str) {
		if (pos == SOFT_KEY_1) {
			softLabelLeft = str != 0 ? getText(str) : " ";
		}
		if (pos == SOFT_KEY_2) {
			softLabelRight = str != 0 ? getText(str) : " ";
		}
	}

	/**
	 * Cycles since the last label change; starting at 7, past softLabelMaxTicks, means no
	 * transition plays at first.
	 */
	int softLabelTicks = 7;

	public void softLabelTick() {
		// A change starts a transition: ticks becomes -1, and the increment below brings it to 0.
		if (!softLabelLeftNow.equals(softLabelLeft) || !softLabelRightNow.equals(softLabelRight)) {
			softLabelLeftOld = softLabelLeftNow;
			softLabelRightOld = softLabelRightNow;
			softLabelLeftNow = softLabelLeft;
			softLabelRightNow = softLabelRight;
			softLabelTicks = -1;
		}
		softLabelTicks++;
	}

	Paint pSoftLabel;

	public void softLabelDraw(Canvas gfx) {
		if (pSoftLabel == null) {
			pSoftLabel = new Paint();
			pSoftLabel.setColor(Color.BLACK);
			pSoftLabel.setTextSize(16);
			pSoftLabel.setTextAlign(Paint.Align.CENTER);
			pSoftLabel.setFakeBoldText(true);
			pSoftLabel.setAntiAlias(true);
		}

		boolean transition = false;
		int despY = 0, alpha = 0;
		// During the six transition cycles the new buttons slide up from below while the old ones
		// fade. With a 40-pixel button, despY starts at 45 and drops by 45/6 = 7 per tick to 10,
		// then 0. alpha = 255 - ticks*85, so old labels show only for ticks 0 to 2.
		if (softLabelTicks < softLabelMaxTicks && tiles != null) {
			transition = true;
			despY = tiles[TL_BOTON].getHeight() + 5;
			despY -= despY / softLabelMaxTicks * softLabelTicks;
			alpha = 255 - softLabelTicks * 255 / (softLabelMaxTicks / 2);
		}
		if (!softLabelLeftNow.equals(" ")) {
			drawImage(gfx, tiles[TL_BOTON], 5, canvasHeight - 5 + despY, BOTTOM, pSoftLabel);
			gfx.drawText(softLabelLeftNow, 5 + tiles[TL_BOTON].getWidth() / 2, canvasHeight - 5 + 8 - tiles[TL_BOTON].getHeight() / 2 + despY, pSoftLabel);
		}
		if (!softLabelRightNow.equals(" ")) {
			drawImage(gfx, tiles[TL_BOTON], canvasWidth - 5, canvasHeight - 5 + despY, BOTTOM | RIGHT, pSoftLabel);
			gfx.drawText(softLabelRightNow, canvasWidth - 5 - tiles[TL_BOTON].getWidth() / 2, canvasHeight - 5 + 8 - tiles[TL_BOTON].getHeight() / 2 + despY, pSoftLabel);
		}
		// Old labels are drawn at their resting place with the fading alpha, which is then reset
		// for the next frame.
		if (alpha > 10 & transition) {
			pSoftLabel.setAlpha(alpha);
			if (!softLabelLeftOld.equals(" ")) {
				drawImage(gfx, tiles[TL_BOTON], 5, canvasHeight - 5, BOTTOM, pSoftLabel);
				gfx.drawText(softLabelLeftOld, 5 + tiles[TL_BOTON].getWidth() / 2, canvasHeight - 5 + 8 - tiles[TL_BOTON].getHeight() / 2, pSoftLabel);
			}
			if (!softLabelRightOld.equals(" ")) {
				drawImage(gfx, tiles[TL_BOTON], canvasWidth - 5, canvasHeight - 5, BOTTOM | RIGHT, pSoftLabel);
				gfx.drawText(softLabelRightOld, canvasWidth - 5 - tiles[TL_BOTON].getWidth() / 2, canvasHeight - 5 + 8 - tiles[TL_BOTON].getHeight() / 2, pSoftLabel);
			}
			pSoftLabel.setAlpha(255);
		}
	}

	public static void drawImage(Canvas g, Bitmap i, int posx, int posy, int anchor) {
		drawImage(g, i, posx, posy, anchor, null);
	}

	/**
	 * Example: a 40x20 image at (100, 50) with HCENTER|TOP is drawn at (80, 50); with BOTTOM|RIGHT
	 * it is drawn at (60, 30).
	 */
	public static void drawImage(Canvas g, Bitmap i, int posx, int posy, int anchor, Paint paint) {
		if ((anchor & BOTTOM) != 0) {
			posy -= i.getHeight();
		}
		if ((anchor & RIGHT) != 0) {
			posx -= i.getWidth();
		}
		g.drawBitmap(i, ((anchor & HCENTER) != 0) ? posx - i.getWidth() / 2 : posx,
				((anchor & VCENTER) != 0) ? posy - i.getHeight() / 2 : posy, paint);
	}

	/**
	 * Float version used for the bubbles and the bobbing title; it takes no Paint.
	 */
	public static void drawImage(Canvas g, Bitmap i, float posx, float posy, int anchor) {
		if ((anchor & BOTTOM) != 0) {
			posy -= i.getHeight();
		}
		if ((anchor & RIGHT) != 0) {
			posx -= i.getWidth();
		}
		g.drawBitmap(i, ((anchor & HCENTER) != 0) ? posx - i.getWidth() / 2 : posx,
				((anchor & VCENTER) != 0) ? posy - i.getHeight() / 2 : posy, null);
	}

	/**
	 * Greedy word wrap: each line takes characters while they fit in maxWidth and breaks at the
	 * last space or at a newline. A word with no space before it is cut where it overflows. Each
	 * line steps down by the font spacing.
	 */
	public static void drawMultilineText(Canvas g, String txt, int x, int y, Paint p, int maxWidth) {
		int p0 = 0, p1 = -1, p2 = 0;
		String cad;
		while (p0 < txt.length()) {
			p1 = -1;
			for (p2 = p0; p2 < txt.length(); p2++) {
				// measureText covers the characters p0..p2, so a line ends before the character that
				// overflows. The first character of a line is always taken.
				if (p2 == p0 || p.measureText(txt, p0, p2 + 1) <= maxWidth) {
					if (txt.charAt(p2) == ' ') {
						p1 = p2;
					} else if (txt.charAt(p2) == '\n') {
						p1 = p2;
						break;
					}
				} else {
					break;
				}
			}
			// Example: in "ab cd" where only "ab c" fits, the loop stops at 'd' with p1 on the
			// space, so "ab" is drawn and "cd" starts the next line.
			if (p1 == -1 || p2 >= txt.length()) {
				cad = txt.substring(p0, p2);
				p0 = p2;
			} else {
				cad = txt.substring(p0, p1);
				p0 = p1 + 1;
			}
			g.drawText(cad, x, y, p);
			y += p.getFontSpacing();
		}
	}

	public String getText(int res) {
		return getResources().getString(res);
	}

	public static byte[] LoadFile(int resource) {
		byte[] buffer = null;
		InputStream in;
		try {
			in = main.getResources().openRawResource(resource);
			// The whole raw resource is read into one array sized by available(); null comes back
			// when opening or reading fails.
			buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
		} catch (Exception e) {
		}
		return buffer;
	}

	public static Bitmap LoadImage(int resource) {
		// Decodes with bfOpt, so pixel sizes are kept; main is set by the constructors, so this
		// works only after a view was built.
		return BitmapFactory.decodeResource(main.getApplicationContext().getResources(), resource, bfOpt);
	}

	/* MENU **************************************************************************************************************************************/
	public void inicializaMainMenu() {
		// Builds five entries with ids 1 to 5, each with one text and one icon; entry 4 is one
		// promotion picked at random and remembered in mg_num for its link.
		menu_selection = true;
		menu_reset(true);
		menu_append(1, new int[]{R.string.kM_PLAY}, new int[]{R.drawable.menustart}, 0);
		menu_append(2, new int[]{R.string.kM_SEND}, new int[]{R.drawable.menusuggest}, 0);
		menu_append(3, new int[]{R.string.kM_HELP}, new int[]{R.drawable.menuhelp}, 0);
		mg_num = rnd.nextInt(mg_txt.length);
		menu_append(4, new int[]{mg_txt[mg_num]}, new int[]{mg_img[mg_num]}, 0);
		menu_append(5, new int[]{R.string.kM_EXIT}, new int[]{R.drawable.menuexit}, 0);
	}

	/*
	 * menu_reset
	 */
	public void menu_reset(boolean remove) {
		if (pmenu == null) {
			pmenu = new Paint();
			pmenu.setTextSize(16);
			pmenu.setColor(Color.YELLOW);
			pmenu.setFakeBoldText(true);
			pmenu.setAntiAlias(true);
			pmenu.setTextAlign(Paint.Align.CENTER);
		}
		// Built once: the background plus a grayscale copy drawn through paintGray, used for
		// unselected entries.
		if (menu_img == null) {
			menu_img = LoadImage(R.drawable.menubg);
			menu_imgGray = Bitmap.createBitmap(menu_img.getWidth(), menu_img.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(menu_imgGray);
			c.setDensity(DisplayMetrics.DENSITY_MEDIUM);
			c.drawBitmap(menu_img, 0, 0, paintGray);
			menu_img_h = menu_img.getHeight();
		}
		// remove clears all entries and restarts the slide-in animation; both paths clear the
		// selection and menuRegions.
		if (remove) {
			menu_num = 0;
			menu_idx = new int[menu_MAXOPC];
			menu_subopc = new int[menu_MAXOPC];
			menu_opc = new String[menu_MAXOPC][];
			menu_opcImg = new Bitmap[menu_MAXOPC][];
			animationOn = true;
			animationTick = 0;
		}
		menu_sel = -1;
		menu_incY = 10;
		menuRegions = new int[menu_MAXOPC][4];
		// Text baseline inside an entry: 16/2 + 25 = 33 pixels below its top.
		menuTxtIncY = (int) pmenu.getTextSize() / 2 + 25;
	}

	/*
	 * menu_append
	 */
	public void menu_append(int id, int rc[], int img[], int subopc) {
		// There is no bounds check, so only menu_MAXOPC (15) entries fit before the arrays throw.
		menu_opcImg[menu_num] = new Bitmap[img.length];
		for (int i = 0; i < img.length; i++) {
			menu_opcImg[menu_num][i] = LoadImage(img[i]);
		}
		menu_append(id, rc, subopc);
	}

	public void menu_append(int id, int rc[], int subopc) {
		String[] txt = new String[rc.length];
		for (int i = 0; i < txt.length; i++) {
			txt[i] = getText(rc[i]);
		}
		menu_append(id, txt, subopc);
	}

	public void menu_append(int id, String[] txt, int subopc) {
		// The texts are the alternatives of a single entry, and subopc is the one shown first.
		menu_idx[menu_num] = id;
		menu_subopc[menu_num] = subopc;
		menu_opc[menu_num++] = txt;
	}

	/*
	 * menu_paint
	 */
	public void menu_paint(Canvas g) {
		// Centers the stack below a 59-pixel top band. Example: height 479, entry image 50 high
		// and 5 entries give (479 - 59 - 60*5)/2 + 59 = 119.
		int y = (canvasHeight - 59 - (menu_img_h + menu_incY) * menu_num) / 2 + 59;
		if (animationOn) {
			int t, ini, steps = 6, offX;
			for (t = 0; t < menu_num; t++) {
				// Entry t starts 3t ticks into the animation and slides in from the left over 6
				// ticks: offX = W*ini/6 - W/2. With W 320 that is -107 at ini 1 and 106 at ini 5,
				// then the center 160.
				ini = (steps / 2) * t;
				if (animationTick > ini) {
					ini = animationTick - ini;
					offX = canvasWidth / 2;
					if (ini < steps) {
						offX = (canvasWidth * ini / steps) - canvasWidth / 2;
					}
					if (t == menu_sel) {
						drawImage(g, menu_img, offX, y, HCENTER | TOP, pmenu);
						drawImage(g, menu_img, offX, y, HCENTER | TOP, pmenu);
						pmenu.setColor(Color.BLACK);
						g.drawText(menu_opc[t][menu_subopc[t]], offX, menuTxtIncY + y, pmenu);
					} else {
						drawImage(g, menu_imgGray, offX, y, HCENTER | TOP);
						pmenu.setColor(Color.BLACK);
						g.drawText(menu_opc[t][menu_subopc[t]], offX + 1, menuTxtIncY + y + 1, pmenu);
						pmenu.setColor(Color.WHITE);
						g.drawText(menu_opc[t][menu_subopc[t]], offX, menuTxtIncY + y, pmenu);
					}
					if (menu_opcImg[t] != null) {
						int imgSub = menu_subopc[t];
						if (imgSub >= menu_opcImg[t].length) {
							imgSub = 0;
						}
						// The icon sits 35 - W/2 from the entry center, which puts it at x 35 once
						// the entry reaches the center.
						drawImage(g, menu_opcImg[t][imgSub], offX + 35 - canvasWidth / 2, y + 25, VCENTER | HCENTER);
					}
					y += menu_img_h + menu_incY;
				}
			}
			animationTick++;
			// The animation ends after (entries + 1) * 3 ticks, e.g. 18 ticks for five entries.
			if (animationTick >= (menu_num + 1) * (steps / 2)) {
				animationOn = false;
			}
		} else {
			for (int t = 0; t < menu_num; t++) {
				// Regions are recorded only here, so taps during the animation never match an
				// entry.
				menuRegions[t][0] = 0;
				menuRegions[t][1] = y;
				menuRegions[t][2] = VIRTUAL_WIDTH;
				menuRegions[t][3] = menu_img_h + y;
				if (t == menu_sel) {
					drawImage(g, menu_img, canvasWidth >> 1, y, HCENTER | TOP);
					drawImage(g, menu_img, canvasWidth >> 1, y, HCENTER | TOP);
					pmenu.setColor(Color.BLACK);
					g.drawText(menu_opc[t][menu_subopc[t]], canvasWidth >> 1, menuTxtIncY + y, pmenu);
				} else {
					drawImage(g, menu_imgGray, canvasWidth >> 1, y, HCENTER | TOP);
					pmenu.setColor(Color.BLACK);
					g.drawText(menu_opc[t][menu_subopc[t]], (canvasWidth >> 1) + 1, menuTxtIncY + y + 1, pmenu);
					pmenu.setColor(Color.WHITE);
					g.drawText(menu_opc[t][menu_subopc[t]], canvasWidth >> 1, menuTxtIncY + y, pmenu);
				}
				if (menu_opcImg[t] != null) {
					int imgSub = menu_subopc[t];
					if (imgSub >= menu_opcImg[t].length) {
						imgSub = 0;
					}
					drawImage(g, menu_opcImg[t][imgSub], 35, y + 25, VCENTER | HCENTER);
				}
				y += menu_img_h + menu_incY;
			}
		}
	}

	/*
	 * menu_proccessKey
	 */
	public int menu_proccessKey(int key) {
		// Returns an entry id when one is chosen, else -1.
		if (animationOn) {
			return -1;
		}
		for (int i = 0; i < menu_num; i++) {
			// A point inside an entry selects it and becomes KEY_SELECT, whatever key was passed.
			if (touchMoveX >= menuRegions[i][0] && touchMoveY >= menuRegions[i][1] && touchMoveX <= menuRegions[i][2] && touchMoveY <= menuRegions[i][3]) {
				menu_sel = i;
				key = KEY_SELECT;
				break;
			}
		}
		if (key == KEY_UP) {
			// Up and down wrap; up with nothing selected goes to the last entry and down goes to
			// the first.
			if (menu_sel <= 0) {
				menu_sel = menu_num - 1;
			} else {
				menu_sel--;
			}
			return -1;
		}
		if (key == KEY_DOWN) {
			if (++menu_sel == menu_num) {
				menu_sel = 0;
			}
			return -1;
		}
		if (menu_sel >= 0) {
			if (key == KEY_SELECT) {
				// The click, forced repaint and 250 ms pause show the highlight before the action
				// runs; selecting also advances the entry to its next text, wrapping.
				soundPlayEffect(SOUND_CLICK, 50);
				canvasPaint = true;
				repaint();
				mySleep(250);
				if (++menu_subopc[menu_sel] == menu_opc[menu_sel].length) {
					menu_subopc[menu_sel] = 0;
				}
				return menu_idx[menu_sel];
			}
			// Left and right cycle through the texts of entries that have more than one.
			if (menu_opc[menu_sel].length > 1) {
				if (key == KEY_RIGHT) {
					if (++menu_subopc[menu_sel] == menu_opc[menu_sel].length) {
						menu_subopc[menu_sel] = 0;
					}
					return menu_idx[menu_sel];
				}
				if (key == KEY_LEFT) {
					if (--menu_subopc[menu_sel] < 0) {
						menu_subopc[menu_sel] = menu_opc[menu_sel].length - 1;
					}
					return menu_idx[menu_sel];
				}
			}
		}
		return -1;
	}
	/* MENU **************************************************************************************************************************************/

	/* VIBRACIÓN =======================================================================================================================*/
	Vibrator vibrator = null;

	public void vibraInit(int time) {
		if (vibrator == null) {
			// The Vibrator is fetched once; the call then vibrates for time milliseconds.
			vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(time);
	}

	public void vibraInitPattern(long[] pattern) {
		if (vibrator == null) {
			vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		}
		// Repeat index 0 replays the pattern from its start until cancelled.
		vibrator.vibrate(pattern, 0);
	}
	/* VIBRACIÓN =======================================================================================================================*/

	/* SONIDO ************************************************************************************************************************/
	public void soundPlay(int snd, int loop) {
		soundPlay(snd, loop, 100);
	}

	public void soundPlay(int snd, int loop, int volume) {
		// Any previous music player is stopped and released first, even when music is off. loop 0
		// means looping, and volume is a percentage turned into 0..1.
		try {
			if (mpMusic != null) {
				if (mpMusic.isPlaying()) {
					mpMusic.stop();
				}
				mpMusic.release();
			}
		} catch (Exception e) {
		}
		if (conf_music) {
			try {
				mpMusic = MediaPlayer.create(main, snd);
				mpMusic.setLooping(loop == 0);
				mpMusic.start();
				mpMusic.setVolume((float) volume / 100, (float) volume / 100);
			} catch (Exception e) {
			}
		}
	}

	public void soundPlayEffect(int snd, int volume) {
		// Uses its own player, so clicks do not stop the music.
		try {
			if (mpEffect != null) {
				if (mpEffect.isPlaying()) {
					mpEffect.stop();
				}
				mpEffect.release();
			}
		} catch (Exception e) {
		}
		if (conf_music) {
			try {
				mpEffect = MediaPlayer.create(main, snd);
				mpEffect.start();
				mpEffect.setVolume((float) volume / 100, (float) volume / 100);
			} catch (Exception e) {
			}
		}
	}

	public void soundPause() {
		try {
			if (mpMusic != null) {
				if (mpMusic.isPlaying()) {
					mpMusic.pause();
				}
			}
		} catch (Exception e) {
		}
	}

	public void soundResume() {
		try {
			if (mpMusic != null) {
				// A paused player restarts at full volume.
				mpMusic.start();
				mpMusic.setVolume(1.0f, 1.0f);
			} else if (status == STAT_MENU) {
				// soundStop released the menu music when the app stopped.
				soundPlay(R.raw.chillout, 0);
			}
		} catch (Exception e) {
		}
	}

	public void soundStop() {
		try {
			// mpMusic becomes null so soundResume knows no player is left.
			if (mpMusic != null) {
				if (mpMusic.isPlaying()) {
					mpMusic.stop();
				}
				mpMusic.release();
				mpMusic = null;
			}
		} catch (Exception e) {
		}
	}

	public void soundVolume(int v) {
		try {
			if (mpMusic != null) {
				mpMusic.setVolume((float) v / 100, (float) v / 100);
			}
		} catch (Exception e) {
		}
	}

	public float getSoundSystemVolume() {
		AudioManager mgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// Returns the system stream level as a fraction, e.g. level 3 of 7 gives about 0.43.
		return (float) mgr.getStreamVolume(AudioManager.STREAM_SYSTEM) / mgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
	}

	public void setSoundSystemVolume(float vol) {
		AudioManager mgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// The fraction is truncated back to a level, e.g. 0.5 of 7 gives 3.
		mgr.setStreamVolume(AudioManager.STREAM_SYSTEM, (int) (vol * mgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)), 0);
	}
	/* SONIDO ************************************************************************************************************************/

}
