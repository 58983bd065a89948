import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone creates and calls. It sets up the Game canvas with an off-screen
 * image of the canvas's size and starts the game thread.
 */
public class FW extends MIDlet
{
public static FW fw;
	@Override
	public void startApp() {
		// The phone calls startApp again after a pause, so the game starts only once.
		if(fw == null)
		{
			fw = this;
			Game.instance = new Game();
			Game.screen = Image.createImage(Game.instance.getWidth(), Game.instance.getHeight());
			Game.gfx = Game.screen.getGraphics();
			Display.getDisplay(this).setCurrent(Game.instance);
			new Thread(Game.instance).start();
		}
	}
	@Override
	public void pauseApp() {
	}
	@Override
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
