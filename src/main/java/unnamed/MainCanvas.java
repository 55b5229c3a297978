/*
 * Runs a game for a 240x320 screen as a numbered state machine held in mainState, with subState
 * for the pages of the in-game pause menu. The constructor loads the menu images and starts a
 * thread whose loop takes at least 50 ms per frame. Each frame it latches input from the key and
 * pointer callbacks into inputBuffer, lets handleStateInput react to that frame's key, advances
 * the game objects only in state 8, then repaints and waits for paint. Most transitions go through
 * setMainState, which loads or frees per-state images and ranks the score, but a few assign
 * mainState directly and skip those side effects. Every field is static, shared by the event
 * callbacks, the loop thread and paint.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

import running.MyMIDlet;

/**
 * 游戏主画布：负责输入、绘制和主循环
 */
public final class MainCanvas extends Canvas implements Runnable {

    /**
     * Text layout, wrapping and the bottom soft-key labels all measure with this font.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Raw code of the last press, reset to 0 on release; handlers compare it with -6 so that index
     * 5 counts only when it came from code -6, not from -5 or the 5 key.
     */
    static int lastKey;
    /** [0] 当前按住的键, [1] 本帧按下的键, [2] 待处理的按下, [3] 按住状态 */
    private static int[] inputBuffer = new int[4];
    /**
     * Current screen state; both handleStateInput and paint switch on it, and -1 ends runGameLoop
     * and exits the MIDlet.
     */
    private static byte mainState;
    /**
     * Pause-menu page while mainState is 11: 0 is the item list, 1 volume, 2 help, 3 the
     * return-to-menu question.
     */
    private static byte subState;
    private static Ui ui = new Ui();
    static GameField world = new GameField();
    /**
     * paginateText wraps this into helpLines for the help page of state 5 and pause page 2.
     */
    private static String introText = "\u042d\u0442\u0430 \u0438\u043d\u0442\u0435\u0440\u0435\u0441\u043d\u0430\u044f \u0438\u0433\u0440\u0430, \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u043a\u043e\u0442\u043e\u0440\u043e\u0439 \u043f\u0440\u043e\u0438\u0441\u0445\u043e\u0434\u0438\u0442 \u0432 \u043c\u0438\u0440\u0435 \u0433\u0440\u0430\u0444\u0444\u0438\u0442\u0438, \u0432\u044b \u0447\u0435\u043b\u043e\u0432\u0435\u0447\u0435\u043a \u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u044f \u0440\u0430\u0437\u043b\u0438\u0447\u043d\u044b\u0435 \u043d\u0430\u0432\u044b\u043a\u0438, \u043f\u043e\u0441\u0442\u043e\u044f\u043d\u043d\u043e \u043f\u0435\u0440\u0435\u043f\u0440\u044b\u0433\u0438\u0432\u0430\u0435\u0442 \u0447\u0435\u0440\u0435\u0437 \u0440\u0430\u0437\u043b\u0438\u0447\u043d\u044b\u0435 \u043f\u0440\u0435\u043f\u044f\u0442\u0441\u0442\u0432\u0438\u044f,\u0441\u043e\u0431\u0438\u0440\u0430\u0435\u0442 \u0431\u043e\u043d\u0443\u0441\u044b, \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0430\u0435\u0442 \u0432\u0440\u0430\u0433\u043e\u0432, \u0447\u0442\u043e\u0431\u044b  \u043f\u043e\u043a\u0430\u0437\u0430\u0442\u044c \u0441\u0432\u043e\u0438 \u0440\u0435\u043a\u043e\u0440\u0434\u044b.@\u0418\u043d\u0441\u0442\u0440\u0443\u043a\u0446\u0438\u0438: @\u0414\u043b\u044f \u043f\u0440\u044b\u0436\u043a\u0430 \u043d\u0430\u0436\u043c\u0438\u0442\u0435 5@\u041d\u0430\u0436\u043c\u0438\u0442\u0435 5 \u0434\u0432\u0430 \u0440\u0430\u0437\u0430 \u0434\u043b\u044f \u043a\u0443\u0432\u044b\u0440\u043a\u0430 \u0432 \u0432\u043e\u0437\u0434\u0443\u0445\u0435 (\u0437\u0430\u0442\u0440\u0430\u0442\u044b \u044d\u043d\u0435\u0440\u0433\u0438\u0438)@\u041d\u0430\u0436\u043c\u0438\u0442\u0435 5 \u0442\u0440\u0438 \u0440\u0430\u0437\u0430 \u0434\u043b\u044f \u043f\u043e\u043b\u0435\u0442\u0430(\u0437\u0430\u0442\u0440\u0430\u0442\u044b \u044d\u043d\u0435\u0440\u0433\u0438\u0438)@\u041d\u0430\u0436\u043c\u0438\u0442\u0435 0 \u0447\u0442\u043e\u0431\u044b \u0430\u0442\u0430\u043a\u043e\u0432\u0430\u0442\u044c \u0432\u0440\u0430\u0433\u043e\u0432 (\u0430\u0432\u0442\u043e\u043d\u0430\u0432\u0435\u0434\u0435\u043d\u0438\u0435 \u043d\u0430 \u0432\u0440\u0430\u0433\u043e\u0432)@\u041b\u0435\u0432\u0430\u044f \u043a\u043b\u0430\u0432\u0438\u0448\u0430: OK/\u0412\u0441\u043f\u043b\u044b\u0432\u0430\u044e\u0449\u0435\u0435 \u043c\u0435\u043d\u044e@\u041f\u0440\u0430\u0432\u0430\u044f \u043a\u043b\u0430\u0432\u0438\u0448\u0430: \u041d\u0430\u0437\u0430\u0434 \u0412\u043a\u043b/\u0412\u044b\u043a\u043b \u043c\u0435\u043d\u044e@\u041a\u043b\u0430\u0432\u0438\u0448\u0438 \u0441\u043e \u0441\u0442\u0440\u0435\u043b\u043a\u0430\u043c\u0438 \u0438 \u0446\u0438\u0444\u0440\u0430\u043c\u0438 2468: \u041f\u0435\u0440\u0435\u043c\u0435\u0449\u0435\u043d\u0438\u0435@5: \u0412\u044b\u0431\u043e\u0440";
    /**
     * Index of the last help page, set by paginateText; currentPage is clamped to 0..pageLimit.
     */
    private static int pageLimit;
    private static int currentPage;
    /**
     * Wrap width for help text; drawHelpPage indents the lines by (240 - 200) / 2 + 3 = 23 px.
     */
    private static short textWidth = 200;
    private static String[] helpLines;
    /**
     * Drawn centered, one line per font height from y 84, on the state 6 page.
     */
    private static String[] credits = {"Перевод: translator", "Sample Games Studio", "Телефон: 55501234", "Email: studio", "@mail.example"};
    private static Image buttonImage;
    /**
     * Full-screen background behind most menu pages; loaded again on each entry to state 2.
     */
    static Image backImage;
    /**
     * Images "0".."12" loaded by the constructor; [0] is a strip of 18 px rows, row n labelling
     * main-menu item n, so sound settings use row 3 (y 54) and help row 4 (y 72).
     */
    private static Image[] menuImages = new Image[13];
    private static Image[] loadingImages = new Image[2];
    /**
     * Game and game-over images filled by loadGameResources; [4], [6] and [11] serve as digit
     * strips for drawNumber.
     */
    private static Image[] hudImages = new Image[12];
    /**
     * Pause-menu images; [0] holds four 18 px rows, one per item, and [3] is the cursor.
     */
    private static Image[] gameMenuImages = new Image[4];
    /**
     * Points of the running game, raised each moving frame in state 8 and ranked on the first
     * entry to state 15.
     */
    private static int score;
    /**
     * Visible width in pixels of the energy bar; resetGame sets it to 68.
     */
    static int energyWidth;
    static int lives;
    static boolean hasBomb = false;
    /**
     * Set once this game's score has been ranked; only resetGame clears it.
     */
    private static boolean gameFinished;
    /**
     * While set, paint plays the opening animation in state 3 and runGameLoop skips input
     * handling.
     */
    private static boolean introPending;
    private static int introCounter;
    private static Image moreImage;
    /**
     * Same as introPending, for the short jump played after a main-menu item is chosen.
     */
    private static boolean titleAnimationActive;
    private static int titleAnimationFrame;
    /**
     * Main-menu item 0..6; when the jump ends, paint turns it into the next state.
     */
    private static int selectedMenuIndex;
    /**
     * Switches the state 7 prompt between the quit question and the more-games page.
     */
    private static boolean showMoreGames;
    /**
     * Right edge in pixels of the loading sweep drawn by drawLoading.
     */
    private static int loadingX;
    /**
     * Five best scores, highest first; insertScore keeps this order.
     */
    static int[] rankings = new int[5];
    /**
     * Pause-menu cursor over items 0..3.
     */
    private static int menuIndex;
    /**
     * State to restore when a key is pressed on the state 9 pause screen.
     */
    private static byte savedState;
    private static TitleScreen titleScreen = new TitleScreen();
    /**
     * Frames since start; paint uses tickCounter % 10 to blink arrows every 5 frames.
     */
    private static int tickCounter;

