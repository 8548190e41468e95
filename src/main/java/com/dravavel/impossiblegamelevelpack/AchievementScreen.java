/*
 * Shows one of two end-of-level images, picked by game.practiceMode, and then leaves on its own.
 * onEnter starts a fade-in and a 200-frame delay. The delay calls onSelect(2), which fades out
 * toward 3, and onSelect(3) calls game.setScreen(0).
 */
package com.dravavel.impossiblegamelevelpack;

import com.adroidzscpc.impossiblegamelevelpackaj.R;

/**
 * End-of-level screen showing the practice-mode or no-flags result.
 */
public final class AchievementScreen extends GameScreen {

    AchievementScreen(final ImpossibleGame game) {
        super(game, false);
        this.addButton(R.drawable.endnoflags, 0, 240, 160);
        this.addButton(R.drawable.endpracticemode, 0, 240, 160);
    }

    @Override
    final void onEnter(final int previousScreen) {
        // Both images share one position, so exactly one of them must be visible.
        if (this.game.practiceMode) {
            this.items.get(1).visible = true;
            this.items.get(0).visible = false;
        } else {
            this.items.get(1).visible = false;
            this.items.get(0).visible = true;
        }
        this.fadeIn();
        this.startDelay();
    }

    @Override
    final void onSelect(final int item) {
        switch (item) {
        case 0: /* fallthrough */
        case 1: /* fallthrough */
        case 2: {
            this.goTo(3);
            break;
        }
        case 3: {
            this.game.setScreen(0);
            break;
        }
        }
    }
}
