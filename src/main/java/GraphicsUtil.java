/*
 * Static drawing helpers for a 128 by 149 screen: image loading, centred text blocks in the small
 * system font, and clipped or mirrored image regions. The text helpers use maxLineWidth to set a
 * shared left edge, and every clipping helper resets the clip to the full screen afterwards.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final String[] infoTexts = { "发行商:示例游戏", "客服电话:",
			"000-0000000", "客服邮箱:", "service@publisher.example", "网址:wap.publisher.example" };

	public static Image loadImage(String path) {
		Image result = null;
		// Drops the first seven characters, the length of "/images", so such paths load from the
		// resource root; on failure the path is printed and null is returned.
		if (path.indexOf("/images") != -1) {
			path = path.substring(7);
		}
		try {
			result = Image.createImage(path);
		} catch (Exception e) {
			System.out.println("path" + path);
			e.printStackTrace();
		}
		return result;
	}

	public static final void drawTexts(Graphics g, String[] lines,
			int startIndex, int endIndex, int y) {
		int lineCount = endIndex - startIndex;
		int textWidth = maxLineWidth(lines, startIndex, endIndex, smallFont);
		int leftX = (128 - textWidth) / 2;
		// Spreads the lines over the height left after a margin of y above and below, e.g. y 20
		// and 5 lines give (149-40)/5 = 21 pixels per line, so endIndex must exceed startIndex.
		int lineHeight = (149 - y * 2) / lineCount;
		g.setColor(16777215);
		g.setFont(smallFont);
		int idx = 0;
		int lineIndex = startIndex;
		while (lineIndex < endIndex && lineIndex < lines.length) {
			// A line containing T anywhere loses its first character and is centred on its own;
			// other lines share the left edge of the widest line.
			if (lines[lineIndex].indexOf("T") != -1) {
				String text = lines[lineIndex].substring(1,
						lines[lineIndex].length());
				int tx = (128 - smallFont.stringWidth(text)) / 2;
				g.drawString(text, tx, y + idx * lineHeight, 0);
			} else {
				g.drawString(lines[lineIndex], leftX, y + idx * lineHeight, 0);
			}
			lineIndex++;
			idx++;
		}
	}

	public static final void drawTextLines(Graphics g, String[] lines,
			int startIndex, int endIndex, int maxLenIndex, int y) {
		// Unlike drawTexts, the shared left edge comes from the caller-chosen line at
		// maxLenIndex, and lines are spaced by the font height.
		int textWidth = smallFont.stringWidth(lines[maxLenIndex]);
		int leftX = (128 - textWidth) / 2;
		int lineHeight = smallFont.getHeight();
		g.setColor(16777215);
		g.setFont(smallFont);
		int idx = 0;
		int lineIndex = startIndex;
		while (lineIndex < endIndex && lineIndex < lines.length) {
			if (lines[lineIndex].indexOf("T") != -1) {
				String text = lines[lineIndex].substring(1,
						lines[lineIndex].length());
				int tx = (128 - smallFont.stringWidth(text)) / 2;
				g.drawString(text, tx, y + idx * lineHeight, 0);
			} else {
				g.drawString(lines[lineIndex], leftX, y + idx * lineHeight, 0);
			}
			lineIndex++;
			idx++;
		}
	}

	public static final int maxLineWidth(String[] lines, int startIndex,
			int endIndex, Font font) {
		int maxWidth = 0;
		for (int i = startIndex; i < endIndex && i < lines.length; i++) {
			// Measures T lines without their first character and D lines without their first two.
			int width = (lines[i].indexOf("T") != -1) ? font.stringWidth(lines[i]
					.substring(1, lines[i].length())) : ((lines[i].indexOf("D") != -1) ? font
					.stringWidth(lines[i].substring(2, lines[i].length()))
					: font.stringWidth(lines[i]));
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		return maxWidth;
	}

	public static final void drawRegion(Graphics g, Image img, int x,
			int y, int srcX, int srcY, int clipW, int clipH) {
		g.setClip(x, y, clipW, clipH);
		g.drawImage(img, x - srcX, y - srcY, 0);
		g.setClip(0, 0, 128, 149);
	}

	// Draws the region mirrored horizontally, one pixel column at a time.
	public static final void drawRegionFlipped(Graphics g, Image img, int x, int y,
			int srcX, int srcY, int regionW, int regionH) {
		for (int col = 0; col < regionW; col++) {
			g.setClip(x + col, y, 1, regionH);
			// Column col shows source column srcX + regionW - 1 - col, so col 0 takes the last
			// column of the region.
			g.drawImage(img, x + col - srcX - regionW + col + 1, y - srcY, 0);
		}
		g.setClip(0, 0, 128, 149);
	}

	public static final void drawLines(Graphics g, String[] lines, int y) {
		int lineHeight = smallFont.getHeight();
		g.setColor(16777215);
		g.setFont(smallFont);
		int textWidth = maxLineWidth(lines, 0, lines.length, smallFont);
		int leftX = (128 - textWidth) / 2;
		int idx = 0;
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], leftX, y + idx * lineHeight, 0);
			idx++;
		}
	}
}
