/*
 * Draws a centred message box over the play area and passes the confirm key back to its owning
 * Game. setText must supply text before render measures it; the box is a white rounded rectangle
 * with red text at y 64 and a fixed prompt line at y 84.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessagePanel {
    private String text = null;
    private Font font = GraphicsUtil.smallFont;
    private Game owner;

    public MessagePanel(Game owner) {
        this.owner = owner;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void render(Graphics graphics) {
        int textX = (owner.PLAY_WIDTH - font.stringWidth(text)) / 2;
        int panelWidth = font.stringWidth(text) + 10;
        int textY = 64;
        fillPanel(graphics, textX - 5, textY - 5, panelWidth, 30 + font.getHeight());
        graphics.setColor(16711680);
        graphics.setFont(font);
        graphics.drawString(text, textX, textY, 0);
        graphics.drawString(
                "按任意键返回",
                (owner.PLAY_WIDTH - font.stringWidth("按任意键返回")) / 2,
                84,
                0
        );
    }

    private void fillPanel(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(16777215);
        graphics.fillRoundRect(x, y, width, height, 10, 10);
    }

    /**
     * The key code is ignored, so every confirm goes to the same screen.
     */
    public void onConfirm(int i) {
        owner.gotoScreen("保存进度返回");
    }
}
