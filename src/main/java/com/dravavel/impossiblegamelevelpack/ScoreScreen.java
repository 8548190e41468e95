/*
 * Shows three medal pages, one per tab, with a lock image over each of the page's two medals that
 * game.medalUnlocked marks as still locked. Back and next page between tabs 0 and 2, and menu
 * leaves via game.setScreen(0). The tablet branch adds the same nine items in the same order with
 * large coordinates, so item indices match in both layouts.
 */
package com.dravavel.impossiblegamelevelpack;

import com.adroidzscpc.impossiblegamelevelpackaj.R;

/**
 * Alles um die Medals zu checken, also die Errungenschaften auf anderer Bildschirm anzuzeigen
 */
public final class ScoreScreen extends GameScreen {
    private int tab;

    ScoreScreen(final ImpossibleGame game) {
        super(game, true);
        // The link and soundtrack buttons are turned off here even though the backdrop is drawn.
        this.showSpecialButtons = false;
        
        if (!game.isTablet) {
			this.addButton(R.drawable.medals, 0, 240, 169);
			this.addButton(R.drawable.medalspage1, 0, 243, 148);
			this.addButton(R.drawable.medalspage4, 0, 244, 148);
			this.addButton(R.drawable.medalspage5, 0, 244, 148);
			this.addButton(R.drawable.medallock, 0, 151, 146);
			this.addButton(R.drawable.medallock, 0, 333, 146);
			this.addButton(R.drawable.statsbackbutton, R.drawable.statsbackbuttonpressed, 152, 50);
			this.addButton(R.drawable.menumenubutton, R.drawable.menumenubuttonpressed, 240, 50);
			this.addButton(R.drawable.howtoplaynextbutton, R.drawable.howtoplaynextbuttonpressed, 328, 50);
		} else { //tablet layouts
			// Set before the tablet buttons are added, so that addButton marks them large.
			this.widescreen = true;
			this.addButton(R.drawable.medalsl, 0, 400, 258);
			this.addButton(R.drawable.medalspage1l, 0, 403, 222);
			this.addButton(R.drawable.medalspage4l, 0, 401, 222);
			this.addButton(R.drawable.medalspage5l, 0, 401, 222);
			this.addButton(R.drawable.medallockl, 0, 248, 219);
			this.addButton(R.drawable.medallockl, 0, 556, 219);
			this.addButton(R.drawable.statsbackbuttonl, R.drawable.statsbackbuttonpressedl, 270, 66);
			this.addButton(R.drawable.menumenubuttonl, R.drawable.menumenubuttonpressedl, 400, 66);
			this.addButton(R.drawable.howtoplaynextbuttonl, R.drawable.howtoplaynextbuttonpressedl, 530, 66);
		}
    }

    private void selectTab(final int tab) {
        this.tab = tab;
        this.items.get(1).visible = (this.tab == 0);
        this.items.get(2).visible = (this.tab == 1);
        this.items.get(3).visible = (this.tab == 2);
        // Back hides on the first tab and next on the last; together with onSelect's bounds
        // checks, this keeps tab in 0 to 2.
        this.items.get(6).visible = (this.tab != 0);
        this.items.get(8).visible = (this.tab != 2);
        // two medals per tab; the tabs after the first skip medal slots 2 to 5
        int medal = this.tab * 2;
        // For example, tab 0 checks medals 0 and 1, tab 1 checks 6 and 7, and tab 2 checks 8 and
        // 9.
        if (medal >= 2) {
            medal += 4;
        }
        // A lock image is shown while its medal is not unlocked.
        this.items.get(4).visible = !this.game.medalUnlocked[medal];
        this.items.get(5).visible = !this.game.medalUnlocked[medal + 1];
    }

    @Override
    final void onEnter(final int previousScreen) {
        this.selectTab(0);
    }

    @Override
    final void onSelect(final int item) {
        switch (item) {
        case 6: {
            this.game.playSoundEffect(this.game.sndBoop);
            if (this.tab > 0) {
                this.selectTab(this.tab - 1);
            }
            break;
        }
        case 7: {
            this.game.playSoundEffect(this.game.sndBoop);
            this.game.setScreen(0);
            break;
        }
        case 8: {
            this.game.playSoundEffect(this.game.sndBoop);
            if (this.tab < 2) {
                this.selectTab(this.tab + 1);
            }
            break;
        }
        }
    }
}
