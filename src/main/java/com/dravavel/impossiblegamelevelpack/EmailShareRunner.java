/*
 * Lets a handler call CreditsScreen.shareByEmail later by wrapping the screen in a Runnable.
 */
package com.dravavel.impossiblegamelevelpack;

final class EmailShareRunner implements Runnable {
   final CreditsScreen statsMenu;
   
   EmailShareRunner(final CreditsScreen statsMenu) {
      this.statsMenu = statsMenu;
   }
   
   @Override
   public final void run() {
      this.statsMenu.shareByEmail();
   }
}