    /**
     * 构造精灵画布
     */
    public MainCanvas() {
        // Only null entries are loaded, so images already held by the static array are reused.
        for (int i = 0; i < menuImages.length; i++) {
            if (menuImages[i] == null) {
                menuImages[i] = loadImage(2, "" + i);
            }
        }
        setFullScreenMode(true);
        // For state 0, setMainState does nothing beyond releasing moreImage.
        setMainState((byte) 0);
        // The thread runs runGameLoop until mainState becomes -1.
        new Thread(this).start();
    }

    /**
     * 从 /res/ 下的子目录加载图片，失败时返回 null
     */
    static Image loadImage(int folder, String name) {
        try {
            // The folder index picks a subdirectory; indexes 5 and 8 both give enemy/. For example
            // loadImage(2, "3") reads /res/mainmenu/3.png.
            String[] folders = {"", "game/", "mainmenu/", "actor/", "map/", "enemy/", "prop/", "caozuo/", "enemy/",
                    "gamemenu/", "tip/", "select/", "snow/", "prelude/"};
            // The assignment keeps the full path in name so the log shows it; an out-of-range
            // folder index throws before it, so the bare name is logged then.
            return Image.createImage(name = "/res/" + folders[folder] + name + ".png");
        } catch (Exception e) {
            // Any failure, a missing resource included, gives the caller null instead of an
            // exception.
            System.out.println("createImage er name = " + name + " ex = " + e);
            return null;
        }
    }

    /**
     * 把分数插入排行榜，后面的名次依次下移
     */
    private static void insertScore(int value) {
        int carry = 0;
        int i = 0;
        // Scans for the first entry strictly below value, so a tie goes after the equal entry and
        // a value not above any of the five is dropped.
        while (i < rankings.length) {
            if (value <= rankings[i]) {
                i++;
                continue;
            }
            // For rankings {50,40,30,20,10} and value 35: slot 2 takes 35, 30 moves to slot 3, 20
            // to slot 4 and 10 falls off, giving {50,40,35,30,20}.
            int previous = rankings[i];
            rankings[i] = value;
            // previous and carry take turns holding the entry being pushed one slot down, so each
            // later entry shifts once.
            for (int j = i + 1; j < rankings.length; j++) {
                if (j == i + 1) {
                    carry = rankings[j];
                    rankings[j] = previous;
                } else {
                    previous = rankings[j];
                    rankings[j] = carry;
                    carry = previous;
                }
            }
            break;
        }
    }

