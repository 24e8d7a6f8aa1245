/**
 * Creates each Sound as a SoundPlayer, so callers depend only on Sound.
 */
public class SoundPlayerFactory {
	public static Sound newSoundPlayer() {
		return new SoundPlayer();
	}
}
