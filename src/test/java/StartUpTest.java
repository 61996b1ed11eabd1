import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartUpTest extends Harness {

	@Test
	public void splashKeyBringsMainMenu() throws Exception {
		launch();
		SpriteCanvas loading = (SpriteCanvas) get(hunt, "loadingCanvas");
		Thread animation = (Thread) get(loading, "animationThread");
		key(FIRE);
		waitFor(() -> display.getCurrent() instanceof List);
		List menu = (List) display.getCurrent();
		String[] entries = { "新游戏", "最高分数", "设置", "说明", "关于", "退出" };
		assertEquals(entries.length, menu.size());
		for (int i = 0; i < entries.length; i++) {
			assertEquals(entries[i], menu.getString(i));
			assertNotNull(menu.getImage(i));
		}
		// The released loading canvas stops animating.
		waitFor(() -> !animation.isAlive());

		// Each frame is drawn on a cleared background: a frame's see-through pixels do not show
		// the frame before it. Frame 0 of the 4 x 3 sheet of 38 px frames is black, the rest clear.
		int[] sheet = new int[152 * 114];
		for (int i = 0; i < 38 * 38; i++) {
			sheet[i / 38 * 152 + i % 38] = 0xFF000000;
		}
		set(loading, "image", Image.createRGBImage(sheet, 152, 114, true));
		Image screen = Image.createImage(loading.getWidth(), loading.getHeight());
		int[] centre = new int[1];
		for (int frame = 0; frame < 2; frame++) {
			set(loading, "frameIndex", Integer.valueOf(frame));
			loading.paint(screen.getGraphics());
			screen.getRGB(centre, 0, 1, loading.getWidth() / 2, loading.getHeight() / 2, 1, 1);
			assertEquals(frame == 0 ? 0x000000 : 0xFFFFFF, centre[0] & 0xFFFFFF);
		}
	}
}
