/*
 * Wraps one MMAPI Player loaded from a resource, choosing the content type from the file extension
 * and prefetching it so later play calls start quickly.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer implements Sound {
	private Player player;

	public void load(String path) {
		try {
			InputStream is = getClass().getResourceAsStream(path);
			String contentType = null;
			// Any other extension leaves the type null; if loading fails, player stays null and
			// play and stop do nothing.
			if (path.indexOf(".mid") == -1 && path.indexOf(".MID") == -1) {
				if (path.indexOf(".wav") != -1) {
					contentType = "audio/x-wav";
				} else if (path.indexOf(".mp3") != -1
						|| path.indexOf(".MP3") != -1) {
					contentType = "audio/mpeg";
				}
			} else {
				contentType = "audio/midi";
			}
			player = Manager.createPlayer(is, contentType);
			player.realize();
			player.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		try {
			if (player != null && player.getState() != Player.STARTED) {
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
		}
	}
}
