/*
 * Shows a modal password dialog and hands the typed characters to the SLCS client. The constructor
 * only stores the client and marks the dialog modal. createAndShowGUI builds a two-by-two grid of
 * label, field, padding and OK button, then shows it, so the call blocks until OK or closing
 * disposes the dialog.
 */
package au.org.taldevio.slcs.client;

import au.edu.jaltevex.desktopshibboleth.gui.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SpringLayout;

public class PasswdBox extends JDialog {

	private char[] pass;

	private JPasswordField textField;

	private final SLCSClient client;

	public PasswdBox(SLCSClient client) {
		this.client = client;
		// Being modal makes setVisible in createAndShowGUI return only after the dialog is
		// disposed.
		this.setModal(true);
	}

	public void createAndShowGUI() {
		// Create and set up the content pane.
		JPanel panel = new JPanel(new SpringLayout());
		JLabel label = new JLabel("Password:", JLabel.TRAILING);
		panel.add(label);
		textField = new JPasswordField(10);
		label.setLabelFor(textField);
		panel.add(textField);
		// The empty label fills the first cell of row two so that OK sits under the field in the
		// 2x2 grid.
		JLabel paddingLabel1 = new JLabel("");
		panel.add(paddingLabel1);
		JButton okBtn = new JButton("OK");
		panel.add(okBtn);
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The OK button is the only path that reaches setPasswd, passing the field's
				// characters as a char array.
				client.setPasswd(textField.getPassword());
				PasswdBox.this.dispose();
			}
		});
		// special layout stuff
		SpringUtilities.makeCompactGrid(panel, 2, 2, 6, 6, 6, 6);

		this.setTitle("Private key's passwd ");
		// Closing the window disposes it without calling setPasswd, so the client gets no password
		// that way.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Add content to the window.
		panel.setOpaque(true); // content panes must be opaque
		this.setContentPane(panel);
		SpringUtilities.centerScreen(this);
		// Display the window.
		this.pack();
		this.setVisible(true);
	}

}
