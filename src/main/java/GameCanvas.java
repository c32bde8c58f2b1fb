/*
 * Runs a full-screen MIDP game on a 176x220 canvas. One background thread in run steps a
 * byte-coded state machine about every 75 ms and then repaints. paint draws whatever the current
 * state shows, and keyPressed/keyReleased maintain a shared key bit mask that the loop reads.
 * Almost all data lives in static fields shared by the loop thread, the paint callback and the key
 * callbacks, so the static draw helpers depend on the Graphics that paint stores in screen.
 * Progress and settings persist in one RMS record, texts come from an '&'-separated resource per
 * language, and each level is built from a binary map resource plus the levelData and spawn
 * tables.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class GameCanvas extends Canvas implements Runnable {

	// Textos del juego
	public static String resPrefix = "txt";
	/**
	 * Lengths of the three optionTexts groups; loadTexts reads exactly 7, 4 and 3 fields for them,
	 * in that order.
	 */
	public static final byte[] sectionSizes = { 7, 4, 3 };
	public static String resSuffix = "";
	public static String[] labels;
	public static String[][] optionTexts;
	/**
	 * All filled by loadTexts with fixed counts (16, 8, 4, 16, 7). The error screens show
	 * errorTexts[0] with errorTexts[1..2] in state 20, or errorTexts[0] with errorTexts[3] in state
	 * 21. aboutTexts is indexed by levelIdx just before a level starts.
	 */
	public static String[] hudTexts, keysTexts, errorTexts, aboutTexts,
			statusTexts;
	public static String infoText, plazaEndText, finalText, gmgTitle;
	public static String[] gmgTexts;
	public static int[] scores;
	public static boolean[] flags;

	// Configuración del juego
	public static final short[] menuSteps = { 30, 45, 75, 90, 110, 125, 155,
			170 };

	// Estados de juego
	public static short bottomBarH;
	public static Thread gameThread;
	/**
	 * Set by the menu exit entry, by any key on an error screen, or by openWeb; run checks it once
	 * per pass and then destroys the MIDlet.
	 */
	public static boolean stopRequested;
	/**
	 * Graphics of the paint call in progress; every static draw helper writes to it, so those
	 * helpers may only run from inside paint.
	 */
	public static Graphics screen;
	/**
	 * Stops paint from re-entering itself. It is volatile so a write made on one thread is seen by
	 * the other, since paint and the run loop are on different threads.
	 */
	public volatile boolean painting;
	/**
	 * Set by hideNotify; the next step of run clears keyMask and this flag, so keys held while the
	 * canvas was hidden are dropped.
	 */
	public static boolean hidden;
	/**
	 * state selects both the run branch and the paint branch, and setState saves the old value in
	 * prevState for restoreState. blink cycles 0..5 once per step. loopIdx counts the stepwise
	 * loading in states 5 and 13.
	 */
	public static byte state, subState, prevState, blink, loopIdx, language;
	/**
	 * Number of calendar slots and of levelData rows; levelIdx equal to this after the last plaza
	 * run leads to the final text instead of another level.
	 */
	public static int NUM_SLOTS = 16;
	public static long playTime;
	public static String playerName;
	/**
	 * Per-slot times in milliseconds, parsed by loadData from "HH:MM:SS" text.
	 */
	public static long[] slotTimes;
	public static byte[] slotBytes;
	public static RecordStore store;
	public static int selIdx;
	public static byte soundOn;
	/**
	 * Set on every key press and cleared only by clearKeys, which branches of run call when it is
	 * set while keyMask is already 0.
	 */
	public static boolean keyPending;
	/**
	 * Bits from keyBits: 2..256 for digit keys 1-9 except 5, 512 for key 5 or code -5, 1024 star,
	 * 2048 pound, 16384 and 32768 for codes -7 and -6. run compares it with ==, so a branch reacts
	 * only when exactly that bit pattern is held, and most branches reset it to 0 after reacting.
	 */
	public static int keyMask;
	/**
	 * lastFrame paces run at one step per 75 ms; stateStart marks entry into logo states 1-3 for
	 * their 3000 ms and 500 ms limits.
	 */
	public static long lastFrame, stateStart;

	// Paneles de interfaz
	public static Menu menu;
	/**
	 * Built by initGame on fontAlt and fontMain. Before switching to a state that draws one of
	 * them, the loop calls the static TextPager.wrapLines with the text and layout numbers.
	 */
	public static TextPager pageText, panelText;
	public static FontRenderer fontMain, fontAlt;
	public static ProgressBar loadingBar, levelLoadingBar;

	// Estado del jugador
	public static int levelIdx, cursorPos, maxReached = 0;
	/**
	 * Created once by initActors with id 0. Its posX/posY pair is the world position that drawWorld
	 * centres the view on and that entity relocation in updateGame is measured from.
	 */
	public static Walker player;
	/**
	 * Rebuilt by setupStreets with levelData[levelIdx][0] entries; setupPlaza only repositions the
	 * array left by the preceding street level.
	 */
	public static JumpSprite[] runners;
	/**
	 * bullCount bounds the bull loops. steerCount is 6 on street levels and 0 in the plaza, where
	 * steers is null.
	 */
	public static byte runnerCount, bullCount = 6, steerCount = 6;
	public static StepSprite[] bulls;
	public static SlideSprite[] steers;

	// Tiles y escenario
	public static short viewOffX, viewOffY;
	/**
	 * Set to 16 by initConstants; much of the pixel arithmetic uses 16 or shifts by 4 directly
	 * instead of this field.
	 */
	public static int tileSize;
	/**
	 * Tiles drawn per row and column, each one extra being drawn for partial scroll; setupStreets
	 * uses 14 rows and setupPlaza 13.
	 */
	public static short viewCols, viewRows;
	/**
	 * Block size in tiles, copied from the map header. isWalkable and drawWorld divide tile
	 * coordinates by these to find the block and the tile inside it.
	 */
	public static int mapTileW, mapTileH;
	/**
	 * Size of the block grid tileIdx, from the first two header bytes of the map resource.
	 */
	public static byte mapCols, mapRows;
	/**
	 * tileIdx[row][col] is a block id used as the first index into tileData; -1 marks an empty
	 * block.
	 */
	public static byte[][] tileIdx;
	public static byte blockW, blockH, blockCount;
	/**
	 * tileData[block][row][col] holds tile ids that index both tileImgs and the
	 * streetTileKinds/plazaTileKinds tables.
	 */
	public static byte[][][] tileData;
	public static Image[] tileImgs = null;

	// Imágenes
	public static Image logoA, logoB, logoC, coverImg, menuBtn, pofImg,
			calendarImg, disabledImg, goalImg, dialogImg;
	public static Image[] actorImgs = null;
	/**
	 * Indexed by an entity's type field, the same index used for actorImgs, and passed as the last
	 * two arguments of its draw call when state is 0 or 2.
	 */
	public static byte[][] actorOffsets = { { 26, 35 }, { 26, 35 },
			{ 29, 28 }, { 32, 32 } };

	// Temporizador
	public static long runStart;
	public static long pauseStart;
	public static boolean timerPaused;

	// Teclado
	public static byte selLetter;
	/**
	 * Current letters index for each of ten name positions. 0 is "A" and 37 is the space entry, so
	 * a new name starts as "A" followed by blanks.
	 */
	public static final byte[] letterIdx = { 0, 37, 37, 37, 37, 37, 37, 37,
			37, 37, -1 };
	/**
	 * 38 entries: 25 letters (W is absent), indices 0..24, then ten digits 25..34, then "-" 35,
	 * "." 36 and space 37.
	 */
	public static final String[] letters = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "-", ".", " " };
	/**
	 * When true, drawNameEntry draws every position, including the selected one it otherwise
	 * leaves out.
	 */
	public static boolean allLetters;

	// Niveles
	public static final byte[][] levelData = { { 9, 5, 0, 4, 4, 16, 1, 0 },
			{ 9, 5, 0, 4, 3, 16, 1, 2 }, { 9, 5, 1, 4, 5, 50, 1, 0 },
			{ 9, 5, 0, 4, 3, 16, 1, 2 }, { 16, 5, 1, 4, 5, 16, 1, 0 },
			{ 16, 5, 0, 4, 5, 16, 1, 2 }, { 16, 4, 1, 4, 4, 16, 1, 0 },
			{ 16, 5, 0, 4, 5, 16, 1, 2 }, { 16, 5, 1, 4, 5, 16, 5, 0 },
			{ 16, 5, 0, 4, 5, 16, 1, 2 }, { 16, 5, 3, 4, 5, 16, 1, 0 },
			{ 16, 5, 0, 4, 5, 16, 1, 2 }, { 20, 5, 1, 4, 5, 16, 1, 0 },
			{ 20, 5, 0, 4, 5, 16, 1, 2 }, { 25, 5, 1, 4, 5, 16, 1, 0 },
			{ 25, 5, 0, 4, 5, 16, 1, 2 } };

	// Mapa y colisión
	public static boolean plaza = false, caughtByBulls = false, hitSteer = false;
	/**
	 * Walkability kind per tile id on street maps, read by isWalkable: 1 fully open, 2 and 3 open
	 * on one side of the tile diagonal, any other value blocked.
	 */
	public static byte[] streetTileKinds = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 1, 2, 3, 1, 1, 1, 2, 0, 3, 3, 0, 4, 1,
			1, 5, 1, 1, 1, 5, 5, 0, 4, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2,
			0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 2, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1 };
	/**
	 * Walkability kind per tile id on plaza maps: besides 1, 2 and 3, kinds 4/5 are diagonal
	 * halves and 6..9 are half-tile strips split at pixel 8.
	 */
	public static byte[] plazaTileKinds = { 0, 0, 0, 0, 0, 1, 0, 0, 4, 2, 0, 0, 0, 0,
			0, 0, 0, 0, 8, 8, 0, 0, 9, 9, 9, 0, 0, 3, 0, 3, 0, 3, 0, 0, 6, 6,
			6, 0, 0, 5, 0, 5, 0, 5, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0 };
	/**
	 * Each spawn row is {block x, block y, tile x, tile y}, fed to toPixel with the map's block
	 * size and a scale of 16.
	 */
	public static int[] playerSpawn = { 3, 11, 16, 12 };
	/**
	 * Start cells for street levels, indexed by runner number; levelData never asks for more than
	 * 25 runners, so 34 rows are enough.
	 */
	public static int[][] runnerSpawns = {{3,11,14,11},{3,11,15,10},{3,11,11,16},{4,11,5,8},{4,11,1,12},
		{3,11,14,13},{4,11,0,12},{3,11,13,12},{4,11,4,8},{3,11,13,14},
		{4,11,3,10},{4,11,5,7},{4,11,3,6},{4,11,7,6},{4,11,4,6},{4,11,0,9},
		{3,11,14,14},{4,11,1,8},{4,11,2,9},{3,11,12,15},{4,11,4,9},{3,11,15,15},
		{4,11,2,7},{3,11,11,14},{3,11,14,16},{4,11,3,8},{4,11,4,7},
		{3,11,11,15},{3,11,12,13},{4,11,2,10},{3,11,9,16},{3,11,16,14},
		{3,11,14,14},{4,11,5,6}};
	/**
	 * Street start cells for the six bulls, one row per bull index.
	 */
	public static int[][] bullSpawns = { { 3, 11, 8, 17 }, { 3, 11, 10, 17 },
			{ 3, 11, 12, 17 }, { 3, 11, 13, 17 }, { 3, 11, 10, 16 },
			{ 3, 11, 13, 16 } };
	/**
	 * Street start cells for the six steers built by setupStreets.
	 */
	public static int[][] steerSpawns = { { 3, 11, 6, 18 }, { 3, 11, 8, 18 },
			{ 3, 11, 10, 18 }, { 3, 11, 12, 18 }, { 3, 11, 8, 17 },
			{ 3, 11, 13, 17 } };
	/**
	 * Plaza start cell for player.
	 */
	public static int[] playerPlazaSpawn = { 1, 1, 2, 10 };
	/**
	 * Plaza start cells, indexed by runner number in setupPlaza.
	 */
	public static int[][] runnerPlazaSpawns = {{1,1,8,3},{1,1,15,5},{1,1,2,9},{1,1,4,15},{1,1,12,14},
		{1,1,13,9},{1,1,11,6},{1,1,14,15},{1,1,9,16},{1,1,6,9},
		{1,1,16,7},{1,1,15,10},{1,1,4,12},{1,1,7,12},{1,1,13,12},
		{1,1,10,9},{1,1,10,14},{1,1,13,3},{1,1,3,6},{1,1,6,6},
		{1,1,17,9},{1,1,8,8},{1,1,11,12},{1,1,15,12},{1,1,9,6},{1,1,17,13}};
	/**
	 * Plaza start cells for the six bulls.
	 */
	public static int[][] bullPlazaSpawns = { { 1, 1, 11, 3 }, { 1, 1, 7, 4 },
			{ 1, 1, 14, 7 }, { 1, 1, 15, 13 }, { 1, 1, 7, 15 },
			{ 1, 1, 11, 16 } };

	// Música
	public static Player[] music;
	/**
	 * Index into music of the player last started, or -1 when none is playing; stopMusic acts only
	 * on that one.
	 */
	public static byte musicIdx = -1;

	// Créditos
	public static byte gmgIdx;
	public static Image gmgImg;
	/**
	 * x position of the scrolling credit text; 177 starts it just past the right edge of the
	 * 176-pixel-wide screen.
	 */
	public static int scrollX;

	public GameCanvas() {
		setFullScreenMode(true);
		// Without a record store the canvas stays in error state 20 and no game thread is started.
		openStore();
		if (store == null) {
			state = 20;
			loadTexts(language);
			return;
		}
		loadData();
		loadTexts(language);
		initGame();
		// enPausa starts true, so run idles until showNotify or resume clears it once the canvas
		// is visible.
		GameMIDlet.enPausa = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Clears the pause flag and, if it was paused, shows the canvas unless it is already the
	 * current one; it always requests a repaint.
	 */
	public final void resume() {
		if (GameMIDlet.enPausa) {
			GameMIDlet.enPausa = false;
			if (Display.getDisplay(GameMIDlet.midlet).getCurrent() != this)
				Display.getDisplay(GameMIDlet.midlet).setCurrent(this);
		}
		repaint();
	}

	/**
	 * The pause flag stops both run and paint from doing work while the canvas is hidden.
	 */
	public void hideNotify() {
		hidden = true;
		GameMIDlet.enPausa = true;
	}

	public void showNotify() {
		GameMIDlet.enPausa = false;
	}

	/**
	 * Sleeps on the calling thread; an interruption just ends the sleep early.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception ignored) {
		}
	}

	// =========================================================
	// Persistencia RMS
	// =========================================================

	public static final void openStore() {
		// Opens the game's single record store, creating it if needed; it stays null on failure,
		// which the constructor checks.
		store = openStore("ConfigKukuSanFermin");
	}

	public static RecordStore openStore(String name) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
		} catch (RecordStoreException ignored) {
		}
		return rs;
	}

	/**
	 * With isNew, language comes from the first two characters of microedition.locale ("es" gives
	 * 0, anything else 1), and name, time and slot arrays are reset. In both cases
	 * writeData(isNew) then either appends a new record (true) or overwrites the first one
	 * (false).
	 */
	public static void initData(boolean isNew) {
		if (isNew) {
			String locale = System.getProperty("microedition.locale");
			String snap = locale.length() > 2 ? locale.substring(0, 2) : locale;
			language = snap.equals("es") ? (byte) 0 : (byte) 1;
			playTime = 0;
			playerName = "";
			slotTimes = new long[NUM_SLOTS];
			slotBytes = new byte[NUM_SLOTS];
			for (int idx = 0; idx < NUM_SLOTS; idx++) {
				slotTimes[idx] = 0;
				slotBytes[idx] = 0;
			}
		}
		writeData(isNew);
	}

	public static final void saveData() {
		writeData(false);
	}

	/**
	 * Reads the first record as 10 chars of name, a long playTime, a byte maxReached and a byte
	 * language, followed by NUM_SLOTS entries of 16 chars of time text plus one byte. An empty
	 * store creates the first record through initData(true) instead. A full store is ignored
	 * silently; any other failure, such as running out of bytes, switches to error state 21.
	 */
	public final void loadData() {
		try {
			RecordEnumeration recEnum = store.enumerateRecords(null, null,
					false);
			if (recEnum.hasNextElement()) {
				int id = recEnum.nextRecordId();
				byte[] buf = new byte[store.getRecordSize(id)];
				store.getRecord(id, buf, 0);
				ByteArrayInputStream bais = new ByteArrayInputStream(buf);
				DataInputStream dis = new DataInputStream(bais);
				StringBuffer nameBuf = new StringBuffer(10);
				for (int j = 0; j < 10; j++)
					nameBuf.append(dis.readChar());
				// Names are written padded with spaces to ten chars, so trim recovers the entered
				// name.
				playerName = nameBuf.toString().trim();
				playTime = dis.readLong();
				maxReached = dis.readByte();
				language = dis.readByte();
				slotTimes = new long[NUM_SLOTS];
				slotBytes = new byte[NUM_SLOTS];
				for (int j = 0; j < NUM_SLOTS; j++) {
					StringBuffer timeBuf = new StringBuffer(16);
					for (int k = 0; k < 16; k++)
						timeBuf.append(dis.readChar());
					slotTimes[j] = parseTime(timeBuf.toString().trim());
					slotBytes[j] = dis.readByte();
				}
			} else {
				initData(true);
			}
		} catch (RecordStoreFullException e) {
		} catch (Exception e) {
			state = 21;
		}
	}

	/**
	 * Writes the name padded to 10 chars, playTime, maxReached, language and the NUM_SLOTS slot
	 * entries that loadData reads. With recreate the
	 * bytes are appended as a new record and 0 is returned. Otherwise they replace the first
	 * enumerated record and its id is returned, or nothing is written when the store is empty.
	 * Failures set state 21 and return 0.
	 */
	public static final int writeData(boolean recreate) {
		try {
			RecordEnumeration recEnum = store.enumerateRecords(null, null,
					false);
			int id = 0;
			if (recEnum.hasNextElement() || recreate) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				int nameLen = playerName.length();
				dos.writeChars(playerName);
				for (int j = nameLen; j < 10; j++)
					dos.writeChar(' ');
				dos.writeLong(playTime);
				dos.writeByte(maxReached);
				dos.writeByte(language);
				for (int j = 0; j < NUM_SLOTS; j++) {
					// The time as "HH:MM:SS", the form parseTime reads, padded like the name.
					long secs = slotTimes[j] / 1000;
					String time = secs / 36000 + "" + secs / 3600 % 10 + ":" + secs / 600 % 6
							+ secs / 60 % 10 + ":" + secs / 10 % 6 + secs % 10;
					dos.writeChars(time);
					for (int k = time.length(); k < 16; k++)
						dos.writeChar(' ');
					dos.writeByte(slotBytes[j]);
				}
				byte[] buf = baos.toByteArray();
				if (!recreate) {
					id = recEnum.nextRecordId();
					store.setRecord(id, buf, 0, buf.length);
				} else {
					store.addRecord(buf, 0, buf.length);
				}
			}
			return id;
		} catch (Exception e) {
			state = 21;
			return 0;
		}
	}

	// =========================================================
	// Textos y configuración
	// =========================================================

	public final boolean loadTexts(int id) {
		// Fresh arrays are created on every call, so holders of the old ones (such as menu) must be
		// given the new references. The resource is cut into 77 '&'-terminated fields in this
		// order: 5 labels, 7+4+3 option texts, 16 HUD texts, 8 keys texts, 4 error texts, 16 about
		// texts, 7 status texts, four single texts and 3 credit texts. Fields cannot contain '&',
		// and a missing terminator makes firstField throw.
		labels = new String[5];
		optionTexts = new String[sectionSizes.length][];
		optionTexts[0] = new String[sectionSizes[0]];
		optionTexts[1] = new String[sectionSizes[1]];
		optionTexts[2] = new String[sectionSizes[2]];
		hudTexts = new String[16];
		keysTexts = new String[8];
		errorTexts = new String[4];
		aboutTexts = new String[16];
		statusTexts = new String[7];
		gmgTexts = new String[3];
		// Each step takes the text before the first '&' and then drops everything up to and
		// including that '&'.
		String raw = readText(id);
		for (int j = 0; j < labels.length; j++) {
			labels[j] = firstField(raw);
			raw = raw.substring(raw.indexOf("&") + 1);
		}
		for (int j = 0; j < optionTexts.length; j++) {
			for (int k = 0; k < optionTexts[j].length; k++) {
				optionTexts[j][k] = firstField(raw);
				raw = raw.substring(raw.indexOf("&") + 1);
			}
		}
		for (int j = 0; j < hudTexts.length; j++) {
			hudTexts[j] = firstField(raw);
			raw = raw.substring(raw.indexOf("&") + 1);
		}
		for (int j = 0; j < keysTexts.length; j++) {
			keysTexts[j] = firstField(raw);
			raw = raw.substring(raw.indexOf("&") + 1);
		}
		for (int j = 0; j < errorTexts.length; j++) {
			errorTexts[j] = firstField(raw);
			raw = raw.substring(raw.indexOf("&") + 1);
		}
		for (int j = 0; j < aboutTexts.length; j++) {
			aboutTexts[j] = firstField(raw);
			raw = raw.substring(raw.indexOf("&") + 1);
		}
		for (int j = 0; j < statusTexts.length; j++) {
			statusTexts[j] = firstField(raw);
			raw = raw.substring(raw.indexOf("&") + 1);
		}
		plazaEndText = firstField(raw);
		raw = raw.substring(raw.indexOf("&") + 1);
		infoText = firstField(raw);
		raw = raw.substring(raw.indexOf("&") + 1);
		finalText = firstField(raw);
		raw = raw.substring(raw.indexOf("&") + 1);
		gmgTitle = firstField(raw);
		raw = raw.substring(raw.indexOf("&") + 1);
		for (int j = 0; j < gmgTexts.length; j++) {
			gmgTexts[j] = firstField(raw);
			raw = raw.substring(raw.indexOf("&") + 1);
		}
		return true;
	}

	/**
	 * Reads the resource "/" + resPrefix + idx + resSuffix one byte at a time, each byte becoming
	 * one char of the same value, so multi-byte encodings are not decoded. A missing resource or
	 * read error moves to state 21 through setState and returns an empty string.
	 */
	public final String readText(int idx) {
		String result = "";
		try {
			InputStream is = getClass().getResourceAsStream(
					"/" + resPrefix + idx + resSuffix);
			DataInputStream dis = new DataInputStream(is);
			StringBuffer sb = new StringBuffer();
			int c;
			while ((c = dis.read()) != -1)
				sb.append((char) c);
			result = sb.toString();
			dis.close();
		} catch (Exception e) {
			setState((byte) 21);
		}
		System.gc();
		return result;
	}

	/**
	 * Throws if text has no '&', because indexOf then returns -1.
	 */
	public static String firstField(String text) {
		return text.substring(0, text.indexOf("&"));
	}

	/**
	 * Cycles language, wrapping to 0 at the length of Menu.languages, reloads the texts and saves
	 * the choice. menu.strings is then repointed because loadTexts replaced the optionTexts array
	 * rather than refilling it.
	 */
	public final void nextLanguage() {
		if (++language >= Menu.languages.length)
			language = 0;
		loadTexts(language);
		saveData();
		menu.strings = optionTexts;
	}

	/**
	 * Resets constants, actors and stats, enters logo state 1, and builds fonts, text pagers, menu
	 * and loading bars. If either font's loadAssets() is not 1, the game goes to error state 21
	 * and none of the others is built.
	 */
	public final void initGame() {
		initConstants();
		initActors();
		initStats();
		state = 1;
		subState = 0;
		blink = 0;
		loopIdx = 0;
		keyMask = 0;
		selIdx = 0;
		fontMain = new FontRenderer(0);
		fontAlt = new FontRenderer(1);
		if (fontMain.loadAssets() != 1 || fontAlt.loadAssets() != 1) {
			state = 21;
		} else {
			pageText = new TextPager(fontAlt);
			panelText = new TextPager(fontMain);
			menu = new Menu(fontMain, fontMain, optionTexts);
			Menu.initializeValues(88, 210, 2, 9, 0, soundOn, selIdx, (byte) 0);
			loadingBar = new ProgressBar((short) 16, (short) 211, (short) 144, (short) 7,
					0, 9895936, 5570560);
			levelLoadingBar = new ProgressBar((short) 16, (short) 191, (short) 144, (short) 7,
					0, 9895936, 5570560);
			loadLogos();
			// Starts the clock for the first logo screen's timeout.
			stateStart = System.currentTimeMillis();
		}
	}

	public static final void initConstants() {
		tileSize = 16;
		viewCols = 11;
		viewRows = 13;
		bottomBarH = 14;
	}

	/**
	 * Only player and the six bulls are created here; runners and steers are created per level by
	 * setupStreets.
	 */
	public final void initActors() {
		player = new Walker(this, (byte) 0);
		bulls = new StepSprite[bullCount];
		byte idx = 0;
		while (idx < bullCount) {
			bulls[idx] = new StepSprite(this, idx);
			idx++;
		}
	}

	/**
	 * Block index times block size plus tile offset, all scaled. For playerSpawn {3,11,16,12} with
	 * a block width of 6 and scale 16, x = 3*6*16 + 16*16 = 544.
	 */
	public static int toPixel(int tile, int blockSize, int offset, int scale) {
		return tile * blockSize * scale + offset * scale;
	}

	/**
	 * Expects "HH:MM:SS". For "01:02:03" it returns 3*1000 + 2*60000 + 1*3600000 = 3723000;
	 * unparsable fields give 0, and a string shorter than 6 chars throws from substring.
	 */
	public static long parseTime(String s) {
		String hrs = s.substring(0, 2);
		String mins = s.substring(3, 5);
		String secs = s.substring(6);
		long ms = 0;
		try {
			ms = Integer.parseInt(secs) * 1000
					+ Integer.parseInt(mins) * 1000 * 60
					+ Integer.parseInt(hrs) * 1000 * 60 * 60;
		} catch (Exception ignored) {
		}
		return ms;
	}

	/**
	 * Counts 0..5 and wraps; drawing code uses blink >> 1 (0..2) as a small pulsing pixel offset.
	 */
	public static final void tickBlink() {
		blink++;
		if (blink == 6) {
			blink = 0;
		}
	}

	/**
	 * Game loop: while not paused, each pass either sleeps out the remainder of 75 ms or runs one
	 * step of the current state. It then always repaints and waits for the paint to finish. Ending
	 * the loop destroys the MIDlet.
	 */
	public void run() {
		stopRequested = false;
		while (!stopRequested) {
			if (!GameMIDlet.enPausa) {
				long now = System.currentTimeMillis();
				// With 30 ms since lastFrame, this sleeps 45 ms and the pass only repaints; the
				// next pass does the step.
				if (75L > now - lastFrame) {
					sleep(75L - (now - lastFrame));
				} else {
					lastFrame = now;
					tickBlink();
					if (state == 1) {
						long dt = System.currentTimeMillis() - stateStart;
						// Each logo screen lasts 3000 ms, or 500 ms once any key has been pressed.
						// keyPending is not cleared here, so one press shortens all remaining
						// logos.
						if ((keyPending && 500 < dt) || 3000 < dt) {
							state++;
							keyMask = 0;
							stateStart = System.currentTimeMillis();
						}
					} else if (state == 2) {
						long dt = System.currentTimeMillis() - stateStart;
						if ((keyPending && 500 < dt) || 3000 < dt) {
							state++;
							keyMask = 0;
							stateStart = System.currentTimeMillis();
						}
					} else if (state == 3) {
						long dt = System.currentTimeMillis() - stateStart;
						if ((keyPending && 500 < dt) || 3000 < dt) {
							// Logos are released when leaving the last one, before the cover image
							// is loaded.
							freeLogos();
							state++;
							keyMask = 0;
							stateStart = System.currentTimeMillis();
						}
					} else if (state == 4) {
						// Sound prompt: key 32768 starts with sound on and 16384 with sound off;
						// both load the cover and advance.
						if (keyPending) {
							if (keyMask == 32768) {
								loadCover();
								soundOn = 1;
								state++;
							} else if (keyMask == 16384) {
								loadCover();
								soundOn = 0;
								state++;
							}
						}
					} else if (state == 5) {
						// Loads one resource per step, advancing loadingBar by 10 each time.
						// loadResource returns false at step 11, so the title menu comes after 11
						// steps and starts track 2 if sound is on.
						if (loadResource(loopIdx)) {
							loadingBar.advance((byte) 10);
							loopIdx++;
						} else {
							loopIdx = 0;
							subState = 0;
							state++;
							if (soundOn == 1) {
								playMusic((byte) 2);
							}
						}
					} else if (state == 6) {
						if (keyPending) {
							if (keyMask == 0)
								clearKeys();
							else if (keyMask == 512) {
								// Menu.selected holds the chosen menu entry.
								switch (Menu.selected) {
								case 0:
									if (maxReached != 0) {
										// With maxReached 5 the calendar cursor opens on 6; with
										// 15 it would be 16 and wraps to 0. With maxReached 0 the
										// cursor keeps its current value.
										cursorPos = maxReached + 1;
										if (cursorPos == NUM_SLOTS) {
											cursorPos = 0;
										}
									}
									setState((byte) 8);
									break;
								case 1:
									levelIdx = 0;
									setState((byte) 13);
									break;
								case 2:
									Menu.initializeValues(88, 210, 2, 9, 2, soundOn, 0,
											(byte) 0);
									setState((byte) 7);
									break;
								case 3:
									// dialogImg was loaded in step 1 of state 5, so its height is
									// available for the layout here.
									TextPager.wrapLines(infoText, (short) 29,
											(short) dialogImg.getHeight(),
											(short) 10, (short) 118,
											(short) (220
													- dialogImg.getHeight() - 10));
									setState((byte) 11);
									break;
								case 4:
									TextPager.wrapLines(infoText, (short) 29,
											(short) dialogImg.getHeight(),
											(short) 10, (short) 118,
											(short) (220
													- dialogImg.getHeight() - 10));
									setState((byte) 12);
									break;
								case 5:
									gmgIdx = 0;
									loadGmg();
									scrollX = 177;
									setState((byte) 17);
									break;
								case 6:
									stopRequested = true;
									break;
								}
							} else if (keyMask == 16) {
								menu.moveSelection(1, selIdx);
							} else if (keyMask == 32) {
								menu.moveSelection(0, selIdx);
							}
							keyMask = 0;
						}
					} else if (state == 8) {
						if (keyPending) {
							if (keyMask == 0)
								clearKeys();
							else {
								if (keyMask == 512) {
									// Only slots up to maxReached + 1 can be started. An odd slot
									// is rounded up, so cursorPos 3 gives levelIdx 4, and the
									// loader then uses that row of levelData.
									if (cursorPos <= maxReached + 1) {
										levelIdx = cursorPos;
										if (levelIdx % 2 > 0) {
											levelIdx++;
										}
										TextPager.wrapLines(infoText, (short) 29,
												(short) dialogImg.getHeight(),
												(short) 10, (short) 118,
												(short) (220
														- dialogImg.getHeight() - 10));
										setState((byte) 13);
									}
								} else if (keyMask == 4 || keyMask == 16) {
									// The cursor moves in steps of two because each calendar cell
									// covers a pair of levels: -2 from 0 wraps to 14, and +2 from
									// 14 wraps to 0.
									cursorPos -= 2;
									if (cursorPos < 0) {
										cursorPos = NUM_SLOTS - 2;
									}
								} else if (keyMask == 128 || keyMask == 32) {
									cursorPos += 2;
									if (cursorPos == NUM_SLOTS) {
										cursorPos = 0;
									}
								} else if (keyMask == 32768) {
									Menu.initializeValues(88, 210, 2, 9, 0, soundOn, selIdx,
											(byte) 0);
									setState((byte) 6);
								}
							}
							keyMask = 0;
						}
					} else if (state == 0) {
						// In-game substates: 1 restarts the timer and returns to 0, 0 updates and
						// plays, 2 shows the pause menu drawn by menu.
						if (subState == 1) {
							startTimer();
							clearKeys();
							setSub((byte) 0);
						} else if (subState == 0) {
							updateGame();
							if (keyPending) {
								if (keyMask == 0) {
									clearKeys();
								} else if (keyMask == 16384) {
									// Key 16384 lays out the pause menu and switches to it.
									Menu.initializeValues(88, 84, 2, 9, 1, soundOn, 0,
											(byte) 1);
									pauseStart = System.currentTimeMillis();
									setSub((byte) 2);
									keyMask = 0;
								} else if (keyMask == 32768) {
									// In the plaza, key 32768 skips ahead: to the final text when
									// levelIdx equals NUM_SLOTS, otherwise to loading the next
									// level.
									if (plaza) {
										if (levelIdx == NUM_SLOTS) {
											TextPager.wrapLines(finalText, (short) 32,
													(short) 40, (short) 12,
													(short) 112, (short) 135);
											stopMusic();
											setState((byte) 16);
										} else {
											TextPager.wrapLines(infoText, (short) 29,
													(short) dialogImg.getHeight(),
													(short) 10, (short) 118,
													(short) (220
															- dialogImg.getHeight() - 10));
											setState((byte) 13);
										}
									}
								}
							}
						} else if (subState == 2) {
							if (keyPending) {
								if (keyMask == 0) {
									clearKeys();
								} else if (keyMask == 512) {
									// Pause entries: 0 resumes with looping track 0 and shifts the
									// timer past the pause, 1 toggles sound, 2 shows the info
									// text, 3 goes back to the title menu.
									switch (Menu.selected) {
									case 0:
										if (soundOn == 1)
											playMusic((byte) 0, true);
										resumeTimer();
										setSub((byte) 0);
										break;
									case 1:
										toggleSound();
										break;
									case 2:
										TextPager.wrapLines(infoText, (short) 29,
												(short) dialogImg.getHeight(),
												(short) 10, (short) 118,
												(short) (220
														- dialogImg.getHeight() - 10));
										setState((byte) 11);
										break;
									case 3:
										stopMusic();
										Menu.initializeValues(88, 210, 2, 9, 0, soundOn,
												selIdx, (byte) 0);
										setState((byte) 6);
										break;
									}

								} else if (keyMask == 4) {
									// The pause menu moves with keys 4 and 128 and row argument 0,
									// whereas the title and options menus use keys 16 and 32 with
									// selIdx.
									menu.moveSelection(1, 0);
								} else if (keyMask == 128) {
									menu.moveSelection(0, 0);
								} else if (keyMask == 32768) {
									if (plaza) {
										if (levelIdx == NUM_SLOTS) {
											TextPager.wrapLines(finalText, (short) 32,
													(short) 40, (short) 12,
													(short) 112, (short) 135);
											stopMusic();
											setState((byte) 16);
										} else {
											TextPager.wrapLines(infoText, (short) 29,
													(short) dialogImg.getHeight(),
													(short) 10, (short) 118,
													(short) (220
															- dialogImg.getHeight() - 10));
											setState((byte) 13);
										}
									}
								}
								keyMask = 0;
							}
						}
					} else if (state == 7) {
						// Options: entry 0 toggles sound, 1 switches language, 2 returns to the
						// title menu.
						if (keyPending) {
							if (keyMask == 0) {
								clearKeys();
							} else if (keyMask == 512) {
								switch (Menu.selected) {
								case 0:
									toggleSound();
									break;
								case 1:
									nextLanguage();
									break;
								case 2:
									setState((byte) 6);
									if (state == 6) {
										Menu.initializeValues(88, 210, 2, 9, 0, soundOn,
												selIdx, (byte) 0);
										// Leaves the title menu on entry 2, the one that opened
										// the options.
										Menu.selected = 2;
									}
									break;
								}
							} else if (keyMask == 16) {
								menu.moveSelection(1, selIdx);
							} else if (keyMask == 32) {
								menu.moveSelection(0, selIdx);
							}
							keyMask = 0;
						}
					} else if (state == 11) {
						// Text pages scroll with keys 4 and 128 through the static
						// TextPager.scrollUp and TextPager.scrollDown calls; key 512 returns to the
						// state saved by setState.
						if (keyPending) {
							switch (keyMask) {
							case 0:
								clearKeys();
								break;
							case 4:
								TextPager.scrollUp();
								break;
							case 128:
								TextPager.scrollDown();
								break;
							case 512:
								restoreState();
								keyMask = 0;
								break;
							default:
								keyMask = 0;
							}
						}
					} else if (state == 16) {
						// After the final text, key 512 returns to the title menu instead of the
						// saved state.
						if (keyPending) {
							switch (keyMask) {
							case 0:
								clearKeys();
								break;
							case 4:
								TextPager.scrollUp();
								break;
							case 128:
								TextPager.scrollDown();
								break;
							case 512:
								Menu.initializeValues(88, 210, 2, 9, 0, soundOn, selIdx,
										(byte) 0);
								setState((byte) 6);
								keyMask = 0;
								break;
							default:
								keyMask = 0;
							}
						}
					} else if (state == 12) {
						// Any key closes this screen and returns to the saved state.
						if (keyPending) {
							if (keyMask == 0) {
								clearKeys();
							} else {
								restoreState();
								keyMask = 0;
							}
						}
					} else if (state == 17) {
						// Credits: the text scrolls every step, keys 16/32 cycle gmgIdx through
						// 0..2 and reload that image, both soft keys call openWeb, and 16384 goes
						// back.
						scrollCredits();
						if (keyPending) {
							if (keyMask == 0) {
								clearKeys();
							} else if (keyMask == 16) {
								if (--gmgIdx < 0) {
									gmgIdx = 2;
								}
								scrollX = 177;
								loadGmg();
							} else if (keyMask == 32) {
								if (++gmgIdx >= 3) {
									gmgIdx = 0;
								}
								scrollX = 177;
								loadGmg();
							} else if (keyMask == 512) {
								openWeb();
							} else if (keyMask == 32768) {
								openWeb();
							} else if (keyMask == 16384) {
								restoreState();
							}
							keyMask = 0;
						}
					} else if (state == 13) {
						// Level loading runs one loadMap action per step, advancing levelLoadingBar
						// by 25: map, images, entities, an empty step, and then the end at step 4.
						if (loadMap(loopIdx)) {
							levelLoadingBar.advance((byte) 25);
							loopIdx++;
						} else {
							loopIdx = 0;
							levelLoadingBar.reset();
							// Shows the level's about text using levelIdx before state 14
							// increments it.
							TextPager.wrapLines(aboutTexts[levelIdx], (short) 29,
									(short) dialogImg.getHeight(),
									(short) 10, (short) 118,
									(short) (220 - dialogImg.getHeight() - 10));
							setState((byte) 14);
							stopMusic();
							// Plaza levels start with no music here.
							if (soundOn == 1 && !plaza) {
								playMusic((byte) 3);
							}
						}
					} else if (state == 14) {
						// Any key other than 0, 4 or 128 starts play. levelIdx is incremented now,
						// so during play it is one above the row used to load the map. Loading row
						// 0 (streets) plays as 1, and the next load with row 1 builds the plaza.
						if (keyPending) {
							if (keyMask == 0) {
								clearKeys();
							} else if (keyMask == 4) {
								TextPager.scrollUp();
							} else if (keyMask == 128) {
								TextPager.scrollDown();
							} else {
								if (soundOn == 1) {
									playMusic((byte) 0, true);
								}
								levelIdx++;
								startTimer();
								setSub((byte) 0);
								setState((byte) 0);
								keyMask = 0;
							}
						}
					} else if (state == 15) {
						// End-of-run screen. Key 512 continues after a plaza run or a street run
						// that set no alert, and otherwise returns to the title menu. Key 32768
						// always continues, and 16384 reopens the in-game pause menu.
						if (keyPending) {
							if (keyMask == 0) {
								clearKeys();
							} else if (keyMask == 512) {
								if (plaza || !hitSteer && !caughtByBulls) {
									if (levelIdx == NUM_SLOTS) {
										TextPager.wrapLines(finalText, (short) 32,
												(short) 40, (short) 12,
												(short) 112, (short) 135);
										setState((byte) 16);
									} else {
										setState((byte) 13);
									}
								} else {
									Menu.initializeValues(88, 210, 2, 9, 0, soundOn, selIdx,
											(byte) 0);
									setState((byte) 6);
								}
								keyMask = 0;
							} else if (keyMask == 32768) {
								// Continuing moves to loading (13) or, after the last pair, to the
								// final text (16).
								if (levelIdx == NUM_SLOTS) {
									TextPager.wrapLines(finalText, (short) 32, (short) 40,
											(short) 12, (short) 112,
											(short) 135);
									setState((byte) 16);
								} else {
									TextPager.wrapLines(aboutTexts[levelIdx], (short) 0,
											(short) dialogImg.getHeight(),
											(short) 10, (short) 80,
											(short) (220 - dialogImg.getHeight()
													- 10));
									setState((byte) 13);
								}
							} else if (keyMask == 16384) {
								Menu.initializeValues(88, 84, 2, 9, 1, soundOn, 0, (byte) 1);
								pauseStart = System.currentTimeMillis();
								setState((byte) 6);
								setState((byte) 0);
								setSub((byte) 2);
								keyMask = 0;
							} else if (keyMask == 4) {
								TextPager.scrollUp();
							} else if (keyMask == 128) {
								TextPager.scrollDown();
							}
						}
					} else if (state == 21 || state == 20) {
						if (keyPending) {
							stopRequested = true;
						}
					}

					if (hidden) {
						keyMask = 0;
						hidden = false;
					}
				}
				// Runs on every unpaused pass, including those that only slept, so the screen
				// keeps refreshing between steps.
				repaint();
				serviceRepaints();
			}
		}
		GameMIDlet.midlet.destroyApp(true);
	}

	// =========================================================
	// Niveles y definición de terreno
	// =========================================================

	public final boolean loadMap(byte action) {
		// Column 7 of levelData picks the map set. 0 loads "data" with street images and
		// setupStreets; any other value loads "dataPlaza" with plaza images and setupPlaza. Actions
		// 0-2 do one stage each, 3 does nothing, and 4 returns false to end loading.
		if (levelData[levelIdx][7] == 0) {
			switch (action) {
			case 0:
				readMap("data");
				break;
			case 1:
				loadAsfaltoImages();
				break;
			case 2:
				setupStreets();
				break;
			case 4:
				return false;
			}
		} else {
			switch (action) {
			case 0:
				readMap("dataPlaza");
				break;
			case 1:
				loadPlazaImages();
				break;
			case 2:
				setupPlaza();
				break;
			case 4:
				return false;
			}
		}
		return true;
	}

	/**
	 * Map resource layout: two bytes of block columns and rows, then that many block ids row by
	 * row, then three bytes of block width, height and block count, then blockCount*height*width
	 * tile ids. Old arrays are dropped first to free memory, and any failure moves to state 21.
	 */
	public final void readMap(String filename) {
		try {
			tileIdx = null;
			tileData = null;
			// Names without a leading slash are looked up relative to this class's package.
			InputStream is = getClass().getResourceAsStream(filename);
			byte[] header = new byte[2];
			is.read(header);
			mapCols = header[0];
			mapRows = header[1];
			byte[] mapBuf = new byte[mapCols * mapRows];
			is.read(mapBuf);
			tileIdx = new byte[mapRows][mapCols];
			for (int r = 0; r < mapRows; r++)
				for (int c = 0; c < mapCols; c++)
					tileIdx[r][c] = mapBuf[r * mapCols + c];

			byte[] tileHeader = new byte[3];
			is.read(tileHeader);
			blockW = tileHeader[0];
			blockH = tileHeader[1];
			mapTileW = blockW;
			mapTileH = blockH;
			blockCount = tileHeader[2];
			byte[] tileBuf = new byte[blockCount * blockW * blockH];
			is.read(tileBuf);
			tileData = new byte[blockCount][blockH][blockW];
			for (int z = 0; z < blockCount; z++)
				for (int r = 0; r < blockH; r++)
					for (int c = 0; c < blockW; c++)
						tileData[z][r][c] = tileBuf[z * blockH * blockW + r
								* blockW + c];

			is.close();
			System.gc();
		} catch (Exception e) {
			state = 21;
		}
	}

	/**
	 * Loads the four plaza actor sheets and cuts the tileset into 60 tiles of 16x16, 10 per row.
	 */
	public static void loadPlazaImages() {
		try {
			actorImgs = new Image[4];
			if (actorImgs[0] == null)
				actorImgs[0] = Image.createImage("/jugadorArena.png");
			if (actorImgs[1] == null)
				actorImgs[1] = Image.createImage("/mozoArena.png");
			if (actorImgs[2] == null)
				actorImgs[2] = Image.createImage("/toroArena.png");
			if (actorImgs[3] == null)
				actorImgs[3] = Image.createImage("/cabestro.png");
			tileImgs = null;
			if (tileImgs == null) {
				tileImgs = new Image[60];
				// Each tile is a mutable image; drawing the whole tileset shifted by (-16*c,
				// -16*r) leaves only the tile in column c, row r inside it, stored at index c +
				// 10*r.
				for (int r = 0; r < 6; r++)
					for (int c = 0; c < 10; c++)
						tileImgs[c + 10 * r] = Image.createImage(tileSize,
								tileSize);
				Image raw = Image.createImage("/tilesetPlaza.png");
				for (int r = 0; r < 6; r++)
					for (int c = 0; c < 10; c++)
						tileImgs[c + 10 * r].getGraphics().drawImage(raw,
								-(c << 4), -(r << 4),
								Graphics.TOP | Graphics.LEFT);
				System.gc();
			}
		} catch (Exception e) {
			state = 21;
		}
	}

	/**
	 * Same as loadPlazaImages but with street sheets and a 13-row tileset of 130 tiles.
	 */
	public static void loadAsfaltoImages() {
		try {
			actorImgs = new Image[4];
			if (actorImgs[0] == null)
				actorImgs[0] = Image.createImage("/jugadorAsfalto.png");
			if (actorImgs[1] == null)
				actorImgs[1] = Image.createImage("/mozoAsfalto.png");
			if (actorImgs[2] == null)
				actorImgs[2] = Image.createImage("/toroAsfalto.png");
			if (actorImgs[3] == null)
				actorImgs[3] = Image.createImage("/cabestro.png");
			tileImgs = null;
			if (tileImgs == null) {
				tileImgs = new Image[130];
				for (int r = 0; r < 13; r++)
					for (int c = 0; c < 10; c++)
						tileImgs[c + 10 * r] = Image.createImage(tileSize,
								tileSize);
				Image raw;

				// Row 8 of levelData uses a separate street tileset.
				if (levelIdx == 8) {
					raw = Image.createImage("/tilesetSFM.png");
				} else {
					raw = Image.createImage("/tilesetSF.png");
				}

				for (int r = 0; r < 13; r++)
					for (int c = 0; c < 10; c++)
						tileImgs[c + 10 * r].getGraphics().drawImage(raw,
								-(c << 4), -(r << 4),
								Graphics.TOP | Graphics.LEFT);
				System.gc();
			}
		} catch (Exception e) {
			state = 21;
		}
	}

	/**
	 * Puts player, runners and bulls at their plaza start cells and resets their state to 0. Steers
	 * are removed and the alert flags cleared.
	 */
	public final void setupPlaza() {
		player.state = 0;
		player.resetLives();
		viewRows = 13;
		plaza = true;
		caughtByBulls = false;
		hitSteer = false;
		steers = null;
		steerCount = 0;
		runnerCount = levelData[levelIdx][0];
		player.facing = 2;
		player.moveX = -1;
		player.setPosition(
				toPixel(playerPlazaSpawn[0], blockW, playerPlazaSpawn[2], 16),
				toPixel(playerPlazaSpawn[1], blockH, playerPlazaSpawn[3], 16));
		byte ri = 0;
		while (ri < runnerCount) {
			runners[ri].setPosition(
					toPixel(runnerPlazaSpawns[ri][0], blockH, runnerPlazaSpawns[ri][2], 16),
					toPixel(runnerPlazaSpawns[ri][1], blockH, runnerPlazaSpawns[ri][3], 16));
			runners[ri].state = 0;
			ri++;
		}
		byte bi = 0;
		while (bi < bullCount) {
			bulls[bi].setPosition(
					toPixel(bullPlazaSpawns[bi][0], blockW, bullPlazaSpawns[bi][2], 16),
					toPixel(bullPlazaSpawns[bi][1], blockH, bullPlazaSpawns[bi][3], 16));
			bulls[bi].facing = bi;
			bulls[bi].state = 0;
			// Bulls 3..5 get one more than column 4 of levelData in their setRange call.
			int bullExtra = bi > 2 ? 1 : 0;
			bulls[bi].setRange((byte) (levelData[levelIdx][4] + bullExtra));
			bi++;
		}
	}

	/**
	 * Prepares a street level: places player, creates runnerCount runners and six steers, places
	 * the bulls, and hands levelData columns 1, 2, 5 and 6 to player and to the static
	 * StepSprite.setAlertDistance and MovingActor.setBrakeThreshold. Clearing caughtByBulls and
	 * hitSteer here resets the run's end conditions.
	 */
	public final void setupStreets() {
		viewRows = 14;
		player.resetLives();
		steerCount = 6;
		plaza = false;
		caughtByBulls = false;
		hitSteer = false;
		player.setPosition(
				toPixel(playerSpawn[0], blockW, playerSpawn[2], 16),
				toPixel(playerSpawn[1], blockH, playerSpawn[3], 16));
		runners = null;
		player.moveX = 0;
		player.moveY = 0;
		player.facing = 1;
		player.state = 0;
		runnerCount = levelData[levelIdx][0];
		runners = new JumpSprite[runnerCount];
		byte ri = 0;
		while (ri < runnerCount) {
			runners[ri] = new JumpSprite(this, ri);
			runners[ri].setPosition(
					toPixel(runnerSpawns[ri][0], blockW, runnerSpawns[ri][2], 16),
					toPixel(runnerSpawns[ri][1], blockH, runnerSpawns[ri][3], 16));
			// For a non-negative id, id % 7 + 1 keeps the value passed to setRange() in 1..7.
			runners[ri].setRange((byte) (runners[ri].id % 7 + 1));
			runners[ri].facing = 1;
			runners[ri].wantedDir = 1;
			runners[ri].state = 0;
			ri++;
		}
		byte bi = 0;
		while (bi < bullCount) {
			bulls[bi].setPosition(
					toPixel(bullSpawns[bi][0], blockW, bullSpawns[bi][2], 16),
					toPixel(bullSpawns[bi][1], blockH, bullSpawns[bi][3], 16));
			boolean isAlt = bi > 2;
			bulls[bi].facing = 1;
			bulls[bi].wantedDir = 1;
			bulls[bi].setRange((byte) (levelData[levelIdx][4] + (isAlt ? 1 : 0)));
			bulls[bi].state = 0;
			bi++;
		}
		steers = new SlideSprite[steerCount];
		byte si = 0;
		while (si < steerCount) {
			steers[si] = new SlideSprite(this, si);
			si++;
		}
		byte sj = 0;
		while (sj < steerCount) {
			steers[sj].setPosition(
					toPixel(steerSpawns[sj][0], blockW, steerSpawns[sj][2], 16),
					toPixel(steerSpawns[sj][1], blockH, steerSpawns[sj][3], 16));
			steers[sj].facing = 1;
			steers[sj].wantedDir = 1;
			steers[sj].state = 0;
			sj++;
		}
		player.setRange(levelData[levelIdx][1]);
		player.setThreshold(levelData[levelIdx][2]);
		StepSprite.setAlertDistance(levelData[levelIdx][5]);
		MovingActor.setBrakeThreshold(levelData[levelIdx][6]);
	}

	/**
	 * Keeps one level of history: going 6 → 11 and then restoring returns to 6, but a second
	 * setState overwrites the saved value.
	 */
	public static void setState(byte ns) {
		System.gc();
		prevState = state;
		state = ns;
	}

	public static void setSub(byte ns) {
		System.gc();
		subState = ns;
	}

	public static void restoreState() {
		state = prevState;
	}

	/**
	 * Turning sound on starts nothing by itself; the next playMusic call does. The new value is
	 * handed to Menu.setFlags.
	 */
	public final void toggleSound() {
		if (soundOn == 1) {
			soundOn = 0;
			stopMusic();
		} else {
			soundOn = 1;
		}
		Menu.setFlags(soundOn);
	}

	/**
	 * One play step: collisions, then player.updateInput with the keys, then the end check, then
	 * runner, bull and steer updates with relocation. The end check does not return, so entities
	 * still move in the step that switches to state 15.
	 */
	public final void updateGame() {
		// player's hit box offsets and size give the probe box used when testing where a runner
		// would land.
		byte ox = player.hitOffsetX;
		byte oy = player.hitOffsetY;
		byte hw = player.hitWidth;
		byte hh = player.hitHeight;
		checkCollisions();
		player.updateInput(keyMask);
		// A run ends when player.state reaches 3 or a bull or steer alert was raised. The plaza,
		// caughtByBulls and hitSteer each have their own message, and only the remaining case
		// records progress.
		if (player.state == 3 || caughtByBulls || hitSteer) {
			String endMsg;
			if (plaza) {
				endMsg = plazaEndText;
			} else if (caughtByBulls) {
				endMsg = statusTexts[5];
			} else if (hitSteer) {
				endMsg = statusTexts[6];
			} else {
				// Saves the current levelIdx as the highest reached, which opens the next calendar
				// slot.
				maxReached = levelIdx;
				saveData();
				int tip;
				// With player.lives 3, tip is 4 and the message is statusTexts[0] + statusTexts[2]
				// + "2" + statusTexts[4]; with 5 it is statusTexts[0] + statusTexts[1].
				if (player.lives == 4) {
					tip = 3;
				} else if (player.lives == 5) {
					tip = 1;
				} else {
					tip = 4;
				}
				if (player.lives == 5) {
					endMsg = statusTexts[0] + statusTexts[tip];
				} else {
					endMsg = statusTexts[0] + statusTexts[2]
							+ (5 - player.lives) + statusTexts[tip];
				}
			}
			TextPager.wrapLines(endMsg, (short) 32, (short) 40, (short) 12, (short) 112,
					(short) 135);
			// No track is started when player.state is 3.
			if (soundOn == 1 && player.state != 3) {
				playMusic((byte) 1);
			}
			setState((byte) 15);
		}
		int ri = 0;
		while (ri < runnerCount) {
			if (runners[ri].state != 3) {
				runners[ri].update();
			}
			if (!plaza) {
				// On street maps, a runner more than 130 px from player along y is moved to 130 px
				// on player's other side, shifted 8 px right per runner index. The move happens
				// only if all four corners of the probe box there are walkable.
				if (runners[ri].posY - player.posY > 130) {
					boolean u1 = isWalkable(player.posX + ri * 8 + ox,
							player.posY - 130 + oy + hh);
					boolean u2 = isWalkable(player.posX + ri * 8 + ox,
							player.posY - 130 + oy);
					boolean u3 = isWalkable(player.posX + ri * 8 + ox + hw,
							player.posY - 130 + oy);
					boolean u4 = isWalkable(player.posX + ri * 8 + ox + hw,
							player.posY - 130 + oy + hh);
					if (u1 && u2 && u3 && u4) {
						runners[ri].posY = player.posY - 130;
						runners[ri].posX = player.posX + ri * 8;
						runners[ri].facing = 0;
						runners[ri].wantedDir = 0;
					}
				} else if (player.posY - runners[ri].posY > 130) {
					boolean d1 = isWalkable(player.posX + ri * 8 + ox,
							player.posY + 130 + oy + hh);
					boolean d2 = isWalkable(player.posX + ri * 8 + ox,
							player.posY + 130 + oy);
					boolean d3 = isWalkable(player.posX + ri * 8 + ox + hw,
							player.posY + 130 + oy);
					boolean d4 = isWalkable(player.posX + ri * 8 + ox + hw,
							player.posY + 130 + oy + hh);
					if (d1 && d2 && d3 && d4) {
						runners[ri].posY = player.posY + 130;
						runners[ri].posX = player.posX + ri * 8;
						runners[ri].facing = 0;
						runners[ri].wantedDir = 0;
					}
				}
			}
			ri++;
		}
		int bi = 0;
		while (bi < bullCount) {
			if (bulls[bi].state != 3) {
				bulls[bi].update();
			}
			if (!plaza) {
				if (bulls[bi].posY - player.posY > 130) {
					// Bulls use the same 130 px relocation, with a fixed 13x13 probe box offset
					// by (8, 4) from the target point.
					boolean a1 = isWalkable(player.posX + bi * 8 + 8, player.posY
							- 130 + 4);
					boolean a2 = isWalkable(player.posX + bi * 8 + 8, player.posY
							- 130 + 4 + 13);
					boolean a3 = isWalkable(player.posX + bi * 8 + 8 + 13,
							player.posY - 130 + 4);
					boolean a4 = isWalkable(player.posX + bi * 8 + 8 + 13,
							player.posY - 130 + 4 + 13);
					if (a1 && a2 && a3 && a4) {
						bulls[bi].posY = player.posY - 130;
						bulls[bi].posX = player.posX + bi * 8;
						bulls[bi].facing = 0;
						bulls[bi].wantedDir = 0;
					}
				} else if (player.posY - bulls[bi].posY > 130) {
					boolean a1 = isWalkable(player.posX + bi * 8 + 8,
							player.posY + 130 + 4);
					boolean a2 = isWalkable(player.posX + bi * 8 + 8,
							player.posY + 130 + 4 + 13);
					boolean a3 = isWalkable(player.posX + bi * 8 + 8 + 13,
							player.posY + 130 + 4);
					boolean a4 = isWalkable(player.posX + bi * 8 + 8 + 13,
							player.posY + 130 + 4 + 13);
					if (a1 && a2 && a3 && a4) {
						bulls[bi].posY = player.posY + 130;
						bulls[bi].posX = player.posX + bi * 8;
						bulls[bi].facing = 0;
						bulls[bi].wantedDir = 0;
					}
				}
			}
			bi++;
		}
		int si = 0;
		while (si < steerCount) {
			steers[si].update();
			si++;
		}
	}

	/**
	 * Order matters: steer contacts (street only), bull contacts or avoidance for player, player
	 * against each runner, then each runner against every bull. Runner pairs are only bumped when
	 * skip, left by the last bull in the inner loop, is false.
	 */
	public final void checkCollisions() {
		boolean isCaught = false;
		if (!plaza) {
			int si = 0;
			while (si < steerCount) {
				touchSteer(player, steers[si]);
				si++;
			}
		}
		int bi = 0;
		while (bi < bullCount) {
			isCaught = caught(player, bulls[bi]);
			if (!isCaught) {
				steerAway(player, bulls[bi]);
			} else {
				// caughtByBulls takes player.loseLife()'s result each time a bull touches player.
				caughtByBulls = player.loseLife();
			}
			bi++;
		}
		int ri = 0;
		while (ri < runnerCount) {
			bump(player, runners[ri]);
			ri++;
		}
		int rj = 0;
		while (rj < runnerCount) {
			boolean skip = true;
			int bk = 0;
			while (bk < bullCount) {
				skip = caught(runners[rj], bulls[bk]);
				if (!skip && runners[rj].state != 1) {
					steerAway(runners[rj], bulls[bk]);
				}
				bk++;
			}
			if (!skip) {
				int rl = rj + 1;
				while (rl < runnerCount) {
					bump(runners[rj], runners[rl]);
					rl++;
				}
			}
			rj++;
		}
	}

	/**
	 * Sets hitSteer when r.isEmpty() is false; nothing here clears it, only setupStreets and
	 * setupPlaza do.
	 */
	public static boolean touchSteer(Walker player, SlideSprite steer) {
		boolean touched = false;
		Rect r = player.getHitBox().intersect(steer.getHitBox());
		if (!r.isEmpty()) {
			touched = true;
			hitSteer = true;
		}
		return touched;
	}

	/**
	 * When player.hasId(runner.id) holds and the two are more than 10 px apart on either axis, they
	 * exchange values through removeId() and nothing counts as a collision. Otherwise, when that
	 * test fails and result.isEmpty() is false, each takes the other's type, id, moveX, moveY and
	 * both get state = 2.
	 */
	public static boolean bump(Walker player, JumpSprite runner) {
		boolean collided = false;
		Rect result = player.getHitBox().intersect(runner.getHitBox());
		int dx = Math.abs(player.posX - runner.posX);
		int dy = Math.abs(player.posY - runner.posY);
		if (player.hasId(runner.id)) {
			if (dx > 10 || dy > 10) {
				player.removeId(runner.id);
				runner.removeId(player.id);
				return collided;
			}
		}
		if (!player.hasId(runner.id) && !result.isEmpty()) {
			collided = true;
			player.addInput(runner.type, runner.id, runner.moveX, runner.moveY);
			player.state = 2;
			runner.addInput(player.type, player.id, player.moveX, player.moveY);
			runner.state = 2;
		}
		return collided;
	}

	/**
	 * Acts only when r.isEmpty() is false and the actor's state is not already 1, so an actor is
	 * caught once. It takes the bull's type, id, moveX, moveY and state becomes 1, which sortByY
	 * and drawWorld treat specially.
	 */
	public static boolean caught(MovingActor actor, StepSprite bull) {
		boolean isCaught = false;
		Rect r = actor.getHitBox().intersect(bull.getHitBox());
		if (!r.isEmpty() && actor.state != 1) {
			isCaught = true;
			actor.addInput(bull.type, bull.id, bull.moveX, bull.moveY);
			actor.state = 1;
		}
		return isCaught;
	}

	/**
	 * Same rule as the player-runner bump, applied between two runners.
	 */
	public static boolean bump(JumpSprite first, JumpSprite second) {
		boolean crashed = false;
		Rect result = first.getHitBox().intersect(second.getHitBox());
		int dx = Math.abs(first.posX - second.posX);
		int dy = Math.abs(first.posY - second.posY);
		if (first.hasId(second.id)) {
			if (dx > 10 || dy > 10) {
				first.removeId(second.id);
				second.removeId(first.id);
				return crashed;
			}
		}
		if (!first.hasId(second.id) && !result.isEmpty()) {
			crashed = true;
			first.addInput(second.type, second.id, second.moveX, second.moveY);
			first.state = 2;
			second.addInput(first.type, first.id, first.moveX, first.moveY);
			second.state = 2;
		}
		return crashed;
	}

	/**
	 * Within StepSprite.getAlertDistance() px on both axes, the signs of the offsets pick a
	 * direction code: bull left and above gives 1, right and above 7, left and below 3, right and
	 * below 5, and a zero offset leaves 0. For dx -5 and dy -3 this gives code 1 with distance 8,
	 * passed to each side whose overrideTimer exceeds 8.
	 */
	public static void steerAway(MovingActor actor, StepSprite bull) {
		int dir = 0;
		int dx = bull.posX - actor.posX;
		int dy = bull.posY - actor.posY;
		int dxA = Math.abs(dx);
		int dyA = Math.abs(dy);
		byte alertDist = StepSprite.getAlertDistance();
		if (dxA < alertDist && dyA < alertDist) {
			if (dx < 0 && dy < 0) {
				dir = 1;
			} else if (dx > 0 && dy < 0) {
				dir = 7;
			} else if (dx < 0 && dy > 0) {
				dir = 3;
			} else if (dx > 0 && dy > 0) {
				dir = 5;
			}
			if (dxA + dyA < bull.overrideTimer) {
				bull.setFallbackDir((byte) dir, (byte) (dxA + dyA));
			}
			if (dxA + dyA < actor.overrideTimer) {
				actor.setFallbackDir((byte) dir, (byte) (dxA + dyA));
			}
		}
	}

	/**
	 * Converts a world pixel to tile (/16) and in-tile pixel (%16), then to block and tile within
	 * the block, and returns whether that point of the tile is walkable. For (37, 20): tile column
	 * 2, row 1, in-tile (5, 4). Any exception, such as an index off the map or a plaza block of
	 * -1, returns false.
	 */
	public static boolean isWalkable(int wx, int wy) {
		try {
			short col = (short) (wx / 16);
			short row = (short) (wy / 16);
			byte lx = (byte) (wx % 16);
			byte ly = (byte) (wy % 16);
			byte blockX = (byte) (col / mapTileW);
			byte offX = (byte) (col % mapTileW);
			byte blockY = (byte) (row / mapTileH);
			byte offY = (byte) (row % mapTileH);
			if (!plaza) {
				if (tileIdx[blockY][blockX] == -1) {
					return false;
				}
				if (streetTileKinds[tileData[tileIdx[blockY][blockX]][offY][offX]] == 2) {
					// Kind 2 is open only below the diagonal (lx < ly), and kind 3 only above it.
					return lx < ly;
				} else if (streetTileKinds[tileData[tileIdx[blockY][blockX]][offY][offX]] == 3) {
					return lx > ly;
				} else {
					return streetTileKinds[tileData[tileIdx[blockY][blockX]][offY][offX]] == 1;
				}
			} else {
				if (plazaTileKinds[tileData[tileIdx[blockY][blockX]][offY][offX]] == 2) {
					return lx < ly;
				} else if (plazaTileKinds[tileData[tileIdx[blockY][blockX]][offY][offX]] == 3) {
					return lx > ly;
				} else if (plazaTileKinds[tileData[tileIdx[blockY][blockX]][offY][offX]] == 4) {
					return lx > ly;
				} else if (plazaTileKinds[tileData[tileIdx[blockY][blockX]][offY][offX]] == 5) {
					return lx < ly;
				} else if (plazaTileKinds[tileData[tileIdx[blockY][blockX]][offY][offX]] == 6) {
					// Kinds 6..9 split the tile at pixel 8: top, bottom, right and left parts
					// respectively, with pixel 8 itself blocked.
					return ly < 8;
				} else if (plazaTileKinds[tileData[tileIdx[blockY][blockX]][offY][offX]] == 7) {
					return ly > 8;
				} else if (plazaTileKinds[tileData[tileIdx[blockY][blockX]][offY][offX]] == 8) {
					return lx > 8;
				} else if (plazaTileKinds[tileData[tileIdx[blockY][blockX]][offY][offX]] == 9) {
					return lx < 8;
				} else {
					return plazaTileKinds[tileData[tileIdx[blockY][blockX]][offY][offX]] == 1;
				}
			}
		} catch (Exception e) {
			return false;
		}
	}

	// =========================================================
	// Temporizador
	// =========================================================

	public static void startTimer() {
		timerPaused = false;
		runStart = System.currentTimeMillis();
	}

	public static void resumeTimer() {
		timerPaused = false;
		// Moving the start forward by the time since pauseStart leaves the paused span out of now
		// - runStart.
		runStart = runStart + (System.currentTimeMillis() - pauseStart);
	}

	// =========================================================
	// Renderizado
	// =========================================================

	public void paint(Graphics g) {
		// Stores g for the static helpers, then draws the screen for the current state. Nothing is
		// drawn while paused or while an earlier paint is still running.
		screen = g;
		if (!painting && !GameMIDlet.enPausa) {
			painting = true;
			switch (state) {
			case 0:
				if (subState == 0) {
					drawWorld();
					drawFooter();
					break;
				}
				if (subState == 2) {
					drawPauseBox();
					menu.display(screen);
					drawFooter();
				}
				break;
			case 1:
				// Subtraction binds tighter than >>, so this is (176 - width) / 2, centring the
				// logo horizontally.
				drawImageOn(logoA,
						(short) (176 - logoA.getWidth() >> 1),
						(short) (220 - logoA.getHeight() >> 1),
						16777215);
				break;
			case 2:
				drawImageOn(logoB,
						(short) (176 - logoB.getWidth() >> 1),
						(short) (220 - logoB.getHeight() >> 1),
						16777215);
				break;
			case 3:
				drawImageOn(logoC,
						(short) (176 - logoC.getWidth() >> 1),
						(short) (220 - logoC.getHeight() >> 1),
						16777215);
				break;
			case 4:
				// Sound prompt: label bar plus labels[1] centred.
				fillScreen(9895936);
				drawLabel();
				fontMain.drawString(screen, 88, 110, labels[1], (byte) 0);
				resetClip();
				break;
			case 5:
				screen.drawImage(coverImg, 0, 0, Graphics.TOP
						| Graphics.LEFT);
				loadingBar.draw(screen, true, true, true);
				resetClip();
				break;
			case 6:
			// Title menu and options share one drawing; menu draws whichever menu was laid out
			// by the last Menu.initializeValues call.
			case 7:
				fillScreen(9895936);
				screen.drawImage(coverImg, 0, 0, Graphics.TOP
						| Graphics.LEFT);
				menu.display(screen);
				drawNavArrows(2);
				drawNavArrows(5);
				break;
			case 8:
				fillScreen(9895936);
				clearBg();
				drawCalendar();
				resetClip();
				drawLabel();
				break;
			case 9:
				clearBg();
				drawNameEntry();
				panelText.drawLines(screen, (byte) 0);
				resetClip();
				drawLabel();
				break;
			case 10:
				resetClip();
				drawLabel();
				break;
			case 11:
				screen.setColor(16777215);
				screen.fillRect(0, 0, 176, 220);
				screen.drawImage(dialogImg, 0, 0, Graphics.TOP
						| Graphics.LEFT);
				pageText.drawLines(screen, (byte) 0);
				break;
			case 12:
				clearBg();
				drawKeys();
				drawNavSide(2);
				drawNavSide(5);
				break;
			case 13:
				levelLoadingBar.draw(screen, true, true, true);
				break;
			case 14:
				drawDialog();
				pageText.drawLines(screen, (byte) 0);
				break;
			case 15:
				drawResultBox();
				drawPanelText();
				drawFooter();
				break;
			case 16:
				clearBg();
				panelText.drawLines(screen, (byte) 0);
				break;
			case 17:
				clearBg();
				drawCredits();
				drawLabel();
				break;
			case 20:
				fillScreen(16777215);
				screen.setColor(16711680);
				screen.drawString(errorTexts[0], 1, 1,
						Graphics.TOP | Graphics.LEFT);
				screen.drawString(errorTexts[1], 1, 15,
						Graphics.TOP | Graphics.LEFT);
				screen.drawString(errorTexts[2], 1, 30, Graphics.TOP
						| Graphics.LEFT);
				break;
			case 21:
				fillScreen(16777215);
				screen.setColor(16711680);
				screen.drawString(errorTexts[0], 1, 1,
						Graphics.TOP | Graphics.LEFT);
				screen.drawString(errorTexts[3], 1, 15, Graphics.TOP
						| Graphics.LEFT);
				break;
			}
			painting = false;
		}
	}

	/**
	 * Draws the calendar image centred with cell geometry chosen by its width (120, 170 or 220 px;
	 * any other width leaves all cell sizes 0). Each cell pair is greyed when cleared and framed
	 * when the cursor is on it.
	 */
	public static final void drawCalendar() {
		int row = 0;
		int c = 0;
		int startX = 0;
		int startY = 0;
		int cellW = 0;
		int cellH = 0;
		int bx = (176 - calendarImg.getWidth()) / 2;
		int by = (220 - calendarImg.getHeight()) / 2;
		if (calendarImg.getWidth() == 120) {
			cellW = 15;
			cellH = 9;
			startX = 1;
			startY = 5;
		} else if (calendarImg.getWidth() == 170) {
			cellW = 22;
			cellH = 15;
			startX = 1;
			startY = 5;
		} else if (calendarImg.getWidth() == 220) {
			cellW = 29;
			cellH = 19;
			startX = 2;
			startY = 6;
		}
		screen.drawImage(calendarImg, bx, by, Graphics.TOP
				| Graphics.LEFT);
		int cellPos = 0;
		while (cellPos < NUM_SLOTS) {
			// Las casillas impares reutilizan la posición de la anterior
			switch (cellPos) {
			case 0:
				row = 1;
				c = 5;
				break;
			case 2:
				row = 1;
				c = 6;
				break;
			case 4:
				row = 2;
				c = 0;
				break;
			case 6:
				row = 2;
				c = 1;
				break;
			case 8:
				row = 2;
				c = 2;
				break;
			case 10:
				row = 2;
				c = 3;
				break;
			case 12:
				row = 2;
				c = 4;
				break;
			case 14:
				row = 2;
				c = 5;
				break;
			case 16:
				row = 2;
				c = 6;
				break;
			}
			boolean isOpen = false;
			boolean isCleared = false;
			if (maxReached == 0 && cellPos == 0) {
				isCleared = false;
				isOpen = true;
			} else {
				int availNext = maxReached + 1;
				isCleared = cellPos <= maxReached;
				isOpen = cellPos <= availNext;
			}
			// Cell x is bx + startX + 2*c + c*cellW; for the 170-px image, column 5 lies 1 + 10 +
			// 110 = 121 px right of bx.
			if (isCleared)
				screen.drawImage(disabledImg, bx + startX + (c << 1)
						+ c * cellW, by + startY + (row << 1) + row * cellH + 1, Graphics.TOP
						| Graphics.LEFT);
			// The cursor frame is two nested rectangles, coloured one way when the slot can be
			// started and another when it cannot.
			if (cellPos == cursorPos) {
				if (!isOpen) {
					screen.setColor(16711680);
				} else {
					screen.setColor(65280);
				}
				screen.drawRect(bx + startX + (c << 1) + c * cellW, by
						+ startY + (row << 1) + row * cellH, cellW + 1,
						cellH + 1);
				screen.drawRect(bx + startX + (c << 1) + c * cellW
						+ 1, by + startY + (row << 1) + row * cellH
						+ 1, cellW - 1, cellH - 1);
			}
			cellPos++;
		}
		resetClip();
	}

	/**
	 * Draws the ten name positions 7 px apart from x 53, each with a dash under it, leaving the
	 * selected one out unless allLetters is set.
	 */
	public static final void drawNameEntry() {
		fillBar(0, 20, 0);
		fontMain.drawString(screen, 90, 20, labels[2], (byte) 0);
		byte letPos = 0;
		while (letPos < 10) {
			if (allLetters || selLetter != letPos) {
				fontMain.drawString(screen, 53 + 7 * letPos, 50,
						letters[letterIdx[letPos]], (byte) 0);
				fontMain.drawString(screen, 53 + 7 * letPos, 57, "-", (byte) 2);
			}
			letPos++;
		}
	}

	/**
	 * Many steps set narrow clips; this restores the full 176x220 area for what follows.
	 */
	public static final void resetClip() {
		screen.setClip(0, 0, 176, 220);
	}

	public static final void fillScreen(int color) {
		resetClip();
		screen.setColor(color);
		screen.fillRect(0, 0, 176, 220);
	}

	public static void drawImageOn(Image img, int x, int y, int color) {
		fillScreen(color);
		screen.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Arrows move outward by blink >> 1 (0..2 px) to pulse.
	 */
	public static void drawNavArrows(int side) {
		switch (side) {
		case 2:
			fontMain.drawString(screen, 2 - (blink >> 1), 210, "/8");
			break;
		case 5:
			fontMain.drawString(screen, 166 + (blink >> 1), 210, "/9");
			break;
		}
		resetClip();
	}

	/**
	 * Buttons bob vertically by blink >> 1 px.
	 */
	public static void drawNavSide(int side) {
		switch (side) {
		case 2:
			screen.drawImage(menuBtn, 1, 210 + (blink >> 1),
					Graphics.TOP | Graphics.LEFT);
			break;
		case 5:
			screen.drawImage(menuBtn, 166, 210 + (blink >> 1),
					Graphics.TOP | Graphics.LEFT);
			break;
		}
	}

	/**
	 * Draws the scrolling tile map around player, the goal overlay in two halves, and all entities
	 * sorted by y.
	 */
	public final void drawWorld() {
		int goalCol = 0;
		int goalRow = 0;
		short goalOffX = 0;
		short goalOffY = 0;
		int centreX = 88;
		int centreY = 110;
		int originX = player.posX;
		int originY = player.posY;
		short drawStartX = 88;
		short drawStartY = 110;
		int goalSeen = 0;
		// player is normally at screen (88, 110): with player x at 500, the first tile column is
		// (500 - 88) >> 4 = 25.
		int sxTile = originX - centreX >> 4;
		int syTile = originY - centreY >> 4;
		// The view is clamped between the second block column and the end of 6 (streets) or 2
		// (plaza) block columns. When clamped, drawStartX moves player's screen position away from
		// the centre instead.
		if (sxTile < mapTileW) {
			sxTile = mapTileW;
			drawStartX = (short) (originX - (mapTileW * 16));
		} else if (sxTile + viewCols >= (plaza ? 2 : 6) * mapTileW) {
			sxTile = (plaza ? 2 : 6) * mapTileW - viewCols;
			drawStartX = (short) (viewCols * 16
					- ((plaza ? 2 : 6) * mapTileW * 16 - originX));
		}
		if (syTile < mapTileH) {
			syTile = mapTileH;
			drawStartY = (short) (originY - (mapTileH * 16));
		} else if (syTile + viewRows >= (plaza ? 2 : 13) * mapTileH) {
			syTile = (plaza ? 2 : 13) * mapTileH - viewRows;
			drawStartY = (short) (viewRows * 16
					- ((plaza ? 2 : 13) * mapTileH * 16 - originY));
		}
		viewOffX = (short) ((originX - drawStartX) % 16);
		viewOffY = (short) ((originY - drawStartY) % 16);
		// One extra row and column are drawn so partially scrolled tiles fill the edges.
		for (int ty = 0; ty <= viewRows; ty++) {
			int mr = syTile + ty;
			byte blkY = (byte) (mr / mapTileH);
			byte inY = (byte) (mr % mapTileH);
			for (int tx = 0; tx <= viewCols; tx++) {
				int mc = sxTile + tx;
				byte blkX = (byte) (mc / mapTileW);
				byte inX = (byte) (mc % mapTileW);
				// Empty blocks are drawn with tile 19 in the plaza and tile 0 on street maps.
				byte tileId = tileIdx[blkY][blkX] == -1 ? (plaza ? (byte) 19
						: (byte) 0) : tileData[tileIdx[blkY][blkX]][inY][inX];
				screen.drawImage(tileImgs[tileId], (tx << 4) - viewOffX,
						(ty << 4) - viewOffY, Graphics.TOP | Graphics.LEFT);
				// Primer bloque de meta visible
				if (tileIdx[blkY][blkX] == 6) {
					if (goalSeen == 0) {
						goalCol = inX;
						goalRow = inY;
						goalOffX = viewOffX;
						goalOffY = viewOffY;
						goalSeen = 1;
					}
				}
				resetClip();
			}
		}
		// goalImg is drawn twice: first only its part from row 55 down, before the entities, then
		// only its top 55 rows after them, so entities appear between the two parts.
		if (goalSeen != 0) {
			screen.setClip((2 - goalCol) * 16 - goalOffX + 7,
					(13 - goalRow) * 16 - goalOffY + 55, 186, 63);

			screen.drawImage(goalImg, (2 - goalCol) * 16 - goalOffX + 7,
					(13 - goalRow) * 16 - goalOffY, Graphics.TOP
							| Graphics.LEFT);
		}

		player.drawTrail(screen, pofImg, drawStartX, drawStartY, 20, 20);
		// The player, then the runners, the bulls and the steers.
		MovingActor[] actors = new MovingActor[1 + bullCount + steerCount + runnerCount];
		actors[0] = player;
		int li = 0;
		while (li < runnerCount) {
			actors[1 + li] = runners[li];
			li++;
		}
		li = 0;
		while (li < bullCount) {
			actors[1 + runnerCount + li] = bulls[li];
			li++;
		}
		li = 0;
		while (li < steerCount) {
			actors[1 + runnerCount + bullCount + li] = steers[li];
			li++;
		}
		// Entities are drawn relative to player: screen position is player's screen position minus
		// the world difference.
		sortByY(actors);
		int si = 0;
		while (si < bullCount + steerCount + runnerCount + 1) {
			MovingActor ent = actors[si];
			int dx = (player.posX - ent.posX);
			int dy = (player.posY - ent.posY);
			byte type = ent.type;
			if (ent.state == 0 || ent.state == 2) {
				ent.drawSprite(screen, actorImgs[type], drawStartX - dx,
						drawStartY - dy, actorOffsets[type][0],
						actorOffsets[type][1]);
			} else if (ent.state == 1) {
				ent.drawPortrait(screen, actorImgs[type], drawStartX - dx,
						drawStartY - dy);
			}
			si++;
		}
		if (goalSeen != 0) {
			screen.setClip((2 - goalCol) * 16 - goalOffX + 7,
					(13 - goalRow) * 16 - goalOffY, 186, 55);

			screen.drawImage(goalImg, (2 - goalCol) * 16 - goalOffX + 7,
					(13 - goalRow) * 16 - goalOffY, Graphics.TOP
							| Graphics.LEFT);
		}
	}

	/**
	 * Insertion sort by posY ascending. Any element with state == 1 is always shifted past the one
	 * being inserted, so those entities end up last and are drawn on top.
	 */
	public static void sortByY(MovingActor[] arr) {
		int n = arr.length;
		int j = 1;
		while (j < n) {
			MovingActor current = arr[j];
			int currentY = current.posY;
			int k = j;
			while (k-- > 0
					&& (arr[k].posY > currentY || arr[k].state == 1)) {
				arr[k + 1] = arr[k];
			}
			arr[k + 1] = current;
			j++;
		}
	}

	public static final void clearBg() {
		resetClip();
		screen.setColor(9895936);
		screen.fillRect(0, 0, 176, 220);
		screen.setColor(0);
	}

	public static void drawBottomBar() {
		resetClip();
		screen.setColor(0);
		screen.fillRect(0, 206, 176, bottomBarH);
	}

	/**
	 * Clears an 18-px footer band, then draws the labels and player.lives copies of the player
	 * image.
	 */
	public static void drawFooter() {
		resetClip();
		screen.setColor(0);
		screen.fillRect(0, 202, 176, 18);
		drawLabel();
		drawLives();
	}

	/**
	 * Soft-key labels depend on state; during play the left label shows only in the plaza.
	 */
	public static void drawLabel() {
		drawBottomBar();
		if (state == 4) {
			drawLeftLabel(hudTexts[13]);
			drawRightLabel(hudTexts[14]);
		} else if (state == 9) {
			drawLeftLabel(hudTexts[5]);
			drawRightLabel(hudTexts[9]);
		} else if (state == 0) {
			if (plaza) {
				drawLeftLabel(hudTexts[3]);
			}
			drawRightLabel(hudTexts[4]);
		} else if (state == 17) {
			drawLeftLabel(hudTexts[15]);
			drawRightLabel(hudTexts[9]);
		}
	}

	/**
	 * Each copy is clipped to a 26x18 window at y 202 while drawn from y 184, so only rows 18..35
	 * of actorImgs[0] show.
	 */
	public static void drawLives() {
		int lvI = 0;
		while (lvI < player.lives) {
			screen.setClip(50 + 16 * lvI, 202, 26, 18);
			screen.drawImage(actorImgs[0], 50 + 16 * lvI, 184,
					Graphics.TOP | Graphics.LEFT);
			lvI++;
		}
	}

	public static void drawLeftLabel(String text) {
		fontMain.drawString(screen, 2, 208, text, (byte) 2);
	}

	public static void drawRightLabel(String text) {
		fontMain.drawString(screen, 174, 208, text, (byte) 1);
	}

	/**
	 * Eight items 12 px apart with an extra 12 px after each pair: offY = (220 - 96 - 48) / 2 =
	 * 38, so item 2 sits at 38 + 24 + 12 = 74.
	 */
	public static final void drawKeys() {
		int offY = (220 - menuSteps.length * 12 - 12 * (menuSteps.length / 2)) / 2;
		int lb = 0;
		while (lb < menuSteps.length) {
			int rowOff = 12 * (lb / 2);
			fontMain.drawString(screen, 88, offY + lb * 12 + rowOff, keysTexts[lb],
					(byte) 0);
			lb++;
		}
	}

	public static final void drawDialog() {
		screen.setClip(0, 0, 176, 220);
		screen.setColor(16777215);
		screen.fillRect(0, 0, 176, 220);
		screen.drawImage(dialogImg, 0, 0, Graphics.TOP | Graphics.LEFT);
		resetClip();
	}

	public static final void drawPanelText() {
		panelText.drawLines(screen, (byte) 0);
		resetClip();
	}

	public static final void drawPauseBox() {
		resetClip();
		screen.setColor(11802156);
		screen.fillRect(44, 51, 88, 102);
		screen.setColor(0);
		screen.drawRect(44, 51, 88, 102);
	}

	public static final void drawResultBox() {
		resetClip();
		screen.setColor(11802156);
		screen.fillRect(22, 25, 132, 155);
		screen.setColor(0);
		screen.drawRect(22, 25, 132, 155);
	}

	public static final void fillBarAt(int offset, int color) {
		fillBar(44, offset, color);
	}

	/**
	 * Centres a bar of height Menu.spaceBetweenItems on y, with a margin of x px on both sides.
	 */
	public static final void fillBar(int x, int y, int color) {
		resetClip();
		screen.setColor(color);
		screen.fillRect(x, y - ((Menu.spaceBetweenItems - 7) >> 1), 176 - (x << 1),
				Menu.spaceBetweenItems);
	}

	// =========================================================
	// Control por teclado
	// =========================================================

	public void keyPressed(int code) {
		// A press keeps only the previously held bits in 0x3fe, adds the new key's bit and clears
		// the opposite direction bit: pressing '2' sets 4 and clears 128. If the result has a bit
		// outside 0x3fe (1, 1024, 2048, 16384, 32768), all bits in 0x3fe are dropped so that key
		// stands alone.
		keyMask &= 0x3fe;
		keyMask |= keyBits(code, true);
		keyMask &= ~(keyBits(code, false));
		if ((keyMask & ~0x3fe) != 0) {
			keyMask &= ~0x3fe;
		}
		keyPending = true;
	}

	public void keyReleased(int code) {
		// Release clears only the key's own press bit.
		keyMask &= ~(keyBits(code, true));
	}

	/**
	 * Codes 49..57, 42 and 35 are Canvas's digit, star and pound key codes. With pressed false,
	 * each digit returns its mirror (1↔9, 2↔8, 3↔7, 4↔6), the bit keyPressed clears; the other
	 * keys return 0.
	 */
	public static int keyBits(int code, boolean pressed) {
		switch (code) {
		case 49:
			return pressed ? 2 : 256;
		case 50:
			return pressed ? 4 : 128;
		case 51:
			return pressed ? 8 : 64;
		case 52:
			return pressed ? 16 : 32;
		case 54:
			return pressed ? 32 : 16;
		case 55:
			return pressed ? 64 : 8;
		case 56:
			return pressed ? 128 : 4;
		case 57:
			return pressed ? 256 : 2;
		case 42:
			return pressed ? 1024 : 0;
		case 53:
			return pressed ? 512 : 0;
		case 35:
			return pressed ? 2048 : 0;
		case -7:
			return pressed ? 16384 : 0;
		case -6:
			return pressed ? 32768 : 0;
		case -1:
			return pressed ? 4 : 128;
		case -2:
			return pressed ? 128 : 4;
		case -3:
			return pressed ? 16 : 32;
		case -4:
			return pressed ? 32 : 16;
		case -5:
			return pressed ? 512 : 0;
		}
		return 0;
	}

	/**
	 * Drops both the pending flag and any held bits, so the next action needs a fresh press.
	 */
	public static final void clearKeys() {
		keyPending = false;
		keyMask = 0;
	}

	/**
	 * Zeroes seven scores and two flags.
	 */
	public static void initStats() {
		scores = new int[7];
		int si = 0;
		while (si < scores.length) {
			scores[si] = 0;
			si++;
		}
		flags = new boolean[2];
		int fi = 0;
		while (fi < 2) {
			flags[fi] = false;
			fi++;
		}
	}

	/**
	 * Loads each logo only once; any failure moves to state 21.
	 */
	public static final void loadLogos() {
		try {
			if (logoA == null)
				logoA = Image.createImage("/logoA.png");
			if (logoB == null)
				logoB = Image.createImage("/logoB.png");
			if (logoC == null)
				logoC = Image.createImage("/logoC.png");
		} catch (Exception e) {
			state = 21;
		}
	}

	/**
	 * Releases the logos once the last logo screen ends.
	 */
	public static final void freeLogos() {
		logoA = null;
		logoB = null;
		logoC = null;
		System.gc();
	}

	public static final void loadCover() {
		try {
			if (coverImg == null)
				coverImg = Image.createImage("/portada.png");
		} catch (Exception e) {
			state = 21;
		}
	}

	/**
	 * Step function for state 5: steps 1-5, 9 and 10 load one resource each, other steps below 11
	 * do nothing, and 11 returns false to end loading. Failures set state 21 and also return
	 * false.
	 */
	public final boolean loadResource(byte which) {
		try {
			switch (which) {
			case 1:
				if (dialogImg == null)
					dialogImg = Image.createImage("/dialogo.png");
				return true;
			case 2:
				if (pofImg == null)
					pofImg = Image.createImage("/POF.png");
				return true;
			case 3:
				if (calendarImg == null)
					calendarImg = Image.createImage("/calendario.png");
				return true;
			case 4:
				if (disabledImg == null)
					disabledImg = Image.createImage("/inhabilitado.png");
				return true;
			case 5:
				if (goalImg == null)
					goalImg = Image.createImage("/meta.png");
				return true;
			case 9:
				if (menuBtn == null)
					menuBtn = Image.createImage("/bmenu.png");
				return true;
			case 10:
				loadMusic();
				return true;
			case 11:
				break;
			default:
				return true;
			}
			return false;
		} catch (Exception e) {
			state = 21;
			return false;
		}
	}

	/**
	 * Creates four MIDI players in track order 0..3; a track that fails to load stays null and
	 * playMusic skips it.
	 */
	public final void loadMusic() {
		String filename = "";
		music = new Player[4];
		String mime = "audio/midi";
		for (int i = 0; i < 4; i++) {
			if (i == 0)
				filename = "/que_te_han_pillao.mid";
			else if (i == 1)
				filename = "/pobre_de_mi.mid";
			else if (i == 2)
				filename = "/1_de_enero.mid";
			else if (i == 3)
				filename = "/a_san_fermin_venimos.mid";
			try {
				InputStream audio = getClass().getResourceAsStream(
						filename);
				music[i] = Manager.createPlayer(audio, mime);
			} catch (Exception ignored) {
			}
		}
		System.gc();
	}

	private void playMusic(byte which) {
		playMusic(which, false);
	}

	/**
	 * Stops the current track first. A loop count of -1 makes the player repeat until stopped, and
	 * 1 plays once.
	 */
	private void playMusic(byte which, boolean looping) {
		stopMusic();
		musicIdx = which;
		if (musicIdx != -1 && music[musicIdx] != null) {
			try {
				music[musicIdx].setLoopCount(looping ? -1 : 1);
				music[musicIdx].realize();
				music[musicIdx].prefetch();
				music[musicIdx].start();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * musicIdx is reset only when a player was actually stopped; errors from the player are
	 * ignored.
	 */
	public static void stopMusic() {
		try {
			if (musicIdx != -1 && music[musicIdx] != null) {
				music[musicIdx].stop();
				music[musicIdx].deallocate();
				musicIdx = -1;
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Moves the text 2 px left per step and restarts it at 177 once scrollX plus
	 * FontRenderer.stringWidth of the text
	 * drops below 0.
	 */
	public static void scrollCredits() {
		scrollX -= 2;
		if (scrollX + FontRenderer.stringWidth(gmgTexts[gmgIdx]) < 0) {
			scrollX = 177;
		}
	}

	/**
	 * Loads "/gmg_" + gmgIdx + ".png" after freeing the previous image; gmgIdx stays in 0..2.
	 */
	public static final void loadGmg() {
		freeGmg();
		try {
			gmgImg = Image.createImage("/gmg_" + gmgIdx + ".png");
		} catch (Exception e) {
			state = 21;
		}
	}

	public static final void freeGmg() {
		gmgImg = null;
		System.gc();
	}

	/**
	 * Asks the platform to open a fixed web address and, if the request is accepted, ends the game
	 * loop; refusals are ignored.
	 */
	public static final void openWeb() {
		try {
			GameMIDlet.midlet.platformRequest("http://wap.games.example/");
			stopRequested = true;
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the credit image centred in the top 205 px, with a black band just below it for the
	 * scrolling text.
	 */
	public static final void drawCredits() {
		drawArrowLeft(102);
		drawArrowRight(102);

		fontMain.drawString(screen, 88, 14, gmgTitle, (byte) 0);
		fillBarColor(0, (220 - gmgImg.getHeight() >> 1) + gmgImg.getHeight() + 8 - 1,
				0);
		fontMain.drawString(screen, scrollX,
				(220 - gmgImg.getHeight() >> 1) + gmgImg.getHeight() + 8,
				gmgTexts[gmgIdx], (byte) 2);
		resetClip();
		screen.drawImage(gmgImg, (176 - gmgImg.getWidth() >> 1),
				(205 - gmgImg.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);

	}

	public static void drawArrowLeft(int y) {
		fontAlt.drawString(screen, 2 - (blink >> 1), y, "/8");
	}

	public static void drawArrowRight(int y) {
		fontAlt.drawString(screen, 166 + (blink >> 1), y, "/9");
	}

	/**
	 * Same as fillBar but with a fixed 9-px height starting exactly at y.
	 */
	public static final void fillBarColor(int x, int y, int color) {
		resetClip();
		screen.setColor(color);
		screen.fillRect(x, y, 176 - (x << 1), 9);
	}
}
