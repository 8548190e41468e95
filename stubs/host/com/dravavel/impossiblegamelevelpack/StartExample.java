package com.dravavel.impossiblegamelevelpack;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: starts the game under Robolectric through the host's part, on a phone (or a
 * tablet with -Dtablet=true), and prints the screen shown and what its last frame drew.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static final String[] SCREENS = {"title", "level select", "options", "how to play", "stats", "medals",
            "achievement", "level"};

    @Test
    public void start() {
        final Host host = new Host(Boolean.getBoolean("tablet") ? Host.TABLET : Host.PHONE, true);
        final List<float[]> drawn = host.frames(30);
        System.out.println("Screen shown: " + SCREENS[host.game.screen] + ", " + host.game.screenWidth + "x"
                + host.game.screenHeight + " pixels; the last frame drew:");
        for (final float[] d : drawn) {
            System.out.printf("  texture %d at (%.0f, %.0f), %.0fx%.0f%n", (int) d[0], d[1], d[2], d[3], d[4]);
        }
    }
}
