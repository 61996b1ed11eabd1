import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the real DuckHunt MIDlet in MicroEmulator's headless mode and drives it as the host does:
 * key events and command actions go through the emulator's display.
 */
public abstract class Harness {

	static final int FIRE = -5, UP = -1, DOWN = -2, KEY_1 = 49;

	DuckHunt hunt;
	Display display;
	DisplayAccess access;

	/** Starts the MIDlet and waits until its splash is on display. */
	void launch() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "DuckHunt" });
		hunt = (DuckHunt) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(hunt);
		access = MIDletBridge.getMIDletAccess(hunt).getDisplayAccess();
		waitFor(() -> get(hunt, "splashCanvas") != null && display.getCurrent() == get(hunt, "splashCanvas"));
	}

	/** Starts the MIDlet and dismisses the splash with a key. */
	List launchToMenu() throws Exception {
		launch();
		key(FIRE);
		waitFor(() -> display.getCurrent() instanceof List);
		return (List) display.getCurrent();
	}

	@After
	public void tearDown() {
		if (hunt != null && MIDletBridge.getMIDletContext(hunt) != null) {
			hunt.destroyApp(true);
			hunt.notifyDestroyed();
		}
	}

	void key(int code) {
		access.keyPressed(code);
		access.keyReleased(code);
	}

	/** Selects the menu entry with the given text, as the list's own select action does. */
	void choose(String text) throws Exception {
		List menu = (List) get(hunt, "mainMenu");
		waitFor(() -> display.getCurrent() == menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(text)) {
				menu.setSelectedIndex(i, true);
				access.commandAction(List.SELECT_COMMAND, menu);
				waitFor(() -> display.getCurrent() != menu);
				return;
			}
		}
		throw new AssertionError("no menu entry " + text);
	}

	/** Presses the command with the given label on the screen now on display. */
	void command(String label) throws Exception {
		Displayable current = display.getCurrent();
		Vector commands = access.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				access.commandAction(c, current);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			if (condition.holds()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static int getInt(Object owner, String name) throws Exception {
		return ((Integer) get(owner, name)).intValue();
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}
}
