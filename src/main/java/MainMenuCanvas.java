/*
 * Runs the front-end menus. paint draws whatever screenState selects once per frame. handleKey
 * first moves the cursor of the current screen, then treats FIRE or key 21 as confirm and key 22
 * as back. Confirm either changes screenState or passes a command string to controller.gotoScreen,
 * while navigateTo lets outside code reopen the main or the in-game menu. previousState remembers
 * which menu opened options or help, so leaving returns there.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen state machine. screenState holds one screen constant: the splash, the main menu,
 * the sound options, help, the in-game menu, the scores or the info pages. All drawing assumes a
 * 128x149 screen.
 */
public class MainMenuCanvas {
    /**
     * These values are the cases of the paint and handleKey switches. Each must stay distinct, and
     * screenState only ever holds one of them.
     */
    private final byte splashScreen = 1;
    private final byte mainMenuScreen = 2;
    private final byte optionsScreen = 3;
    private final byte helpScreen = 4;
    private final byte gameMenuScreen = 5;
    private final byte scoresScreen = 6;
    private final byte infoScreen = 7;


    /**
     * Starts on the splash. No code path sets splashScreen again once it is left.
     */
    private int screenState = splashScreen;

    /**
     * Cursor shared by the main menu (0 to 6) and the in-game menu (0 to 5). navigateTo resets it
     * to 0 whenever it opens either menu.
     */
    private int selectedIndex;
    private Image mainImage, gameImage, splashImage, settingsImage;
    private int frameCounter;

    private final int screenWidth = 128;
    private final int screenHeight = 149;

    private final Font font = GraphicsUtil.smallFont;

    /**
     * Read from the save store at start and again by navigateTo("主菜单"), so the load entry is
     * skipped only while there is no save.
     */
    private boolean hasSave;

    /**
     * Cleared when the in-game save entry is confirmed, and while it is false the cursor skips
     * entry 1 of the in-game menu. navigateTo("游戏菜单") sets it back to true.
     */
    private boolean canContinue = true;

    /**
     * Sound options cursor, where 0 means on and 1 means off. Only confirm copies it into soundOn,
     * and back rewrites it from soundOn, so an unconfirmed move is undone.
     */
    private int optionIndex;
    private boolean soundOn = true;
    /**
     * Help has two levels. When false, the topic list is shown and driven by helpIndex; when true,
     * pages of the chosen topic are shown and driven by subIndex.
     */
    private boolean inDetailView = false;
    private int helpIndex = 0;

    private final String[] controlTexts = new String[] {
        "T菜单操作", "上/下键:移动光标", "左软/确定键:确定",
        "右软键:返回", "T游戏操作", "4/左键:左移主角",
        "6/右键:右移主角", "2/上键:主角跳起", "8/下键:主角卧倒",
        "5/确定键:攻击", "左软键:调出菜单", "#键:保存游戏进度"
    };

    private final String[] storyTexts = new String[] {
        "为阻止一场恐怖袭击", "的发生，“反恐特别", "行动小组”派出专门",
        "的“突击小分队”，", "他们的任务是潜入恐", "怖基地内部，获取“",
        "绝密计划书”。"
    };

    private final String[] gameHelpTexts = new String[] {
        "玩家可以选择消灭敌", "人，也可以通过跳起", "或者卧倒躲避敌人的",
        "攻击。", "玩家初始时只能使用", "匕首，每关关底都会", "有一次武器升级，升",
        "级后玩家使用新的武", "器。获取绝密计划书，", "游戏胜利；失去所有", "生命，游戏失败。",
        "玩家可以按＃键保存", "游戏，也可以返回游", "戏菜单保存游戏。"
    };

    private final String[] itemTexts = new String[] {
        "T道具说明", "补血:增加生命值", "普通步枪:升级武器", "机关枪:升级武器",
        "霰弹枪:升级武器", "炸弹:失去生命", "计划书:通关条件"
    };

    /**
     * Page within a help topic, reset to 0 each time a topic is opened. Keys change it only for
     * topics 1 and 2 and keep it within 0 to 1, so topics 0 and 3 always show page 0.
     */
    private int subIndex = 0;
    private final int maxItems = 10;
    private final int pageSize = maxItems;
    private Image helpImage;

    private Game controller;
    /**
     * Set to the opening menu each time options or help is entered. Leaving options by either key,
     * or backing out of the help topic list, restores it.
     */
    private int previousState;
    private Image menuIndexImage;
    /**
     * Stays null until loadScores runs. drawScores loops over its length, so one row is drawn for
     * each stored score.
     */
    private int[] scores;
    private int splashTimer = 0;

