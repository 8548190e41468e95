/*
 * Offers two level buttons; each one fades out and then, through a follow-up onSelect, calls
 * game.startLevel with 2 or 3. On entry, item 2 is hidden and item 1 is enabled again.
 */
package com.dravavel.impossiblegamelevelpack;

import com.adroidzscpc.impossiblegamelevelpackaj.R;

/**
 * Der Levelselektionsbildschirm
 */
public final class LevelSelectScreen extends GameScreen {
    LevelSelectScreen(final ImpossibleGame game) {
        super(game, false);
        this.addButton(R.drawable.menustartlevel2button, R.drawable.menustartlevel2buttonpressed, 162, 151);
        this.addButton(R.drawable.menustartlevel3button, R.drawable.menustartlevel3buttonpressed, 317, 151);
        // Invisible items fail hitTest, so this one never reaches onSelect while hidden.
        this.addButton(R.drawable.menustartxboxlocked, 0, 317, 151, false);
    }

    @Override
    final void onEnter(final int previousScreen) {
        this.items.get(1).enabled = true;
        this.items.get(2).visible = false;
        this.fadeIn();
    }

    @Override
    final void onSelect(final int item) {
        switch (item) {
        case 0: {
            this.game.playSoundEffect(this.game.sndBoop);
            // Music fades too; the fade ends in onSelect(3), which starts level 2.
            this.fadeOutTo(3, true);
            break;
        }
        case 1: {
            this.game.playSoundEffect(this.game.sndBoop);
            // Ends in onSelect(4), which starts level 3.
            this.goTo(4);
            break;
        }
        case 3: {
            this.game.startLevel(2);
            break;
        }
        case 4: {
            this.game.startLevel(3);
            break;
        }
        }
    }
}
