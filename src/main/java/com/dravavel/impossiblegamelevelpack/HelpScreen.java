/*
 * Steps through seven tutorial pages. onEnter resets to page 1, and each next press hides the
 * current page and shows the following one. On page 7 the next button is swapped for the menu
 * button, which leaves via game.setScreen(0). Items 1 to 7 are the pages, so pageIndex doubles as
 * their item index.
 */
package com.dravavel.impossiblegamelevelpack;

import com.adroidzscpc.impossiblegamelevelpackaj.R;

/**
 * Die Klasse erzeugt die screens der "How to Play?"--section
 */
public final class HelpScreen extends GameScreen {
    private int pageIndex;

    HelpScreen(final ImpossibleGame game) {
        super(game, true);
        this.addButton(R.drawable.howtoplayheader, 0, 240, 228);//buttons fuer tutorial
        this.addButton(R.drawable.howtoplaypage1, 0, 241, 134);
        this.addButton(R.drawable.howtoplaypage2, 0, 238, 134, false);
        this.addButton(R.drawable.howtoplaypage3, 0, 238, 134, false);
        this.addButton(R.drawable.howtoplaypage4, 0, 240, 134, false);
        this.addButton(R.drawable.howtoplaypage5, 0, 240, 134, false);
        this.addButton(R.drawable.howtoplaypage6, 0, 240, 134, false);
        this.addButton(R.drawable.howtoplaypage7, 0, 240, 134, false);
        this.addButton(R.drawable.menumenubutton, R.drawable.menumenubuttonpressed, 372, 95, false);//nur fuer die letzte 
        this.addButton(R.drawable.howtoplaynextbutton, R.drawable.howtoplaynextbuttonpressed, 372, 95);//alle den sonst
    }
    

    @Override
    final void onEnter(final int previousScreen) {
        // Page 1 is shown here and pages 2 to 7 are hidden, since a previous visit may have left a
        // later page visible.
        this.pageIndex = 1;
        this.items.get(this.pageIndex).visible = true;
        int i = 2;
        while (i <= 7) {
        	this.items.get(i).visible = false;
            ++i;
        }
        
        
        this.items.get(8).visible = false;
        this.items.get(9).visible = true;
    }

    @Override
    final void onSelect(final int item) {
    	if (item == 8) {	
            this.game.playSoundEffect(this.game.sndBoop);
            this.game.setScreen(0);
    	} 
    	else if (item == 9) {
    		this.game.playSoundEffect(this.game.sndBoop);
            this.items.get(this.pageIndex).visible = false;
            ++this.pageIndex;
            this.items.get(this.pageIndex).visible = true;
            // Hiding item 9 on page 7 keeps pageIndex from reaching 8, which would show the menu
            // button item as a page.
            if (this.pageIndex == 7) {
                this.items.get(8).visible = true;
                this.items.get(9).visible = false;
            }
        }   
    }
}
