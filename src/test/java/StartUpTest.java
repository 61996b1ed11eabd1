import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartUpTest extends Harness {

	@Test
	public void splashKeyBringsMainMenu() throws Exception {
		List menu = launchToMenu();
		String[] entries = { "新游戏", "最高分数", "设置", "说明", "关于", "退出" };
		assertEquals(entries.length, menu.size());
		for (int i = 0; i < entries.length; i++) {
			assertEquals(entries[i], menu.getString(i));
			assertNotNull(menu.getImage(i));
		}
	}
}
