import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void showsLogoThenSplashThenMainMenu() throws Exception {
        Object menu = field(game, "mainMenu");
        waitFor(() -> !game.showingLogo);
        assertEquals(1, field(menu, "screenState"));
        waitFor(() -> ((Integer) field(menu, "screenState")) == 2);
        assertEquals(0, game.screenState);
    }
}
