package com.dravavel.impossiblegamelevelpack;

import com.adroidzscpc.impossiblegamelevelpackaj.R;

/**
 * Alles in der HauptMenu
 */
public final class TitleScreen extends GameScreen {
	TitleScreen(final ImpossibleGame game) {
        super(game, true);
        
			if (game.isTablet) {
				// This is set before the buttons are added so each one gets the widescreen flag.
				this.widescreen = true;
	            this.addButton(R.drawable.menustartbuttonl, R.drawable.menustartbuttonpressedl, 334, 284);
	            this.addButton(R.drawable.menuhowtoplaybuttonl, R.drawable.menuhowtoplaybuttonpressedl, 561, 284);
	            this.addButton(R.drawable.menumedalsbuttonl, R.drawable.menumedalsbuttonpressedl, 285, 152);
	            this.addButton(R.drawable.menustatsbuttonl, R.drawable.menustatsbuttonpressedl, 511, 152);
			} else {
				//screen main menu buttons(normal resolution)
				this.addButton(R.drawable.menustartbutton, R.drawable.menustartbuttonpressed, 195, 184);
				this.addButton(R.drawable.menuhowtoplaybutton, R.drawable.menuhowtoplaybuttonpressed, 345, 184);
	            this.addButton(R.drawable.menumedalsbutton, R.drawable.menumedalsbuttonpressed, 163, 96);
	            this.addButton(R.drawable.menustatsbutton, R.drawable.menustatsbuttonpressed, 312, 96);
			}
        }
	

	@Override
	final void onEnter(final int previousScreen) {
		// Fades in only at the start (no previous screen) or when coming from options (2) or the
		// achievement screen (6). Any other entry leaves the fade state as it is.
		if (previousScreen < 0 || previousScreen == 2 || previousScreen == 6) {
            this.fadeIn();
        }
    }

    @Override
    final void onSelect(final int item) {
        // Cases 0 to 3 are button indexes. Case 4 is only reached as the fade target of goTo(4).
        switch (item) {
        case 0: {
            this.game.playSoundEffect(this.game.sndBoop);
            this.goTo(4);  //fade out, then open the level selection via case 4
            break;
        }
        case 1: {
            //Der how to play- Button
            this.game.playSoundEffect(this.game.sndBoop);
            this.game.setScreen(3);
            break;
        }
        case 2: {
            this.game.playSoundEffect(this.game.sndBoop);
            this.game.setScreen(5);
            break;
        }
        case 3: {
            this.game.playSoundEffect(this.game.sndBoop);
            this.game.setScreen(4);
            break;
        }
        case 4: {
            this.game.setScreen(1);
            break;
        }
        }
    }
}
