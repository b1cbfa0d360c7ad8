import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

class TrafficAnimator extends Canvas {
    int current;
    Image[] images;

    public TrafficAnimator(Image[] images) {
        this.images = images;
    }

    // Display the current image in g
    public void paint(Graphics g) {
        // A null array or slot draws nothing.
        if (images == null || images[current] == null) return;
        g.drawImage(images[current], 0, 0, null);
    }

    // Switch to the next image, wrapping around, and redisplay
    public void move() {
        // With three images, index 2 wraps to 0; an empty array throws ArithmeticException.
        current = (current + 1) % images.length;
        repaint();
    }

    // Back to the first image
    public void zero() {
        current = 0;
        repaint();
    }

}
