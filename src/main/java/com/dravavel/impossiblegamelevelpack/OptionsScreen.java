/*
 * Pause menu with header, resume, exit-practice and menu buttons, laid out in tablet or phone
 * coordinates. Resume switches screens at once, and exit-practice restarts the current level. Menu
 * fades out first and then calls game.setScreen(0).
 */
package com.dravavel.impossiblegamelevelpack;

import com.adroidzscpc.impossiblegamelevelpackaj.R;

/**
 * Pause screen
 */
public final class OptionsScreen extends GameScreen {
    OptionsScreen(final ImpossibleGame game) {
        super(game, false);
        if (game.isTablet) {
        	// Must be set before the addButton calls below, because addButton passes it to each
        	// button's setLarge.
        	this.widescreen = true;
        	this.addButton(R.drawable.pausedheaderl, 0, 400, 417);
        	this.addButton(R.drawable.pausedresumebuttonl, R.drawable.pausedresumebuttonpressedl, 400, 288);
        	this.addButton(R.drawable.pausedexitpracticemodebuttonl, R.drawable.pausedexitpracticemodebuttonpressedl, 257, 142);
        	this.addButton(R.drawable.pausedmenubuttonl, R.drawable.pausedmenubuttonpressedl, 543, 142);
		} else {
			this.addButton(R.drawable.pausedheader, 0, 240, 278);
			this.addButton(R.drawable.pausedresumebutton, R.drawable.pausedresumebuttonpressed, 240, 192);
			this.addButton(R.drawable.pausedexitpracticemodebutton, R.drawable.pausedexitpracticemodebuttonpressed, 145, 95);
			this.addButton(R.drawable.pausedmenubutton, R.drawable.pausedmenubuttonpressed, 335, 95);
		}
    }

    @Override
    final void onEnter(final int previousScreen) {
        // Outside practice mode the button is disabled, so hitTest rejects it and it draws with
        // enabled false.
        this.items.get(2).enabled = this.game.practiceMode;
    }

    @Override
    final void onSelect(final int item) {
        switch (item) {
        case 1: {
            this.game.playSoundEffect(this.game.sndBoop);
            this.game.setScreen(7);
            break;
        }
        case 2: {
            this.game.playSoundEffect(this.game.sndBoop);
            this.game.startLevel(this.game.level);
            break;
        }
        case 3: {
            this.game.playSoundEffect(this.game.sndBoop);
            // Item 4 has no button; it is only reached when this fade finishes.
            this.goTo(4);
            break;
        }
        case 4: {
            this.game.setScreen(0);
            break;
        }
        }
    }
}
