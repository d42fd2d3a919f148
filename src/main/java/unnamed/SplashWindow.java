package unnamed;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.OverlayLayout;

public final class SplashWindow extends JWindow {

	public JLabel messageLabel;
	public JLabel iconLabel;

	public SplashWindow(ImageIcon imageicon, String s) {
		// Alignment 0 is SwingConstants.CENTER. In an OverlayLayout the first added component is
		// painted on top, so the message sits over the icon near its bottom.
		this.messageLabel = new JLabel(s, 0);
		this.messageLabel.setAlignmentX(0.5F);
		this.messageLabel.setAlignmentY(1.0F);
		this.iconLabel = new JLabel(imageicon);
		this.iconLabel.setAlignmentX(0.5F);
		this.iconLabel.setAlignmentY(0.985F);
		JPanel panel = new JPanel();
		panel.setLayout(new OverlayLayout(panel));
		panel.add(this.messageLabel);
		panel.add(this.iconLabel);
		getContentPane().add(panel);
		pack();
	}

	public final void centerOnScreen() {
		// A null reference centers the window on the screen.
		setLocationRelativeTo(null);
	}
}