    /**
     * 游戏主循环
     */
    private void runGameLoop() {
        while (mainState != -1) {
            try {
                long frameStart = System.currentTimeMillis();
                // The busy-wait at the end spins until frameEnd, so a frame never ends sooner than
                // 50 ms after it started.
                long frameEnd = frameStart + 50L;
                // A press stored by keyPressed in [2] is seen in [1] for exactly this frame and
                // then cleared; two presses within one frame leave only the later one.
                inputBuffer[1] = inputBuffer[2];
                inputBuffer[0] = inputBuffer[3];
                inputBuffer[2] = 0;
                // Keys pressed during either animation are dropped, not queued, because [2] is
                // cleared above every frame.
                if (!introPending && !titleAnimationActive) {
                    try {
                        handleStateInput();
                    } catch (Exception ex) {
                        System.out.println("input ex = " + ex + " mainState = " + mainState);
                    }
                }
                tickCounter++;
                switch (mainState) {
                    case 0:
                        titleScreen.update();
                        break;
                    case 8:
                        // Score rises by one per frame while the field moves, by two with
                        // PlayerList.doubleScore; the game objects advance only in state 8, which
                        // is what freezes play in states 9 and 11.
                        if (world.speed != 0) {
                            score++;
                            if (PlayerList.doubleScore) {
                                score++;
                            }
                        }
                        world.update();
                        Hud.updateState();
                        EnemyList.update();
                        PlayerList.applyPlayerLogic();
                        PlayerList.updateAll();
                        ItemList.update();
                        EffectList.update();
                        break;
                    default:
                        break;
                }
                // serviceRepaints blocks until paint has run. Paint also advances the intro and
                // loading counters, so those animations move once per frame.
                repaint();
                serviceRepaints();
                // Spins instead of sleeping; if the frame already took 50 ms or more, the loop
                // moves on at once.
                while (frameEnd > System.currentTimeMillis()) {
                }
            } catch (Exception ex) {
                System.out.println(" run er : " + ex);
            }
        }
        // Reached only once mainState is -1, after the frame that set it has been painted.
        MyMIDlet.exit();
    }