    /**
     * Info page, 0 or 1, reset to 0 whenever main-menu entry 5 opens the info screen.
     */
    private int subMenuIndex = 0;

    /**
     * refreshSaveState runs first so hasSave is known before the first key reaches the main menu.
     * Every image is loaded here, and paint never loads any.
     */
    public MainMenuCanvas(Game controller) {
        this.controller = controller;
        refreshSaveState();
        splashImage = GraphicsUtil.loadImage("/images/splash.png");
        if (mainImage == null) {
            mainImage = GraphicsUtil.loadImage("/images/main.png");
        }
        if (gameImage == null) {
            gameImage = GraphicsUtil.loadImage("/images/game.png");
        }

        if (helpImage == null) {
            helpImage = GraphicsUtil.loadImage("/images/help.png");

        }
        if (menuIndexImage == null) {
            menuIndexImage = GraphicsUtil.loadImage("/images/menuIndex.png");
        }
        if (settingsImage == null) {
            settingsImage = GraphicsUtil.loadImage("/images/set.png");
        }
    }

    private void refreshSaveState() {
        hasSave = new SaveManager().hasSave();
    }

    /**
     * Clears the whole screen to black, so callers draw their labels after calling it. Each of
     * itemCount rows gets an 85x17 bar starting 2 px above the row.
     */
    private void drawMenuItems(Graphics g, int x, int y,
            int lineHeight, int itemCount, int index) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < itemCount; i++) {
            // The selected row uses source x 85 on lit frames and source x 0 otherwise.
            // frameCounter runs 0 to 4, and % 4 <= 1 holds at 0, 1 and 4, so the highlight is lit
            // three frames out of five.
            if (i == index && frameCounter % 4 <= 1) {
                GraphicsUtil.drawRegion(g, menuIndexImage,
                        x, y + lineHeight * i - 2, 85, 0, 85, 17);
            } else {
                GraphicsUtil.drawRegion(g, menuIndexImage,
                        x, y + lineHeight * i - 2, 0, 0, 85, 17);
            }
        }
        // Advanced once per menu paint, so the blink follows the paint rate. After 4 it wraps to
        // 0.
        frameCounter = frameCounter == 4 ? 0 : frameCounter + 1;
    }

    private void drawMainMenu(Graphics g) {
        // On the 149-high screen anchorY is 5 + 21 / 2 = 15, so the seven rows sit at 15, 32 and
        // so on up to 117. Each label is a 13 px strip of mainImage taken from source y i * 13,
        // centred horizontally. Entry 1 is drawn even without a save; only the cursor skips it.
        int anchorX = (screenWidth - mainImage.getWidth()) / 2;
        int anchorY = 5 + (screenHeight - screenWidth) / 2;
        drawMenuItems(g, 21, anchorY, 17, 7, selectedIndex);
        for (int i = 0; i < 7; i++) {
            GraphicsUtil.drawRegion(g, mainImage, anchorX,
                    anchorY + i * 17, 0, i * 13, mainImage.getWidth(), 13);
        }
        g.setColor(0xff0000);
        // Soft-key labels sit on the bottom edge. The left one is drawn at x 5, and on other
        // screens the right one ends 5 px from the right edge.
        g.drawString("确定", 5, screenHeight - font.getHeight(), 0);
    }

    /**
     * Same layout with six rows. Here anchorY is 10 + 10 = 20, giving rows at 20 through 105.
     */
    private void drawGameMenu(Graphics g) {
        int anchorX = (screenWidth - gameImage.getWidth()) / 2;
        int anchorY = 10 + (screenHeight - screenWidth) / 2;
        drawMenuItems(g, 21, anchorY, 17, 6, selectedIndex);
        for (int i = 0; i < 6; i++) {
            GraphicsUtil.drawRegion(g, gameImage, anchorX,
                    anchorY + i * 17, 0, i * 13, gameImage.getWidth(), 13);
        }
        g.setColor(0xff0000);
        g.drawString("确定", 5, screenHeight - font.getHeight(), 0);
    }

    /**
     * Two rows, at y 40 and 57. The highlight follows optionIndex, not soundOn, so it shows the
     * unconfirmed choice.
     */
    private void drawOptionsMenu(Graphics g) {
        int anchorX = (screenWidth - settingsImage.getWidth()) / 2;
        int anchorY = 30 + (screenHeight - screenWidth) / 2;
        drawMenuItems(g, 21, anchorY, 17, 2, optionIndex);
        for (int i = 0; i < 2; i++) {
            GraphicsUtil.drawRegion(g, settingsImage, anchorX,
                    anchorY + i * 17, 0, i * 13, settingsImage.getWidth(), 13);
        }
        g.setColor(0xff0000);
        g.drawString("确定", 5, screenHeight - font.getHeight(), 0);
        g.drawString("返回", screenWidth - font.stringWidth("返回") - 5,
                screenHeight - font.getHeight(), 0);
    }

    /**
     * In list view the screen is cleared through drawMenuItems. In topic view it is cleared here
     * before the chosen topic draws its page for subIndex.
     */
    private void drawHelp(Graphics g) {
        if (!inDetailView) {
            drawHelpMenu(g);
        } else {
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            switch (helpIndex) {
                case 0:
                    drawStoryHelp(g);
                    break;
                case 1:
                    drawGameHelp(g);
                    break;
                case 2:
                    drawControlHelp(g);
                    break;
                case 3:
                    drawItemHelp(g);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Four topic rows at anchorY 20 + 10 = 30, highlighted by helpIndex. Both soft-key labels show
     * here because confirm opens a topic, while topic pages show only the back label.
     */
    private void drawHelpMenu(Graphics g) {
            int anchorX = (screenWidth - helpImage.getWidth()) / 2;
            int anchorY = 20 + (screenHeight - screenWidth) / 2;
            drawMenuItems(g, 21, anchorY, 17, 4, helpIndex);
            for (int i = 0; i < 4; i++) {
                GraphicsUtil.drawRegion(g, helpImage, anchorX,
                        anchorY + i * 17, 0, i * 13,
                        helpImage.getWidth(), 13);
            }
            g.setColor(0xff0000);
            g.setFont(font);
            g.drawString("确定", 5, screenHeight - font.getHeight(), 0);
            g.drawString("返回", screenWidth - font.stringWidth("返回") - 5,
                    screenHeight - font.getHeight(), 0);
    }

    private void drawStoryHelp(Graphics g) {
        switch (subIndex) {
            case 0:
                GraphicsUtil.drawTexts(g, storyTexts, 0, 8, 10);
                break;
            case 1:
                GraphicsUtil.drawTexts(g, storyTexts, 8, 16, 10);
                break;
            case 2:
                GraphicsUtil.drawTexts(g, storyTexts, 16, 24, 10);
                break;
            default:
                break;
        }
        g.setColor(0xff0000);
        g.drawString("返回", screenWidth - font.stringWidth("返回") - 5,
                screenHeight - font.getHeight(), 0);
    }

    private void drawGameHelp(Graphics g) {
        switch (subIndex) {
            case 0:
                GraphicsUtil.drawTexts(g, gameHelpTexts, 0, 8, 10);
                break;
            case 1:
                GraphicsUtil.drawTexts(g, gameHelpTexts, 8, 16, 10);
                break;
            default:
                break;

        }
        g.setColor(0xff0000);
        g.drawString("返回", screenWidth - font.stringWidth("返回") - 5,
                screenHeight - font.getHeight(), 0);
    }

    private void drawControlHelp(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (subIndex) {
            case 0:
                GraphicsUtil.drawTexts(g, controlTexts, 0, 8, 10);
                break;
            case 1:
                GraphicsUtil.drawTexts(g, controlTexts, 8, 16, 10);
                break;
            default:
                break;

        }
        g.setColor(0xff0000);
        g.drawString("返回", screenWidth - font.stringWidth("返回") - 5,
                screenHeight - font.getHeight(), 0);
    }

    private void drawItemHelp(Graphics g) {
        switch (subIndex) {
            case 0:
                GraphicsUtil.drawTexts(g, itemTexts, 0, 8, 10);
                break;
            default:
                break;
        }
        g.setColor(0xff0000);
        g.drawString("返回", screenWidth - font.stringWidth("返回") - 5,
                screenHeight - font.getHeight(), 0);
    }

    private void loadScores() {
        scores = new ScoreManager().loadScores();
    }


    /**
     * rowHeight splits the height inside the vertical margins into 5 rows. With marginY 20, (149 -
     * 40) / 5 = 21 px. The rank is drawn at marginX and the score is right-aligned to 128 -
     * marginX. scores must be loaded before this runs. Only main-menu entry 4 opens this screen, and
     * it calls loadScores first.
     */
    private final void drawScores(Graphics g, int marginX, int marginY,
            int paddingY) {
        // paint passes marginX 10 and marginY 20, so row i sits at y 20 + 21 * i. The fifth row (i
        // = 4) is at 104, and each score ends at x 118.
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        int rowHeight = (screenHeight - 2 * marginY) / 5;
        g.setFont(font);
        for (int i = 0; i < scores.length; i++) {
            int scoreWidth = font.stringWidth(Integer.toString(scores[i]));
            g.drawString(
                    (i + 1) + ".",
                    marginX, marginY + rowHeight * i, 0);
            g.drawString(Integer.toString(scores[i]), screenWidth - marginX - scoreWidth,
                    marginY + rowHeight * i, 0);
        }
        g.setColor(0xff0000);
        g.drawString("返回", screenWidth - font.stringWidth("返回") - 5,
                screenHeight - font.getHeight(), 0);
    }

    /**
     * The splash advances by itself once splashTimer reaches 18, counting paints from the first
     * one. Other screens repaint the full screen on each frame.
     */
    public void paint(Graphics g) {
        switch (screenState) {
            case splashScreen:
                g.drawImage(splashImage, 0, 0, 0);
                splashTimer++;
                if (splashTimer >= 18) {
                    splashImage = null;
                    screenState = mainMenuScreen;
                }
                break;
            case mainMenuScreen:
                drawMainMenu(g);
                break;
            case optionsScreen:
                drawOptionsMenu(g);
                break;
            case helpScreen:
                drawHelp(g);
                break;
            case gameMenuScreen:
                drawGameMenu(g);
                break;
            case scoresScreen:
                drawScores(g, 10, 10 + (screenHeight - screenWidth) / 2, 30);
                break;
            case infoScreen:
                drawSubMenu(g);
                break;
        }
    }

    /**
     * Shows info page subMenuIndex from GraphicsUtil.infoTexts over a cleared screen, with only
     * the back label, since confirm does nothing here.
     */
    private void drawSubMenu(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (subMenuIndex) {
            case 0:
                GraphicsUtil.drawTexts(g, GraphicsUtil.infoTexts, 0, 8, 10);
                break;
            case 1:
                GraphicsUtil.drawTexts(g, GraphicsUtil.infoTexts, 8, 16, 10);
                break;
            default:
                break;
        }
        g.setColor(0xff0000);
        g.setFont(font);
        g.drawString("返回", screenWidth - font.stringWidth("返回") - 5,
                screenHeight - font.getHeight(), 0);
    }

    public void handleKey(int keyCode) {
        // Any key on the splash only leaves it and returns, so that key does not also move or
        // confirm on the main menu.
        if (screenState == splashScreen) {
            splashImage = null;
            screenState = mainMenuScreen;
            return;
        }
        // The cursor step runs first, and since it never changes screenState, the confirm and back
        // steps below act on the same screen.
        switch (screenState) {
            case mainMenuScreen:
                switch (keyCode) {
                    case Canvas.UP:
                        // Without a save, UP from 2 jumps to 0 and DOWN from 0 jumps to 2, so
                        // entry 1 is skipped. (selectedIndex + 6) % 7 steps up one with wrap, so 0
                        // goes to 6.
                        if (selectedIndex == 2 && !hasSave) {
                            selectedIndex = 0;
                        } else {
                            selectedIndex = (selectedIndex + 6) % 7;
                        }
                        break;
                    case Canvas.DOWN:
                        if (selectedIndex == 0 && !hasSave) {
                            selectedIndex = 2;
                        } else {
                            selectedIndex = (selectedIndex + 1) % 7;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case optionsScreen:
                switch (keyCode) {
                    case Canvas.UP:
                        optionIndex = (optionIndex + 1) % 2;
                        break;
                    case Canvas.DOWN:
                        optionIndex = (optionIndex + 1) % 2;
                        break;
                    default:
                        break;
                }
                break;
            case helpScreen:
                // In the topic list, (helpIndex + 3) % 4 steps up one with wrap over the four
                // topics. Inside a topic, only topics 1 and 2 page.
                if (!inDetailView) {
                    switch (keyCode) {
                        case Canvas.UP:
                            helpIndex = (helpIndex + 3) % 4;
                            break;
                        case Canvas.DOWN:
                            helpIndex = (helpIndex + 1) % 4;
                            break;
                    }
                    break;
                } else {
                    switch (helpIndex) {
                        case 1:
                        case 2:
                            switch (keyCode) {
                                case Canvas.UP:
                                    if (subIndex > 0) {
                                        subIndex--;
                                    }
                                    break;
                                case Canvas.DOWN:
                                    if (subIndex < 1) {
                                        subIndex++;
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
                }
            case gameMenuScreen:
                switch (keyCode) {
                    case Canvas.UP:
                        // While canContinue is false, entry 1 is skipped the same way as the main
                        // menu without a save. (selectedIndex + 5) % 6 steps up with wrap.
                        if (!canContinue && selectedIndex == 2) {
                            selectedIndex = 0;
                        } else {
                            selectedIndex = (selectedIndex + 5) % 6;
                        }
                        break;
                    case Canvas.DOWN:
                        if (!canContinue && selectedIndex == 0) {
                            selectedIndex = 2;
                        } else {
                            selectedIndex = (selectedIndex + 1) % 6;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case infoScreen:
                switch (keyCode) {
                    case Canvas.UP:
                        if (subMenuIndex > 0) {
                            subMenuIndex--;
                        }
                        break;
                    case Canvas.DOWN:
                        if (subMenuIndex < 1) {
                            subMenuIndex++;
                        }
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
        // 21：左软键，22：右软键
        if (Canvas.FIRE == keyCode || keyCode == 21) {
            switch (screenState) {
                case mainMenuScreen:
                    // Entries 2 and 3 record this screen so that back from options or help returns
                    // here. Scores and info pages always return to mainMenuScreen.
                    switch (selectedIndex) {
                        case 0:
                            controller.gotoScreen("新游戏");
                            break;
                        case 1:
                            controller.gotoScreen("载入进度");
                            break;
                        case 2:
                            previousState = screenState;
                            screenState = optionsScreen;
                            break;
                        case 3:
                            previousState = screenState;
                            screenState = helpScreen;
                            break;
                        case 4:
                            loadScores();
                            screenState = scoresScreen;
                            break;
                        case 5:
                            subMenuIndex = 0;
                            screenState = infoScreen;
                            break;
                        case 6:
                            controller.gotoScreen("退出游戏");
                            break;
                        default:
                            break;
                    }
                    break;
                case optionsScreen:
                    // Confirm stores the choice and returns to whichever menu opened the options.
                    if (optionIndex == 0) {
                        soundOn = true;
                    } else {
                        soundOn = false;
                    }
                    screenState = previousState;
                    break;
                case helpScreen:
                    if (!inDetailView) {
                        subIndex = 0;
                        inDetailView = true;
                    }
                    break;
                case gameMenuScreen:
                    switch (selectedIndex) {
                        case 0:
                            controller.gotoScreen("继续游戏");
                            break;
                        case 1:
                            // canContinue is cleared and the cursor moved to 0 before the save
                            // command runs, so later moves skip the save entry.
                            canContinue = false;
                            selectedIndex = 0;
                            controller.gotoScreen("保存进度");
                            break;
                        case 2:
                            previousState = screenState;
                            screenState = optionsScreen;
                            break;
                        case 3:
                            previousState = screenState;
                            screenState = helpScreen;
                            break;
                        case 4:
                            // navigateTo rereads the save store, so a save made from this menu
                            // enables the main-menu load entry.
                            navigateTo("主菜单");
                            break;
                        case 5:
                            controller.gotoScreen("退出游戏");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // The main and in-game menus ignore back. Options discards the unconfirmed choice, help
        // leaves a topic or the list, and scores and info return to the main menu.
        if (keyCode == 22) {
            switch (screenState) {
                case optionsScreen:
                    if (soundOn) {
                        optionIndex = 0;
                    } else {
                        optionIndex = 1;
                    }

                    screenState = previousState;
                    break;
                case helpScreen:
                    // Leaving a topic keeps helpIndex, so the list shows that topic selected;
                    // leaving the list resets it to 0.
                    if (inDetailView) {
                        inDetailView = false;
                    } else {
                        helpIndex = 0;
                        screenState = previousState;
                    }
                    break;
                case scoresScreen:
                    screenState = mainMenuScreen;
                    break;
                case infoScreen:
                    screenState = mainMenuScreen;
                    break;
            }
        }
    }

    public void navigateTo(String target) {
        // Only these two exact strings act, and any other target is ignored. A null target throws
        // NullPointerException from equals.
        if (target.equals("主菜单")) {
            refreshSaveState();
            selectedIndex = 0;
            screenState = mainMenuScreen;
        } else if (target.equals("游戏菜单")) {
            canContinue = true;
            selectedIndex = 0;
            screenState = gameMenuScreen;
        }
    }

    public boolean isSoundOn() {
        // Returns the last confirmed choice. It starts true, and only the options confirm changes
        // it.
        return soundOn;
    }
}
