import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames, counted row by row; each row is one animation. A frame is drawn
 * centred on x, from y down.
 */
public final class Sprite {

	private Image image;

	private int columns;

	private int frameWidth;

	private int frameHeight;

	public Sprite(Image _image, int _columns, int _rows) {
		image = _image;
		columns = _columns;
		frameWidth = _image.getWidth() / _columns;
		frameHeight = _image.getHeight() / _rows;
	}

	public void paintFrame(Graphics _g, int _frame, int _x, int _y, int _flags) {
		_g.drawRegion(image, (_frame % columns) * frameWidth, (_frame / columns) * frameHeight, frameWidth, frameHeight, _flags, _x, _y, Graphics.HCENTER | Graphics.TOP);
	}

	public void paintAnimFrame(Graphics _g, int _anim, int _frame, int _x, int _y, int _flags) {
		paintFrame(_g, _anim * columns + _frame, _x, _y, _flags);
	}

	public int getFrameCount(int _anim) {
		return columns;
	}

	public int getFrameHeight(int _frame) {
		return frameHeight;
	}
}
