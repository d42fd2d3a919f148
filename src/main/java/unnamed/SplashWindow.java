package unnamed;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;

public final class SplashWindow extends JWindow {

	public JLabel messageLabel;
	public JLabel iconLabel;

	public SplashWindow(ImageIcon imageicon, String s) {
		// In an OverlayLayout the first added component is painted on top, so the message sits over
		// the icon near its bottom.
		this.messageLabel = new JLabel(s, SwingConstants.CENTER);
		this.messageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		this.messageLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		this.iconLabel = new JLabel(imageicon);
		this.iconLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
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