    /**
     * 状态转换
     * 参数: state - 状态值
     */
    static void setMainState(byte state) {
        // Assigned first, so the switch below and anything that reads mainState already see the
        // new state.
        mainState = state;
        // The "more" image is kept only for states 7 and 18, which draw it, and through the pause
        // (state 9), which returns to them without reloading. It is released on every other change.
        if (state != 18 && state != 7 && state != 9) {
            moreImage = null;
        }
        try {
            switch (mainState) {
                case 0:
                case 3:
                    break;
                case 2:
                    // These two are loaded on every entry to state 2, the loading images only
                    // while still null.
                    buttonImage = loadImage(0, "button");
                    backImage = loadImage(0, "back");
                    for (int i = 0; i < loadingImages.length; i++) {
                        if (loadingImages[i] == null) {
                            loadingImages[i] = loadImage(0, "loading" + i);
                        }
                    }
                    break;
                case 5:
                    // Rewraps the help text and returns to page 0 on every entry.
                    paginateText();
                    break;
                case 7:
                case 18:
                    moreImage = loadImage(0, "more");
                    break;
                case 10:
                    // Restarts the loading sweep that drawLoading advances.
                    loadingX = 0;
                    // In fast mode no resources load here, and drawLoading holds the sweep at 240
                    // instead of starting the game.
                    if (!Ui.fastMode) {
                        ui.loadResources();
                    }
                    break;
                case 14:
                    Ui.playSound("paper");
                    // Reloaded on every entry, unlike gameMenuImages[0], which is loaded only
                    // while it is null.
                    hudImages[10] = loadImage(1, "10");
                    if (gameMenuImages[0] == null) {
                        gameMenuImages[0] = loadImage(9, "0");
                    }
                    break;
                case 15:
                    Ui.playSound("paper");
                    // Only the first entry after a game ranks its score, so coming back from the
                    // pause menu does not rank it twice. drawGameOver already sees it in rankings[0].
                    if (!gameFinished) {
                        insertScore(score);
                    }
                    gameFinished = true;
                    Ui.stopSound("paper");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("changeMainState ex = " + e + "  mainState = " + mainState);
        }
    }

    /**
     * 按当前状态处理本帧按键
     */
    private void handleStateInput() {
        // key is the index keyPressed produced for this frame, or 0 when nothing was pressed.
        int key = inputBuffer[1];
        switch (mainState) {
            // Keys 1 and 3 page back, 2 and 4 page forward, clamped to 0..pageLimit; key 6 returns
            // to the main menu.
            case 5:
                switch (key) {
                    case 1:
                    case 3:
                        currentPage--;
                        if (currentPage < 0) {
                            currentPage = 0;
                        }
                        break;
                    case 2:
                    case 4:
                        currentPage++;
                        if (currentPage > pageLimit) {
                            currentPage = pageLimit;
                        }
                        break;
                    case 6:
                        setMainState((byte) 3);
                        break;
                }
                break;
            case 7:
                if (showMoreGames) {
                    // While the more-games page is shown, any key stops the player. A
                    // MediaException from stop is ignored.
                    try {
                        SoundPlayer.player.stop();
                    } catch (MediaException e) {
                    }
                    switch (key) {
                        case 5:
                            // Set directly rather than through setMainState: the loop ends after
                            // this frame and the MIDlet exits once openSite has made its request.
                            mainState = -1;
                            openSite();
                            break;
                        case 6:
                            mainState = -1;
                            break;
                    }
                } else if (key == 5) {
                    showMoreGames = true;
                } else if (key == 6) {
                    showMoreGames = false;
                    setMainState((byte) 3);
                }
                break;
            case 8:
                switch (key) {
                    case 5:
                        // Only code -6 opens the pause menu; world.handleKey below still gets this
                        // frame's key, even right after the switch to state 11.
                        if (lastKey == -6) {
                            setMainState((byte) 11);
                            setSubState((byte) 0);
                        }
                        break;
                }
                world.handleKey(key, inputBuffer[0]);
                break;
            case 3:
                switch (key) {
                    case 3:
                        selectedMenuIndex = Ui.nextIndex(0, 6, selectedMenuIndex);
                        break;
                    case 4:
                        selectedMenuIndex = Ui.prevIndex(0, 6, selectedMenuIndex);
                        break;
                    // Starts the four-frame jump; paint enters the chosen item's state when it
                    // ends.
                    case 5:
                        titleAnimationActive = true;
                        titleAnimationFrame = 0;
                        break;
                }
                break;
            case 2:
                // This runs on the first frame in state 2 whatever the key, so state 2 lasts one
                // frame after its images load before the main menu and its intro start.
                setMainState((byte) 3);
                triggerIntro();
                break;
            case 0:
                titleScreen.handleKey(inputBuffer[1]);
                break;
            case 1:
                // The left soft key turns sound on at volume 60 before moving on; key 6 moves on
                // without changing the sound settings.
                if (key == 5 && lastKey == -6) {
                    SoundPlayer.enabled = true;
                    SoundPlayer.volume = 60;
                    SoundPlayer.play(3);
                    setMainState((byte) 2);
                }
                if (key == 6) {
                    setMainState((byte) 2);
                }
                break;
            case 4:
                switch (key) {
                    case 3:
                        // Volume moves in steps of 20; reaching 0 turns sound off and stops
                        // playback.
                        SoundPlayer.changeVolume(-20);
                        if (SoundPlayer.volume == 0) {
                            SoundPlayer.enabled = false;
                            SoundPlayer.stop();
                        }
                        break;
                    case 4:
                        // From 0 the player is restarted with its level set to 0 before the step
                        // of 20 is added.
                        if (SoundPlayer.volume == 0) {
                            SoundPlayer.enabled = true;
                            SoundPlayer.play(3);
                            SoundPlayer.volumeControl.setLevel(0);
                            SoundPlayer.volume = 0;
                        }
                        SoundPlayer.changeVolume(20);
                        break;
                    case 6:
                        setMainState((byte) 3);
                        break;
                }
                break;
            case 9:
                // Any press resumes: mainState is restored directly, so the entry actions of
                // setMainState do not run again, and SoundPlayer.play receives the saved state.
                if (key != 0) {
                    mainState = savedState;
                    SoundPlayer.play(savedState);
                }
                break;
            case 11:
                switch (subState) {
                    case 0:
                        switch (key) {
                            case 1:
                                // Keys 1 and 2 move the cursor over the four items.
                                menuIndex = Ui.nextIndex(0, 3, menuIndex);
                                break;
                            case 2:
                                menuIndex = Ui.prevIndex(0, 3, menuIndex);
                                break;
                            case 5:
                                // Item 0 resumes play, 1 opens volume, 2 help, 3 the
                                // return-to-menu question.
                                switch (menuIndex) {
                                    case 0:
                                        setMainState((byte) 8);
                                        break;
                                    case 1:
                                        setSubState((byte) 1);
                                        break;
                                    case 2:
                                        setSubState((byte) 2);
                                        break;
                                    case 3:
                                        setSubState((byte) 3);
                                        break;
                                }
                                break;
                            case 6:
                                menuIndex = 0;
                                setMainState((byte) 8);
                                break;
                        }
                        break;
                    case 1:
                        switch (key) {
                            case 3:
                                // Same volume handling as state 4, except that a restart from 0
                                // passes 8 instead of 3 to SoundPlayer.play.
                                SoundPlayer.changeVolume(-20);
                                if (SoundPlayer.volume == 0) {
                                    SoundPlayer.enabled = false;
                                    SoundPlayer.stop();
                                }
                                break;
                            case 4:
                                if (SoundPlayer.volume == 0) {
                                    SoundPlayer.enabled = true;
                                    SoundPlayer.play(8);
                                    SoundPlayer.volumeControl.setLevel(0);
                                    SoundPlayer.volume = 0;
                                }
                                SoundPlayer.changeVolume(20);
                                break;
                            case 5:
                            case 6:
                                setSubState((byte) 0);
                                break;
                        }
                        break;
                    case 2:
                        switch (key) {
                            case 1:
                            case 3:
                                currentPage--;
                                if (currentPage < 0) {
                                    currentPage = 0;
                                }
                                break;
                            case 2:
                            case 4:
                                currentPage++;
                                if (currentPage > pageLimit) {
                                    currentPage = pageLimit;
                                }
                                break;
                            case 5:
                            case 6:
                                setSubState((byte) 0);
                                break;
                        }
                        break;
                    case 3:
                        if (key == 5) {
                            // Leaves the game: cursor and page reset, and the main menu opens with
                            // its intro.
                            menuIndex = 0;
                            setSubState((byte) 0);
                            setMainState((byte) 3);
                            triggerIntro();
                        }
                        if (key == 6) {
                            // Goes to the game-over screen only when gameFinished is set. Otherwise
                            // it goes back to the pause menu.
                            if (gameFinished) {
                                setMainState((byte) 15);
                            } else {
                                setSubState((byte) 0);
                            }
                        }
                        break;
                }
                break;
            case 14:
            case 6:
                // Rankings and credits close only with key 6.
                if (key == 6) {
                    setMainState((byte) 3);
                }
                break;
            case 13:
                if (key == 6) {
                    setMainState((byte) 3);
                }
                break;
            case 15:
                // Only code -6 starts a new game; resetGame also clears gameFinished, so the next
                // game over ranks its score.
                if (key == 5 && lastKey == -6) {
                    resetGame();
                    setMainState((byte) 8);
                }
                if (key == 6) {
                    // Key 6 asks whether to return to the main menu; answering with key 6 there
                    // comes back here because gameFinished is still set.
                    setMainState((byte) 11);
                    setSubState((byte) 3);
                }
                break;
            case 18:
                if (key == 5) {
                    // openSite makes its request and the loop then ends, exiting the MIDlet.
                    openSite();
                    mainState = -1;
                }
                if (key == 6) {
                    setMainState((byte) 3);
                }
                break;
        }
    }

    /**
     * 处理按键输入
     */
    public final void keyPressed(int keyCode) {
        // The raw code is kept for the -6 checks, while the mapped index goes to both the pending
        // slot [2] and the held slot [3].
        lastKey = keyCode;
        // Any unlisted code maps to 13.
        int index;
        // Codes -1 to -4 share indexes 1 to 4 with keys 2, 8, 4 and 6; -5, -6 and 5 give 5; -7
        // gives 6; keys 0, 1, 3, 9, # and * give 7, 8, 9, 10, 11 and 12, key 7 gives 14, and
        // anything else 13.
        switch (keyCode) {
            case -7:
                index = 6;
                break;
            case -6:
            case -5:
            case KEY_NUM5:
                index = 5;
                break;
            case -4:
            case KEY_NUM6:
                index = 4;
                break;
            case -3:
            case KEY_NUM4:
                index = 3;
                break;
            case -2:
            case KEY_NUM8:
                index = 2;
                break;
            case -1:
            case KEY_NUM2:
                index = 1;
                break;
            case KEY_POUND:
                index = 11;
                break;
            case KEY_STAR:
                index = 12;
                break;
            case KEY_NUM0:
                index = 7;
                break;
            case KEY_NUM1:
                index = 8;
                break;
            case KEY_NUM3:
                index = 9;
                break;
            case KEY_NUM7:
                index = 14;
                break;
            case KEY_NUM9:
                index = 10;
                break;
            default:
                index = 13;
                break;
        }
        inputBuffer[3] = index;
        inputBuffer[2] = index;
    }

    /**
     * 处理按键释放
     * 参数: arg - 按键码
     */
    public final void keyReleased(int arg) {
        // Clears only the held slot, so a press still waiting in [2] is seen on the next frame.
        inputBuffer[3] = 0;
        lastKey = 0;
    }

    /**
     * 处理指针按下
     */
    public final void pointerPressed(int x, int y) {
        // In state 2 every tap is passed on as code -6.
        if (mainState == 2) {
            if (x >= 0 || x <= 240 || y >= 0 && y <= 320) {
                keyPressed(-6);
                return;
            }
        }
        // A tap at x 0..40 in the bottom band from y 280 acts as code -6, one from x 200 as -7,
        // and in state 8 one at x 100..140 as key 0.
        if (x >= 0 && x <= 40 && y >= 280) {
            keyPressed(-6);
            return;
        }
        if (x >= 200 && y >= 280) {
            keyPressed(-7);
            return;
        }
        if (mainState == 8 && x >= 100 && x <= 140 && y >= 280) {
            keyPressed(KEY_NUM0);
            return;
        }
    }

    /**
     * 处理指针释放
     */
    public final void pointerReleased(int x, int y) {
        inputBuffer[3] = 0;
        lastKey = 0;
    }

    /**
     * 开始播放开场动画
     */
    private static void triggerIntro() {
        // The animation runs over 56 paints of state 3, during which runGameLoop ignores input.
        introPending = true;
        introCounter = 0;
    }

    /**
     * 渲染线程
     */
    public final void run() {
        runGameLoop();
    }

    /**
     * 绘制按钮提示
     */
    private static void drawButtonHint(Graphics arg) {
        arg.setClip(0, 0, 240, 320);
        // Anchor 40 is RIGHT|BOTTOM, so the hint sits in the bottom-right corner of the screen.
        arg.drawImage(buttonImage, 238, 318, 40);
    }

    /**
     * 绘制音量设置页面
     */
    private static void drawSoundSettings(Graphics arg) {
        arg.setClip(0, 0, 240, 320);
        arg.drawImage(backImage, 0, 0, 20);
        Ui.drawRegion(arg, 0, 54, 72, 18, 82, 35, menuImages[0]);
        arg.drawImage(menuImages[3], 13, 162, 20);
        // Knob x is 36 + volume / 10 * 13: volume 60 places it at 114, and each step of 20 moves
        // it 26 px.
        arg.drawImage(menuImages[4], 36 + SoundPlayer.volume / 10 * 13, 158, 20);
        drawButtonHint(arg);
    }

    /**
     * 分页文本
     */
    private static void paginateText() {
        helpLines = Ui.wrapText(introText, font, textWidth, '@');
        currentPage = 0;
        // pageLimit is the last page index at 8 lines per page: 17 lines give 17 / 8 = 2 (pages
        // 0..2), while 16 lines give 16 / 8 - 1 = 1.
        if (helpLines.length % 8 == 0) {
            pageLimit = helpLines.length / 8 - 1;
        } else {
            pageLimit = helpLines.length / 8;
        }
    }

    /**
     * 绘制帮助页面
     */
    private static void drawHelpPage(Graphics arg) {
        arg.setClip(0, 0, 240, 320);
        arg.drawImage(backImage, 0, 0, 20);
        Ui.drawRegion(arg, 0, 72, 72, 18, 82, 35, menuImages[0]);
        for (int i = 0; i < 8 && i + currentPage * 8 <= helpLines.length - 1; i++) {
            arg.setColor(3947324);
            arg.drawString(helpLines[i + currentPage * 8], (240 - textWidth) / 2 + 3, 84 + i * font.getHeight(), 20);
        }
        // 不是最后一页时闪烁显示向下的箭头
        if (currentPage != pageLimit) {
            // With frames of at least 50 ms, the arrow shows for 5 frames and hides for 5; line i
            // spans 2i + 1 px at y 300 - i, so it narrows to a point at y 300.
            if (tickCounter % 10 < 5) {
                arg.setColor(4335908);
                for (int i = 0; i < 4; i++) {
                    arg.drawLine(120 - i, 300 - i, i + 120, 300 - i);
                }
            }
        }
        drawButtonHint(arg);
    }

    /**
     * 绘制排行榜
     */
    private static void drawRankings(Graphics arg) {
        arg.setClip(0, 0, 240, 320);
        arg.drawImage(backImage, 0, 0, 20);
        // The header is the strip row of the selected menu item, 18 px per row.
        Ui.drawRegion(arg, 0, 18 * selectedMenuIndex, 72, 18, 82, 35, menuImages[0]);
        for (int i = 0; i < rankings.length; i++) {
            // Row i pairs label row i of menuImages[11] with rankings[i], 32 px apart vertically.
            Ui.drawRegion(arg, 0, i * 18, 59, 18, 44, 92 + (i << 5), menuImages[11]);
            drawNumber(arg, rankings[i], 150, 88 + (i << 5), menuImages[12]);
        }
        drawButtonHint(arg);
    }

    /**
     * 打开网站
     */
    private static void openSite() {
        try {
            // Failure to hand the request to the platform is only logged.
            MyMIDlet.midlet.platformRequest("http://games.example/go");
        } catch (ConnectionNotFoundException ex) {
            System.out.println("Посетите веб-сайт, чтобы сообщить об ошибке." + ex);
        }
    }

    /**
     * 绘制退出对话框
     */
    private static void renderExitPrompt(Graphics arg) {
        arg.setClip(0, 0, 240, 320);
        arg.drawImage(moreImage, 0, 0, 20);
        arg.setColor(16777215);
        // The more-games text is drawn over moreImage; the quit question below instead blanks the
        // screen black.
        if (showMoreGames) {
            String[] lines = {"Много захватывающих игр.", "Лучший сайт с играми.", "wap.games.example"};
            for (int i = 0; i < lines.length; i++) {
                arg.drawString(lines[i], 120, 106 + i * 22, 17);
            }
            // The bottom-left label goes with key 5, the bottom-right one with key 6.
            arg.drawString("Да", 1, 320 - font.getHeight(), 20);
            arg.drawString("Выход", 240 - font.stringWidth("Выход"), 320 - font.getHeight(), 20);
            return;
        }
        arg.setColor(0);
        arg.fillRect(0, 0, 240, 320);
        arg.setColor(16777215);
        arg.drawString("Выйти из игры?", 120, 106, 17);
        arg.drawString("Да", 1, 320 - font.getHeight(), 20);
        arg.drawString("Нет", 240 - font.stringWidth("Нет"), 320 - font.getHeight(), 20);
    }

    /**
     * 绘制加载画面
     */
    private static void drawLoading(Graphics arg) {
        arg.drawImage(backImage, 0, 0, 20);
        // Normally the sweep passes 240 on the 16th paint (16 × 16 = 256) and the game starts; at
        // 2 px per paint it is pinned to 240 below.
        if (Ui.fastMode) {
            loadingX += 2;
        } else {
            loadingX += 16;
        }
        arg.drawImage(loadingImages[1], 120, 40, 17);
        arg.drawImage(menuImages[9], loadingX - 29, 96, 20);
        // The clip grows with loadingX and reveals the loading bar from the left. The sprite
        // above rides 29 px behind the edge.
        arg.setClip(0, 0, loadingX, 320);
        arg.drawImage(loadingImages[0], 120, 297, 17);
        // In fast mode the sweep stays at 240 and this method never leaves state 10.
        if (loadingX > 240) {
            if (Ui.fastMode) {
                loadingX = 240;
            } else {
                setMainState((byte) 8);
            }
        }
    }

    /**
     * 加载游戏资源
     */
    static void loadGameResources() {
        // Re-initialises each game list, then loads the game and pause-menu images that are still
        // null.
        GameField.init(0);
        EnemyList.init();
        PlayerList.init();
        Hud.init();
        ItemList.init();
        EffectList.init();
        for (int i = 0; i < hudImages.length; i++) {
            if (hudImages[i] == null) {
                hudImages[i] = loadImage(1, "" + i);
            }
        }
        for (int i = 0; i < gameMenuImages.length; i++) {
            if (gameMenuImages[i] == null) {
                gameMenuImages[i] = loadImage(9, "" + i);
            }
        }
    }

    /**
     * 重置一局游戏
     */
    static void resetGame() {
        // Fresh game: score 0, a 68 px energy bar, 10 lives and every player, enemy, item and
        // effect slot inactive.
        score = 0;
        energyWidth = 68;
        lives = 10;
        GameField.offset = 0;
        Hud.position = 0;
        Hud.frame = 0;
        gameFinished = false;
        PlayerList.doubleScore = false;
        PlayerList.active = false;
        world.reset();
        Hud.reset(true);
        for (int i = 0; i < PlayerList.players.length; i++) {
            PlayerList.players[i].active = false;
        }
        for (int i = 0; i < EnemyList.enemies.length; i++) {
            EnemyList.enemies[i].active = false;
        }
        for (int i = 0; i < ItemList.items.length; i++) {
            ItemList.items[i].active = false;
        }
        for (int i = 0; i < EffectList.effects.length; i++) {
            EffectList.effects[i].active = false;
        }
    }

    /**
     * 绘制游戏画面
     */
    private static void drawGame(Graphics arg) {
        // The clip is reset between groups so each group starts from the full screen.
        arg.setClip(0, 0, 240, 320);
        Hud.draw(arg);
        arg.setClip(0, 0, 240, 320);
        PlayerList.draw(arg);
        EnemyList.draw(arg);
        ItemList.draw(arg);
        arg.setClip(0, 0, 240, 320);
        arg.drawImage(hudImages[0], 6, 7, 20);
        // 能量条按宽度裁剪
        arg.setClip(8, 7, energyWidth, 320);
        // With energyWidth 68 only x 8..75 of the bar image shows; at 0 none of it does.
        arg.drawImage(hudImages[1], 6, 7, 20);
        arg.setClip(0, 0, 240, 320);
        drawNumber(arg, score, 190, 2, hudImages[4]);
        arg.drawImage(hudImages[2], 4, 316, 36);
        arg.drawImage(hudImages[5], 185, 290, 20);
        drawNumber(arg, lives, 223, 300, hudImages[6]);
        world.draw(arg);
        PlayerList.drawOverlay(arg);
        EffectList.draw(arg);
        arg.setColor(3947324);
        arg.setClip(0, 0, 240, 320);
        arg.drawString(".", 120, 290, 17);
    }

    /**
     * 绘制游戏结束画面
     */
    private static void drawGameOver(Graphics arg) {
        Hud.draw(arg);
        arg.drawImage(backImage, 120, 0, 17);
        arg.drawImage(hudImages[8], 120, 30, 17);
        arg.drawImage(hudImages[9], 38, 104, 20);
        drawNumber(arg, score, 180, 98, hudImages[11]);
        arg.drawImage(hudImages[10], 38, 190, 20);
        // Shows the best score, which already includes this game because insertScore ran on
        // the first entry to state 15.
        drawNumber(arg, rankings[0], 180, 184, hudImages[11]);
        arg.drawImage(hudImages[7], 2, 318, 36);
        drawButtonHint(arg);
    }

    /**
     * 用数字图片居中绘制数值（图片横向含 0-9 十个数字）
     */
    private static void drawNumber(Graphics arg, int value, int x, int y, Image digits) {
        // digits holds 0 to 9 side by side, so each cell is a tenth of its width.
        int digitWidth = digits.getWidth() / 10;
        int height = digits.getHeight();
        // Negative values draw nothing.
        if (value >= 0) {
            String text = String.valueOf(value);
            for (int i = 0; i < text.length(); i++) {
                // The run is centered on x: for 123 with 10 px cells the shift is (2 × 10) >> 1 =
                // 10, so the cells go at x - 10, x and x + 10.
                Ui.drawRegion(arg, Integer.parseInt(text.substring(i, i + 1)) * digitWidth, 0, digitWidth, height,
                        i * digitWidth - ((text.length() - 1) * digitWidth >> 1) + x, y, digits);
            }
        }
    }

    /**
     * 绘制暂停菜单
     */
    private static void drawPauseMenu(Graphics arg) {
        switch (subState) {
            case 0:
                // Page 0 draws the frozen game first, then the background and the four rows 31 px
                // apart, with the cursor at y 101 + 31 × menuIndex.
                drawGame(arg);
                arg.setClip(0, 0, 240, 320);
                arg.drawImage(backImage, 0, 0, 20);
                for (int i = 0; i < 4; i++) {
                    Ui.drawRegion(arg, 0, i * 18, 72, 18, 90, 100 + i * 31, gameMenuImages[0]);
                }
                arg.drawImage(gameMenuImages[3], 70, 101 + menuIndex * 31, 20);
                return;
            case 1:
                drawSoundSettings(arg);
                return;
            case 2:
                drawHelpPage(arg);
                return;
            case 3:
                arg.setClip(0, 0, 240, 320);
                arg.drawImage(backImage, 0, 0, 20);
                arg.setColor(3947324);
                arg.drawString("Вернуться в главное меню?", 120, 106, 17);
                // Anchors 36 (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM) put the answers in the bottom
                // corners, matching keys 5 and 6.
                arg.drawString("Да", 1, 319, 36);
                arg.drawString("Нет", 239, 319, 40);
                break;
            default:
                break;
        }
    }

    /**
     * 切换暂停菜单子状态
     */
    private static void setSubState(byte state) {
        // Only page 2 has an entry action: it rewraps the help text and returns to page 0.
        subState = state;
        switch (state) {
            case 2:
                paginateText();
                break;
            default:
                break;
        }
    }

    /**
     * Called when the canvas leaves the screen: sound stops and the state is saved before the
     * state 9 pause screen. If the state is already 9, savedState is left as it was, so resuming
     * still returns to the state before the pause.
     */
    public final void hideNotify() {
        if (mainState != 9) {
            SoundPlayer.stop();
            savedState = mainState;
            setMainState((byte) 9);
        }
    }

    /**
     * Draws one frame for mainState; states 2, 12, 13, 16 and 17 draw nothing. In state 3 it also
     * advances the intro and menu-jump counters and may change state, and any exception is logged
     * so the loop keeps running.
     */
    protected final void paint(Graphics arg) {
        try {
            arg.setFont(font);
            arg.setClip(0, 0, 240, 320);
            switch (mainState) {
                case 0:
                    TitleScreen.draw(arg);
                    return;
                case 1:
                    arg.setColor(0);
                    arg.fillRect(0, 0, 240, 320);
                    return;
                case 2:
                case 12:
                case 13:
                case 16:
                case 17:
                    return;
                case 3:
                    arg.setClip(0, 0, 240, 320);
                    // -1 keeps only its low 24 bits as the color, which is white.
                    arg.setColor(-1);
                    arg.fillRect(0, 0, 240, 320);
                    arg.drawImage(backImage, 0, 0, 20);
                    if (introPending) {
                        // 开场动画：标题逐字出现，随后角色跳过并展开地面
                        if (introCounter > 5) {
                            // Title pieces appear at counts 6, 11, 16 and 21; the sprite starts at
                            // 24 and moves to a new spot every two paints.
                            if (introCounter <= 10) {
                                arg.drawImage(menuImages[5], 22, 40, 0);
                            } else if (introCounter <= 15) {
                                arg.drawImage(menuImages[5], 22, 40, 0);
                                arg.drawImage(menuImages[6], 72, 40, 0);
                            } else if (introCounter <= 20) {
                                arg.drawImage(menuImages[5], 22, 40, 0);
                                arg.drawImage(menuImages[6], 72, 40, 0);
                                arg.drawImage(menuImages[7], 122, 40, 0);
                            } else {
                                arg.drawImage(menuImages[5], 22, 40, 0);
                                arg.drawImage(menuImages[6], 72, 40, 0);
                                arg.drawImage(menuImages[7], 122, 40, 0);
                                arg.drawImage(menuImages[8], 172, 40, 0);
                                if (introCounter > 23) {
                                    if (introCounter <= 25) {
                                        arg.drawImage(menuImages[9], 214, -37, 20);
                                    } else if (introCounter <= 27) {
                                        arg.drawImage(menuImages[9], 140, -40, 20);
                                    } else if (introCounter <= 29) {
                                        arg.drawImage(menuImages[9], 60, 8, 20);
                                    } else if (introCounter <= 31) {
                                        arg.drawImage(menuImages[9], 14, 58, 20);
                                    } else if (introCounter <= 33) {
                                        arg.drawImage(menuImages[9], -18, 76, 20);
                                    } else if (introCounter <= 35) {
                                        // From 34 to 49 a widening clip (25 px up to 195 px)
                                        // reveals the ground image from the left; from 50 on it is
                                        // drawn whole.
                                        arg.setClip(0, 0, 25, 320);
                                        arg.drawImage(menuImages[10], 0, 176, 20);
                                        arg.setClip(0, 0, 240, 320);
                                        arg.drawImage(menuImages[9], -2, 76, 20);
                                    } else if (introCounter <= 37) {
                                        arg.setClip(0, 0, 44, 320);
                                        arg.drawImage(menuImages[10], 0, 176, 20);
                                        arg.setClip(0, 0, 240, 320);
                                        arg.drawImage(menuImages[9], 17, 31, 20);
                                    } else if (introCounter <= 39) {
                                        arg.setClip(0, 0, 73, 320);
                                        arg.drawImage(menuImages[10], 0, 176, 20);
                                        arg.setClip(0, 0, 240, 320);
                                        arg.drawImage(menuImages[9], 46, 80, 20);
                                    } else if (introCounter <= 41) {
                                        arg.setClip(0, 0, 94, 320);
                                        arg.drawImage(menuImages[10], 0, 176, 20);
                                        arg.setClip(0, 0, 240, 320);
                                        arg.drawImage(menuImages[9], 63, 37, 20);
                                    } else if (introCounter <= 43) {
                                        arg.setClip(0, 0, 113, 320);
                                        arg.drawImage(menuImages[10], 0, 176, 20);
                                        arg.setClip(0, 0, 240, 320);
                                        arg.drawImage(menuImages[9], 83, 51, 20);
                                    } else if (introCounter <= 45) {
                                        arg.setClip(0, 0, 155, 320);
                                        arg.drawImage(menuImages[10], 0, 176, 20);
                                        arg.setClip(0, 0, 240, 320);
                                        arg.drawImage(menuImages[9], 127, 23, 20);
                                    } else if (introCounter <= 47) {
                                        arg.setClip(0, 0, 180, 320);
                                        arg.drawImage(menuImages[10], 0, 176, 20);
                                        arg.setClip(0, 0, 240, 320);
                                        arg.drawImage(menuImages[9], 150, 32, 20);
                                    } else if (introCounter <= 49) {
                                        arg.setClip(0, 0, 195, 320);
                                        arg.drawImage(menuImages[10], 0, 176, 20);
                                        arg.setClip(0, 0, 240, 320);
                                        arg.drawImage(menuImages[9], 168, -5, 20);
                                    } else if (introCounter <= 51) {
                                        arg.drawImage(menuImages[10], 0, 176, 20);
                                        arg.drawImage(menuImages[9], 93, 57, 20);
                                    } else if (introCounter <= 53) {
                                        arg.drawImage(menuImages[10], 0, 176, 20);
                                        arg.drawImage(menuImages[9], 76, 101, 20);
                                    } else if (introCounter <= 55) {
                                        arg.drawImage(menuImages[10], 0, 176, 20);
                                        arg.drawImage(menuImages[9], 88, 71, 20);
                                    }
                                }
                            }
                        }
                        // The counter advances after drawing; the 56th paint clears introPending
                        // and the next one shows the static menu.
                        if (++introCounter > 55) {
                            introPending = false;
                        }
                        return;
                    }
                    arg.drawImage(menuImages[5], 22, 40, 0);
                    arg.drawImage(menuImages[6], 72, 40, 0);
                    arg.drawImage(menuImages[7], 122, 40, 0);
                    arg.drawImage(menuImages[8], 172, 40, 0);
                    arg.drawImage(menuImages[10], 0, 176, 20);
                    if (titleAnimationActive) {
                        // Frames 0 and 1 put the sprite at y 88, frames 2 and 3 at y 71; the
                        // fourth paint leads into the chosen state.
                        if (titleAnimationFrame <= 1) {
                            arg.drawImage(menuImages[9], 88, 88, 20);
                        } else if (titleAnimationFrame <= 3) {
                            arg.drawImage(menuImages[9], 88, 71, 20);
                        }
                        // 角色跳完后进入所选菜单项
                        if (++titleAnimationFrame > 3) {
                            titleAnimationActive = false;
                            // Item 0 loads the game (state 10), 1 opens the site prompt, 2
                            // rankings, 3 volume, 4 help, 5 credits and 6 the exit prompt.
                            switch (selectedMenuIndex) {
                                case 0:
                                    selectedMenuIndex = 0;
                                    setMainState((byte) 10);
                                    break;
                                case 1:
                                    setMainState((byte) 18);
                                    break;
                                case 2:
                                    setMainState((byte) 14);
                                    break;
                                case 3:
                                    setMainState((byte) 4);
                                    break;
                                case 4:
                                    setMainState((byte) 5);
                                    break;
                                case 5:
                                    setMainState((byte) 6);
                                    break;
                                case 6:
                                    setMainState((byte) 7);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        arg.drawImage(menuImages[9], 88, 71, 20);
                    }
                    // The label is the strip row of selectedMenuIndex, and the two arrows shift 2
                    // px outward and back every 5 frames.
                    Ui.drawRegion(arg, 0, 18 * selectedMenuIndex, 72, 18, 85, 291, menuImages[0]);
                    if (tickCounter % 10 < 5) {
                        arg.drawImage(menuImages[2], 165, 293, 20);
                        arg.drawImage(menuImages[1], 62, 293, 20);
                    } else {
                        arg.drawImage(menuImages[2], 167, 293, 20);
                        arg.drawImage(menuImages[1], 60, 293, 20);
                    }
                    return;
                case 4:
                    drawSoundSettings(arg);
                    return;
                case 5:
                    drawHelpPage(arg);
                    return;
                case 6:
                    arg.setClip(0, 0, 240, 320);
                    arg.drawImage(backImage, 0, 0, 20);
                    Ui.drawRegion(arg, 0, 18 * selectedMenuIndex, 72, 18, 82, 35, menuImages[0]);
                    arg.setColor(3947324);
                    for (int i = 0; i < credits.length; i++) {
                        arg.drawString(credits[i], 120, 84 + i * font.getHeight(), 17);
                    }
                    drawButtonHint(arg);
                    return;
                case 7:
                    renderExitPrompt(arg);
                    return;
                case 8:
                    drawGame(arg);
                    return;
                case 9:
                    // Pause screen shown after hideNotify; any key in handleStateInput restores
                    // savedState.
                    arg.setColor(0);
                    arg.fillRect(0, 0, 240, 320);
                    arg.setColor(-1);
                    arg.drawString("Пауза, нажмите любую клавишу для продолжения.", 120, 106, 17);
                    return;
                case 10:
                    drawLoading(arg);
                    return;
                case 11:
                    drawPauseMenu(arg);
                    return;
                case 14:
                    drawRankings(arg);
                    break;
                case 15:
                    drawGameOver(arg);
                    return;
                case 18:
                    arg.setClip(0, 0, 240, 320);
                    // Site prompt over moreImage, with the left label for key 5 and the right one
                    // for key 6.
                    arg.drawImage(moreImage, 120, 0, 17);
                    arg.setColor(-1);
                    String[] lines = {"Перейти", "Перейти на сайт?"};
                    for (int i = 0; i < lines.length; i++) {
                        arg.drawString(lines[i], 120, 106 + i * 22, 17);
                    }
                    arg.drawString("Да", 1, 320 - font.getHeight(), 20);
                    arg.drawString("Назад", 240 - font.stringWidth("Назад"), 320 - font.getHeight(), 20);
                    return;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("paint ex = " + e + " mainState = " + mainState);
        }
    }

}
