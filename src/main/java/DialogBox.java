import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The confirm dialog Game drives by a code: "01" after a stage (next stage or main menu), "07"
 * one more life. Confirming reports to Game.onDialogClosed, backing out to Game.handleDialogExit.
 */
public class DialogBox {
    private Game game;
    private final Font font = GraphicsUtil.smallFont;
    private String code;
    private boolean visible;
    private int result;
    /**
     * Set by show and cleared once the dialog has been drawn, so the key that led to it is not
     * taken as its answer.
     */
    private boolean locked;

    public DialogBox(Game game) {
        this.game = game;
    }

    public void show(String code) {
        this.code = code;
        result = 0;
        visible = true;
        locked = true;
        if (code.equals("07") && game.player.maxHealth <= 0) {
            game.playSound("fail");
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getCode() {
        return code;
    }

    public int getResult() {
        return result;
    }

    public void clear() {
        visible = false;
        code = null;
        result = 0;
    }

    public void draw(Graphics g) {
        String text = code.equals("01") ? "过关!进入下一关?" : "增加一条生命?";
        g.setClip(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
        g.setColor(0);
        g.fillRect(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
        g.setColor(16777215);
        g.fillRoundRect(9, 54, game.PLAY_WIDTH - 18, font.getHeight() + 20, 10, 10);
        g.setColor(16711680);
        g.setFont(font);
        g.drawString(text, (game.PLAY_WIDTH - font.stringWidth(text)) / 2, 64, 0);
        g.drawString("确定", 0, game.PLAY_HEIGHT - font.getHeight(), 0);
        g.drawString("返回", game.PLAY_WIDTH - font.stringWidth("返回"),
                game.PLAY_HEIGHT - font.getHeight(), 0);
        locked = false;
    }

    public void handleKey(int key) {
        if (!visible) {
            // During play, key 7 asks for one more life.
            if (key == Canvas.KEY_NUM7) {
                show("07");
            }
        } else if (key == Canvas.FIRE || key == 21) {
            result = 1;
            game.onDialogClosed();
        } else if (key == 22) {
            game.handleDialogExit();
        }
    }

    /**
     * During play: a small hint that 7 gives a life.
     */
    public void drawOverlay(Graphics g) {
        g.setClip(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
        g.setColor(16776960);
        g.setFont(font);
        g.drawString("7:加命", game.PLAY_WIDTH - font.stringWidth("7:加命"), 0, 0);
    }
}
