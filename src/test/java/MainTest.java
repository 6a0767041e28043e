/*
 * Drives the Main MIDlet under MicroEmulator with no window, checking each screen the same way:
 * wait for its title, then read its form items and its sorted command labels. Commands are invoked
 * through the display's command handler, just as soft keys would invoke them. Each test gets a
 * fresh emulator run from start, which returns only after the greeting form is shown. Run timing
 * is controlled by shifting the static Main.strt field instead of sleeping.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;

/** Runs the MIDlet in MicroEmulator with no window and presses its commands as soft keys do. */
public class MainTest {
    /**
     * The greeting form's only item, compared after trimming.
     */
    private static final String GREETING = "Чё надо? Хочешь проверить свои способности в скорости печатания?";

    private DisplayAccess display;

    @Before
    public void start() throws Exception {
        // The system class loader loads Main from the test classpath, so the tests can write to
        // the same Main.strt that the MIDlet reads.
        Headless.main(new String[] {"--appclassloader", "system", "Main"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Every helper below reads screens and sends commands through this display access.
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        shown("SpeedWrite");
    }

    @Test
    public void startShowsTheGreeting() throws Exception {
        Form form = (Form) shown("SpeedWrite");
        assertEquals(Arrays.asList(GREETING), items(form));
        assertEquals("[Go, Text, Выход]", commands());
    }

    @Test
    public void typingRunShowsCharactersWholeSecondsAndRate() throws Exception {
        press("Go");
        TextBox box = (TextBox) shown("уже лучше");
        assertEquals(1024, box.getMaxSize());
        assertEquals("[Stop]", commands());

        String typed = "Учились перепрыгивать заборы.";
        box.setString(typed);
        // Moving the start back 7300 ms makes the run about 7.3 s. Only whole seconds are shown,
        // so it reads 7, and 29 characters / 7 gives the rate 4.14.
        Main.strt -= 7300;
        press("Stop");
        Form form = (Form) shown("SpeedWrite");
        assertEquals(Arrays.asList("Устал?", "Результат:", "29 символов", "7 секунд",
                "4.14 симв/сек", "Ваш текст:", typed), items(form));
        assertEquals("[Выход, Повтор]", commands());
    }

    @Test
    public void stopWithinASecondCountsTheRunAsOneSecond() throws Exception {
        press("Go");
        ((TextBox) shown("уже лучше")).setString("ab");
        // Starting the run now gives an elapsed time of 0 seconds, yet the rate for 2 characters
        // is 2.0, as if one second had passed.
        Main.strt = (int) System.currentTimeMillis();
        press("Stop");
        // Items 3 and 4 are the seconds line and the rate line.
        assertEquals(Arrays.asList("0 секунд", "2.0 симв/сек"), items((Form) shown("SpeedWrite")).subList(3, 5));
    }

    @Test
    public void emptyBoxShowsNoResult() throws Exception {
        press("Go");
        shown("уже лучше");
        press("Stop");
        // With no text typed, the form has only these two items.
        assertEquals(Arrays.asList("Устал?", "Результат никакой"), items((Form) shown("SpeedWrite")));
    }

    @Test
    public void repeatShowsTheGreetingOnce() throws Exception {
        press("Go");
        shown("уже лучше");
        press("Stop");
        shown("SpeedWrite");
        press("Повтор");
        assertEquals(Arrays.asList(GREETING), items((Form) shown("SpeedWrite")));
        assertEquals("[Go, Text, Выход]", commands());
    }

    @Test
    public void sampleTextsCycleAndLeadToATypingRun() throws Exception {
        press("Text");
        shown("TEXT 1");
        assertEquals("[Go, Next]", commands());
        press("Next");
        shown("TEXT 2");
        press("Next");
        shown("TEXT 3");
        press("Next");
        // A third Next wraps back to the first sample.
        shown("TEXT 1");
        press("Go");
        shown("уже лучше");
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        press("Выход");
        // The switch to the Launcher happens later, so it must be polled for.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    /** Waits for Display.setCurrent to take effect and returns what is shown. */
    private Displayable shown(String title) throws InterruptedException {
        // Display.setCurrent takes effect later, so the title is polled for. If it never appears,
        // the assert reports the actual title, or null when nothing is shown.
        waitFor(() -> display.getCurrent() != null && title.equals(display.getCurrent().getTitle()));
        assertEquals(title, display.getCurrent() == null ? null : display.getCurrent().getTitle());
        return display.getCurrent();
    }

    /** Polls for up to five seconds until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // On timeout this returns without failing, so each caller asserts afterwards.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private void press(String label) {
        // Taken before the command runs, because the handler may replace what is shown.
        Displayable current = display.getCurrent();
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            if (((CommandUI) ui).getCommand().getLabel().equals(label)) {
                display.commandAction(((CommandUI) ui).getCommand(), current);
                return;
            }
        }
        // Fails the test when no command on the current screen has this label.
        throw new AssertionError("no command " + label + " on " + current.getTitle());
    }

    /** The labels of the commands on what is shown, sorted. */
    private String commands() {
        // A TreeSet sorts the labels and drops duplicates, so the order they were added in doesn't
        // matter. Latin labels sort before Cyrillic ones, as in "[Go, Text, Выход]".
        Set<String> labels = new TreeSet<String>();
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        return labels.toString();
    }

    private static List<String> items(Form form) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < form.size(); i++) {
            // Assumes every item is a StringItem; trim strips any surrounding whitespace in the
            // text.
            texts.add(((StringItem) form.get(i)).getText().trim());
        }
        return texts;
    }
}
